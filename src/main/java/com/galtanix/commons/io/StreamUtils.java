package com.galtanix.commons.io;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtils {
	/**
	 * Closes the stream; null and an IOException are ignored.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}
}
