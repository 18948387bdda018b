/* Stand-in for the DorviTor host: what an endpoint may read of a request. */
package org.dorvitor.layer0.nkf;

public interface INKFRequestReadOnly
{
	int VERB_SOURCE = 1;

	String getIdentifier();

	int getVerb();

	/** The identifier given for an argument passed by reference, null for one passed by value. */
	String getArgumentValue(String aName);

	boolean argumentExists(String aName);
}
