/*
 * Generates the configuration files of a working directory for one database schema. listParams
 * reads that schema's settings from GlobalSettings.xml into a map, and the platform version is
 * taken from the build properties. createfiles then writes the pool, CDA, JAAS, general and JUnit
 * settings, copies the jetty, log4j and web templates, and builds pom.xml. The web.xml template is
 * chosen from the platform version held in a static field, which main sets before it calls
 * createfiles.
 */
package ru.fentetec.platform.configuration;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.fentetec.platform.configuration.cda.CdaConfigurator;
import ru.fentetec.platform.configuration.jaas.JaasConfigurator;
import ru.fentetec.platform.configuration.junit.JUnitConfigurator;
import ru.fentetec.platform.configuration.pom.PomConfigurator;
import ru.fentetec.platform.configuration.pool.PoolConfigurator;
import ru.fentetec.platform.configuration.settings.SettingsConfigurator;
import ru.fentetec.platform.configuration.utils.FileDoc;
import ru.fentetec.platform.configuration.utils.PropertiesXML;
import ru.fentetec.platform.configuration.utils.Utils;

public class Configuration 
{
    /**
     * Names of the schema sections whose child elements become entries of the parameter map.
     */
    static final private String[] prop_files =
        {"pool-settings", "cda-settings", "jaas-settings", "settings", "web", "log4j", "pom"};
    
    static private String Platform2mcaVersion = "";
    public static String REPO_URL ;
    public static String NAME_REPO ;
	
	/**
	 * args[0] is the target directory prefix, joined directly to file names, so it needs a
	 * trailing separator; args[2] is the schema name; args[1] and args[3] are passed to
	 * PropertiesXML.init along with build.properties.
	 */
	public static void main(String[] args) throws InstantiationException, IllegalAccessException 
	{
		HashMap<String,String> params = listParams("GlobalSettings.xml", args[2]);
		List<PropertiesXML.Property> versionMap = new PropertiesXML().init(args[1], "build.properties", args[2], args[3]);
		Platform2mcaVersion = Utils.getVersionProp(versionMap, Utils.PLATFORM2MCAVERSION);
		createfiles(params, args[0], args[1], args[2], versionMap);
	}

	
	public static void createfiles(HashMap<String,String> params, String  rootPath, String buildProperties, String schema, List<PropertiesXML.Property> versionMap) 
	{
        PoolConfigurator pc = new PoolConfigurator();
	    pc.CreatedefaultConfigurator(params);
	    pc.createXmlDocument( rootPath + "pool-settings.xml");
	    
		CdaConfigurator cc = new CdaConfigurator();
		cc.createDefaultXml( rootPath + "cda-settings.xml");
		
		JaasConfigurator jc = new JaasConfigurator ();
		jc.createDefaultXml( rootPath + "jaas-settings.xml", params);
		
		SettingsConfigurator sc = new SettingsConfigurator ();
		sc.createDefaultXml( rootPath + "settings.xml", params);
		
		JUnitConfigurator ju = new JUnitConfigurator();
		ju.createDefaultXml (rootPath + "junit-settings.xml", params);
				
		FileDoc.copyFile("jetty.xml", rootPath + "jetty.xml");
	
		FileDoc.copyFile("log4j.properties", rootPath + "log4j.properties");

		// Platform versions 2.50 and above use the new web.xml template
    	String webXmlVersion = Platform2mcaVersion.matches("2\\.([5-9]\\d|\\d{3,})\\..*") ? "web.xml" : "web_old.xml";
		FileDoc.copyFile(webXmlVersion, rootPath + "web.xml");

		
		PomConfigurator.create2MCAPomXml(versionMap, rootPath + "pom.xml", schema);
	}
	
   /**
    * Each setting in a listed section is stored under its element name with the value
    * "section#text", e.g. <pool-settings><maxSize>10</maxSize></pool-settings> gives maxSize ->
    * pool-settings#10; if the same name appears in another section, the last one read is kept.
    */
   public static HashMap<String,String> listParams(String path, String schema){ 
	       
	        Document doc = FileDoc.getParseDoc(path, false);
	        
	        HashMap<String,String> tmp = new HashMap<String, String>();
	        
	        String url = "", server = "", 
	        		port = "",
	        		database = "",
	        		user = "", pass = "";
	        boolean init = false;
	        
	        NodeList params = doc.getElementsByTagName("schema");
	        List<String> prop_list = Arrays.asList(prop_files);
	        
	        for (int i = 0; i < params.getLength(); i++)
	        {   
	            Node currPar  = params.item(i);
	            
	            // Only schema elements whose name attribute equals the requested schema are read;
	            // if several match, their settings are merged into one map.
	            if (schema.equals(currPar.getAttributes().getNamedItem("name").getTextContent()))
	               {
	                NodeList schemas = currPar.getChildNodes();
	                   
	                for(int j = 0; j < schemas.getLength(); j++)
	                   {
	                    Node files = schemas.item(j);
	                    if(prop_list.contains(files.getNodeName()))
	                       {
	                        NodeList settings = files.getChildNodes();
	                        for (int k = 0; k < settings.getLength(); k++)
	                           {
	                            if (!settings.item(k).getNodeName().equals("#text"))
	                               {
	                                tmp.put(settings.item(k).getNodeName(), files.getNodeName()+"#"+settings.item(k).getTextContent());
	                               }
	                          }
	                       }
	                	else
	                    	  if (!init)
	                          {
	                              // The other direct children of the schema supply the connection
	                              // values used to assemble the URL.
	                              if ("url".equals(files.getNodeName()))
	                                  url = files.getTextContent();
	                              else if ("server".equals(files.getNodeName()))
	                                     server = files.getTextContent();
	                              else if ("port".equals(files.getNodeName()))
		                                     port = files.getTextContent();
	                              else if ("database".equals(files.getNodeName()))
		                                     database = files.getTextContent();
	                              else if ("user".equals(files.getNodeName()))
	                            	  user = files.getTextContent();
		                          else if ("psw".equals(files.getNodeName()))
		                        	  pass = files.getTextContent();
	                          }
	                   }
	               }
	        }
	        // Without an explicit url, an Oracle thin URL is built: server db, port 1521 and
	        // database ORCL give jdbc:oracle:thin:@db:1521:ORCL, and missing parts stay empty.
	        if (url.isEmpty())
	        	url = "jdbc:oracle:thin:@" + server + ":" + port + ":" + database;
	       // Stored under the pseudo-section all after the section settings, so it replaces any
	       // section setting named url.
	       tmp.put("url", "all#" + url);
	  return tmp;
	 }
}
