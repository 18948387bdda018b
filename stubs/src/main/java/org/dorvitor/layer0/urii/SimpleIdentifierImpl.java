/* Stand-in for the DorviTor host: an identifier held as its text. */
package org.dorvitor.layer0.urii;

public class SimpleIdentifierImpl
{
	private final String mIdentifier;

	public SimpleIdentifierImpl(String aIdentifier)
	{
		mIdentifier = aIdentifier;
	}

	public String toString()
	{
		return mIdentifier;
	}
}
