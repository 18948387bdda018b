package org.dorvitor.soap.endpoint.server;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dorvitor.urii.IMetaRepresentation;

/**
 * The pattern is compiled once. matches() needs the entire identifier to match, not just a part of
 * it.
 */
public class SoapZone {
	private Pattern					mPattern;
	private IMetaRepresentation	mMeta;

	public SoapZone(String aPattern, IMetaRepresentation aMeta) {
		mPattern = Pattern.compile(aPattern);
		mMeta = aMeta;
	}

	public boolean matches(String aIdentifier) {
		Matcher m = mPattern.matcher(aIdentifier);
		return m.matches();
	}

	public IMetaRepresentation getMeta() {
		return mMeta;
	}
}
