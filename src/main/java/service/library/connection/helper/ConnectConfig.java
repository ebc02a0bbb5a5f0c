/*
 * Shared timeout values for connecting and reading, both 60000.
 */
package service.library.connection.helper;

public class ConnectConfig {
	public static final int CONNECT_TIME_OUT = 60000;
	public static final int READ_TIME_OUT = 60000;
}
