/* Stand-in for the DorviTor host: the context in which an endpoint answers its request. */
package org.dorvitor.layer0.nkf;

import org.dorvitor.standin.Kernel;

public interface INKFRequestContext
{
	INKFRequestReadOnly getThisRequest();

	Object source(String aIdentifier, Class<?> aClass) throws Exception;

	void sink(String aIdentifier, Object aValue) throws Exception;

	INKFRequest createRequest(String aIdentifier) throws Exception;

	Object issueRequest(INKFRequest aRequest) throws Exception;

	INKFResponse issueRequestForResponse(INKFRequest aRequest) throws Exception;

	INKFResponse createResponseFrom(Object aRepresentation);

	Kernel getKernelContext();
}
