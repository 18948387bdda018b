/* Stand-in for the DorviTor host: the response of an endpoint. */
package org.dorvitor.layer0.nkf;

public interface INKFResponse
{
	void setMimeType(String aMimeType);
}
