package org.dorvitor.soap.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
	
	static Matcher sMatcher = Pattern.compile("\\$1").matcher("");

/** Replaces every "$1" placeholder in the XPath with the given prefix. */
public static String replacePrefix(String aXPath, String aPrefix) {
	// One shared Matcher is not thread-safe, so reset and replace must happen under its lock.
	synchronized (sMatcher) {
		sMatcher.reset(aXPath);
		// Any "$" or "\" in aPrefix is read as replacement syntax, not literally.
		return sMatcher.replaceAll(aPrefix);
	}
}

}
