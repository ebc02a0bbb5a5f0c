/*
 * Static checks: null-safe emptiness tests for strings, lists and arrays, a rough email shape
 * test, lenient integer parsing and sign tests.
 */
package service.library.util;

import java.util.ArrayList;
import java.util.List;

public class ValidateUtils {

	public static boolean isEmpty(String data) {
		if (data == null) {
			return true;
		} else if (data.equals("")) {
			return true;
		}
		return false;
	}

	public static boolean isEmpty(ArrayList list) {
		if (list == null) {
			return true;
		} else if (list.size() <= 0) {
			return true;
		}
		return false;
	}

	public static boolean isEmpty(List list) {
		if (list == null) {
			return true;
		} else if (list.size() <= 0) {
			return true;
		}
		return false;
	}

	public static boolean isEmpty(String[] list) {
		if (list == null) {
			return true;
		} else if (list.length <= 0) {
			return true;
		}
		return false;
	}

	public static boolean isEmpty(Object[] list) {
		if (list == null) {
			return true;
		} else if (list.length <= 0) {
			return true;
		}
		return false;
	}

	public static boolean isEmail(String data) {
		if (data == null) {
			return false;
		} else if (data.length() < 6) {
			return false;
		} else if (data.equals("")) {
			return false;
		} else if (data.indexOf("@") < 1) {
			return false;
		} else if (data.indexOf(".", data.indexOf("@")) < 0) {
			return false;
		} else if (data.indexOf(".", data.indexOf("@")) == data.length() - 1) {
			return false;
		}
		return true;
	}

	/**
	 * Dots and spaces are removed before parsing, so "1.234 567" becomes 1234567. Null,
	 * non-numeric text and values beyond the int range all return 0 through the catch.
	 */
	public static int parseInteger(String data) {
		try {
			String tempData = data.trim().replace(".", "");
			tempData = tempData.replaceAll(" ", "");
			return Integer.valueOf(tempData.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * -0.0 and NaN both return false, because neither compares as less than 0.
	 */
	public static boolean isNegative(double balance) {
		if (balance < 0) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isNegative(int balance) {
		if (balance < 0) {
			return true;
		} else {
			return false;
		}
	}

}
