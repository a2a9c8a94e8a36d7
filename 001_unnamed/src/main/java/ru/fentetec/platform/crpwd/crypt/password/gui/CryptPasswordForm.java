/*
 * A fixed-size Swing window that turns a typed password into an encrypted text value. The
 * constructor builds and shows the frame. Each button press reads the password field and passes it
 * to CryptPassword.crypt. The returned bytes are written to the read-only result area as Base64
 * text. An empty password shows a message dialog instead and clears both fields.
 */
package ru.fentetec.platform.crpwd.crypt.password.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import ru.fentetec.platform.crpwd.crypt.password.CryptPassword;
import ru.fentetec.platform.crpwd.util.Base64;

public class CryptPasswordForm extends JFrame{

	private static final long serialVersionUID = 1L;

	private JLabel jLabel1;
	private JLabel jLabel2;
	private JTextArea jTextField1;
	private JPasswordField jPasswordField1;
	private JButton jButton1;

	private JPanel contentPane;

	/**
	 * The window is shown as soon as it is built, so constructing the form is enough to display
	 * it.
	 */
	public CryptPasswordForm()
	{
		create();
		setVisible(true);
	}

	private void create()
	{
		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		jTextField1 = new JTextArea();
		jPasswordField1 = new JPasswordField();
		jButton1 = new JButton();

		contentPane = (JPanel)getContentPane();

		jLabel1.setHorizontalAlignment(SwingConstants.LEFT);
		jLabel1.setForeground(new Color(0,0,255));
		jLabel1.setText("Пароль:");

		jLabel2.setHorizontalAlignment(SwingConstants.LEFT);
		jLabel2.setForeground(new Color(0,0,255));
		jLabel2.setText("Результат:");

		jTextField1.setForeground(new Color(0,0,255));
		jTextField1.setSelectedTextColor(new Color(0,0,255));
		jTextField1.setEditable(false);
		jTextField1.setLineWrap(true);
		jTextField1.setWrapStyleWord(true);
		jTextField1.setToolTipText("Результат");

		jPasswordField1.setForeground(new Color(0,0,255));
		jPasswordField1.setToolTipText("Пароль");

		jButton1.setBackground(new Color(204,204,204));
		jButton1.setForeground(new Color(0,0,255));
		jButton1.setText("Зашифровать");
		jButton1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButton1_actionPerformed(e);
			}
		});

		// With no layout manager, each component is placed by the absolute bounds set in
		// addComponent. setResizable(false) keeps those pixel positions matching the 600x480
		// frame.
		contentPane.setLayout(null);
		contentPane.setBorder(BorderFactory.createEtchedBorder());
		contentPane.setBackground(new Color(204,204,204	));

		addComponent(contentPane, jLabel1, 10,12,80,18);
		addComponent(contentPane, jLabel2, 10,45,150,18);
		addComponent(contentPane, jPasswordField1, 80,12,290,22);
		addComponent(contentPane, jTextField1, 10,65,570,370);
		addComponent(contentPane, jButton1, 390,10,190,28);

		setTitle("Шифрование пароля");
		setLocation(new Point(76,182));
		setSize(new Dimension(600,480));
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setResizable(false);
	}

	/**
	 * Sets absolute bounds before adding the component, which the null layout of the content pane
	 * relies on.
	 */
	private void addComponent(Container container,Component c,int x,int y,int width,int height) {
		c.setBounds(x,y,width,height);
		container.add(c);
	}

	private void jButton1_actionPerformed(ActionEvent e) {
		String password = new String(jPasswordField1.getText());
		// When the password is empty, a dialog reports the problem and both fields are reset. The
		// button is disabled while the dialog is open and re-enabled afterwards.
		if(password.equals("")){
			jButton1.setEnabled(false);
			JLabel errorFields = new JLabel("<HTML><FONT COLOR = Blue>Необходимо ввести пароль.</FONT></HTML>");
			JOptionPane.showMessageDialog(null, errorFields);
			jTextField1.setText("");
			jPasswordField1.setText("");
			jButton1.setEnabled(true);
			this.setVisible(true);
		}
		else{

			CryptPassword crypto = new CryptPassword();

			try {
				byte[] pwdName = crypto.crypt(password);
				// The Base64 form of the encrypted bytes is prefixed with "=". Any exception from
				// crypt or encoding is shown in the result area as its message text instead of a
				// value.
				jTextField1.setText("="+Base64.encode(pwdName));
			}
			catch(Exception ex) {
				jTextField1.setText(ex.getMessage());
			}
			jButton1.setEnabled(true);
		}
	}
}
