/* Stand-in for the DorviTor host: what a space sees of a request that it may resolve. */
package org.dorvitor.layer0.nkf;

public interface INKFResolutionContext
{
	INKFRequestReadOnly getRequestToResolve();
}
