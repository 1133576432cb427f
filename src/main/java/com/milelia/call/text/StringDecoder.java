package com.milelia.call.text;

/**
 * Stands for the engine's hidden-string decoder. It decodes nothing and holds no key: every text
 * is handed back as it is given.
 */
public final class StringDecoder {

	private StringDecoder() {
	}

	public static String decode(final String text) {
		return text;
	}
}
