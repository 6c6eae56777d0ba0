package lamp.util;

/**
 * This class holds constants for the LAMP server.
 */
public class LampConstants {

	/**
	 * LAMP server configuration property file 
	 */
	public static final String PROPFILENAME = "lamp.properties";
	
	/**
	 * Constant value 30 is inlined into users, so recompile them after changing it.
	 */
	public static final int min = 30;
}
