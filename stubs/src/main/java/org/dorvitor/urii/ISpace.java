/* Stand-in for the DorviTor host: a space resolves a request to one of its endpoints, or answers null. */
package org.dorvitor.urii;

import org.dorvitor.layer0.nkf.INKFResolutionContext;

public interface ISpace
{
	IEndpoint resolve(INKFResolutionContext aContext) throws Exception;
}
