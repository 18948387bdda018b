/* Stand-in for the DorviTor host: an endpoint that answers the requests resolved to it. */
package org.dorvitor.urii;

import org.dorvitor.layer0.nkf.INKFRequestContext;

public interface IEndpoint
{
	void onRequest(INKFRequestContext aContext) throws Exception;
}
