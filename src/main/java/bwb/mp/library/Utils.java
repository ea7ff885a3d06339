package bwb.mp.library;

/**
 * Encoding helpers for the requests to the music server.
 */
public class Utils {

	private static final String HEX = "0123456789ABCDEF";

	// percent-encodes a query value as UTF-8
	public static String encode(String s) {
		StringBuffer sb = new StringBuffer();
		byte[] bytes;
		try {
			bytes = s.getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			bytes = s.getBytes();
		}
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
					|| b == '-' || b == '_' || b == '.' || b == '*') {
				sb.append((char) b);
			} else {
				sb.append('%').append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 0xf));
			}
		}
		return sb.toString();
	}

	// percent-encodes a form body as UTF-8
	public static String encodeUtf8(String s) {
		return encode(s);
	}
}
