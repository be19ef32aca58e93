package com.dalvolix.libandroid.manager;

/**
 * Shows device addresses to the user.
 */
public final class AddressUtils {

	private AddressUtils() {
	}

	/**
	 * "a:b:c:d:port", alone or after a "protocol@" prefix, becomes "a.b.c.d:port"; anything else
	 * comes back unchanged.
	 */
	public static String format(String address) {
		if (address == null)
			return null;

		String value = address.substring(address.indexOf('@') + 1);
		String[] parts = value.split(":", -1);
		if (parts.length != 5)
			return address;

		for (String part : parts) {
			if (!isNumber(part))
				return address;
		}

		return parts[0] + "." + parts[1] + "." + parts[2] + "." + parts[3] + ":" + parts[4];
	}

	private static boolean isNumber(String text) {
		if (text.length() == 0)
			return false;

		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < '0' || c > '9')
				return false;
		}
		return true;
	}
}
