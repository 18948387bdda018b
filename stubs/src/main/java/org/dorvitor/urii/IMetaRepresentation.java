/* Stand-in for the DorviTor host: what is said of an endpoint. */
package org.dorvitor.urii;

public interface IMetaRepresentation
{
	String getName();

	String getDescription();
}
