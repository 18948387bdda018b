/* Stand-in for the DorviTor host: a representation with its mime type. */
package org.dorvitor.standin;

import org.dorvitor.layer0.nkf.INKFResponse;

public class Response implements INKFResponse
{
	final Object mRepresentation;
	String mMimeType;

	Response(Object aRepresentation, String aMimeType)
	{
		mRepresentation = aRepresentation;
		mMimeType = aMimeType;
	}

	public void setMimeType(String aMimeType)
	{
		mMimeType = aMimeType;
	}
}
