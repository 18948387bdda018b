/* Stand-in for the DorviTor host: an exception with an id. */
package org.dorvitor.urii.impl;

public class DorviTorException extends Exception
{
	private final String mId;

	public DorviTorException(String aId, String aMessage)
	{
		super(aMessage);
		mId = aId;
	}

	public String getId()
	{
		return mId;
	}
}
