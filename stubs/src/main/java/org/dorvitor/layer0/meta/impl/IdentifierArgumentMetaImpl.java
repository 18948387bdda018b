/* Stand-in for the DorviTor host: declares an argument read as an identifier; the stand-in kernel checks none. */
package org.dorvitor.layer0.meta.impl;

public class IdentifierArgumentMetaImpl
{
	private final String mName;

	public IdentifierArgumentMetaImpl(String aName, String aDescription, String aDefault)
	{
		mName = aName;
	}
}
