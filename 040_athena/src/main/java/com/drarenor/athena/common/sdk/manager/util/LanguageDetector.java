package com.drarenor.athena.common.sdk.manager.util;

import java.util.Locale;

public class LanguageDetector {
	public static void main(String[] args) {
		String text = "張三";
		Locale detectedLanguage = detectLanguage(text);
		if (detectedLanguage != null) {
			System.out.println("Detected language: " + detectedLanguage.toString());
		} else {
			System.out.println("Language not detected");
		}
	}

	public static Locale detectLanguage(String text) {
		// String.matches needs a full match, so any mixed, spaced or punctuated text returns null;
		// empty text also fails every "+" pattern, and null text throws.
		if (text.matches("[\\u4E00-\\u9FFF]+")) {
			// Chinese characters range
			return new Locale("zh", "CN");
		} else if (text.matches("[\\u4E00-\\u9FFF\\uF900-\\uFAFF]+")) {
			// Chinese characters range including CJK compatibility ideographs
			return new Locale("zh", "TW");
		} else if (text.matches("[a-zA-Z]+")) {
			// Latin letters only
			return new Locale("en", "US");
		} else {
			// Unable to detect language
			return null;
		}
	}
}
