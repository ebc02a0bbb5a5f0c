/*
 * Turns server result codes into a success flag, a failure message or a token-expiry exception.
 * Integer codes 1 and 0 and the string code "0000" count as success. The integer code -4 or the
 * string code "9001" throws TokenExpireException carrying TOKEN_EXPIRE, so callers must catch it.
 */
package service.library.connection.helper;

public class CheckResult {
    public static String RETURN_ERROR = "RETURN_ERROR";
    public static String RETURN_SUCCESS = "0000";
    public static int RETURN_SUCCESS_EVENT = 0;
    public static String RETURN_TOKEN_INVALID = "9001";

    public static int RESULT_SUCCESS = 1;
    public static int RESULT_TOKEN_INVALID = -4;

    public static final String TOKEN_EXPIRE = "TOKEN_EXPIRE";

    /**
     * Any other integer, such as -2, returns false, and checkUnSuccess can turn it into a message.
     */
    public static boolean checkSuccess(int type) throws TokenExpireException {
        if (type == RESULT_SUCCESS) {
            return true;
        } else if (type == RETURN_SUCCESS_EVENT) {
            return true;
        } else if (type == RESULT_TOKEN_INVALID) {
            throw new TokenExpireException(TOKEN_EXPIRE);
        }
        return false;
    }

    /**
     * equals is called on the constant, so a null type returns false instead of throwing.
     */
    public static boolean checkSuccess(String type) throws TokenExpireException {
        if (RETURN_SUCCESS.equals(type)) {
            return true;
        } else if (RETURN_TOKEN_INVALID.equals(type)) {
            throw new TokenExpireException(TOKEN_EXPIRE);
        }
        return false;
    }

    /**
     * Any code outside -3 to -1, success codes included, falls through to "Unknow error".
     */
    public static String checkUnSuccess(int error) {
        switch (error) {
            case -3:
                return "Error internal";
            case -2:
                return "Error database";
            case -1:
                return "Error parameter";
        }
        return "Unknow error";
    }
}
