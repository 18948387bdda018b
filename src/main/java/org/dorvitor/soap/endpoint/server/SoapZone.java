/*
 * Pairs a zone's compiled regex with its endpoint metadata; matches needs the whole identifier to
 * match, not just part of it.
 */
package org.dorvitor.soap.endpoint.server;

import java.util.regex.Pattern;

import org.dorvitor.urii.IMetaRepresentation;

public class SoapZone {
	private Pattern					mPattern;
	private IMetaRepresentation	mMeta;

	public SoapZone(String aPattern, IMetaRepresentation aMeta) {
		mPattern = Pattern.compile(aPattern);
		mMeta = aMeta;
	}

	public boolean matches(String aIdentifier) {
		return mPattern.matcher(aIdentifier).matches();
	}

	public IMetaRepresentation getMeta() {
		return mMeta;
	}
}
