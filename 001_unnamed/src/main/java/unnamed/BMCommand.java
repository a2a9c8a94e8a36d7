package unnamed;

/**
 * Команды BuildManager: -test, -optimize, -app и т.п.
 *
 */
public interface BMCommand {
	/**
	 * Called by Builder for the parsed command. The process exits with status 0 once it returns.
	 */
	public void run();
}
