/*
 * Sends an HTTP GET whose URL and fixed request headers are rebuilt at run time from the char
 * arrays by xorString, adds two caller-supplied header values, and returns the body with each byte
 * mapped to one char, or the status code as text when it is not 200. It also holds the shared
 * Random behind randomBelow, which the particle code uses for jitter.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpUtil {

	public static final char[] keyA = { };
	private static final char[] keyB = { };
	private static final char[] keyC = { };
	private static final char[] keyD = { };
	private static final char[] keyE = { };
	private static final char[] keyF = { };
	private static final char[] keyG = { };
	private static final char[] keyH = { };
	private static final char[] keyI = { };
	private static final char[] keyJ = { };
	private static final char[] keyK = { };
	
	private static Random random = new Random();

	private HttpUtil() {
	}

	/**
	 * Scales an unsigned 32-bit random value by bound and keeps the top 32 bits, giving 0 to
	 * bound-1 for a positive bound; e.g. a raw value of 0x80000000 with bound 10 gives
	 * 2147483648*10>>32 = 5.
	 */
	public static int randomBelow(int bound) {
		return (int) ((((long) random.nextInt()) & 0xFFFFFFFFL) * bound >> 32);
	}

	// Decodes a string by xoring each char with the given value
	private static String xorString(int xor, char[] chars) {

		String output = "";

		// Only the low eight bits of xor affect the result, since each char is masked to 0..255.
		for (int i = 0; i < chars.length; i++)
			output += (char) ((chars[i] ^ xor) & 255);

		return output;
	}

	public static String httpGet(String firstHeaderValue, String secondHeaderValue, char[] urlKey)
			throws Exception {
		HttpConnection conn = null;
		InputStream in = null;
		StringBuffer buffer = null;

		try {
			conn = (HttpConnection) Connector.open(xorString(3439,
					urlKey), Connector.READ_WRITE, true);
			conn.setRequestMethod("GET");
			conn.setRequestProperty(xorString(57, keyC), xorString(56, keyB));
			conn.setRequestProperty(xorString(568, keyD), xorString(568, keyE));
			conn.setRequestProperty(xorString(79, keyF), xorString(80, keyG));
			conn.setRequestProperty(xorString(128, keyH), xorString(128, keyI));
			conn.setRequestProperty(xorString(19, keyJ), firstHeaderValue);
			conn.setRequestProperty(xorString(256, keyK), secondHeaderValue);

			// Any other status returns its code as decimal text, e.g. 404 gives "404".
			if (conn.getResponseCode() == HttpConnection.HTTP_OK) {
				in = conn.openInputStream();
				// getLength is -1 when no length is sent, which takes the byte-by-byte branch.
				int length = (int) conn.getLength();

				if (length > 0) {

					// Bytesload the data
					byte buff[] = new byte[length];
					// Stops when the buffer is full or the stream ends; on an early end the unread
					// tail stays zero and is still appended.
					for (int read = 0, sum = 0; read != -1 && sum < length; sum += read)
						read = in.read(buff, sum, length - sum);
					buffer = new StringBuffer();

					for (int i = 0; i < buff.length; i++) {
						buffer.append((char) (buff[i] & 0xFF));
					}
				} else {
					// Slowload the data
					int ch;
					buffer = new StringBuffer("");

					while ((ch = in.read()) != -1) {
						buffer.append((char) ch);
					}
				}
			} else
				buffer = new StringBuffer().append(conn.getResponseCode());
		} finally {
			// Runs on success and on exception, so a failed read still closes both before the
			// exception propagates.
			if (in != null) {
				in.close();
			}
			if (conn != null) {
				conn.close();
			}
		}
		return buffer.toString();
	}
}
