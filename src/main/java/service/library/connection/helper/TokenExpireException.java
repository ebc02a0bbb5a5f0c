/*
 * Checked exception that CheckResult throws when a server code reports an invalid token.
 */
package service.library.connection.helper;

public class TokenExpireException extends Exception {

	public TokenExpireException(String message) {
		super(message);
	}

	@Override
	public String getMessage() {
		return super.getMessage();
	}

}
