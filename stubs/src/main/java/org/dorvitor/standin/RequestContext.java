/*
 * Stand-in for the DorviTor host: the context of one request. It knows the context that issued its
 * request, in which the request's arguments passed by reference are sourced, and the HTTP exchange
 * that the request comes from, if any.
 */
package org.dorvitor.standin;

import org.dorvitor.layer0.nkf.INKFRequest;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.INKFRequestReadOnly;
import org.dorvitor.layer0.nkf.INKFResolutionContext;

public class RequestContext implements INKFRequestContext, INKFResolutionContext
{
	final Kernel mKernel;
	final Request mRequest;
	final RequestContext mCaller;
	private final HttpTransport.Call mCall;
	Response mResponse;

	public RequestContext(Kernel aKernel, Request aRequest, RequestContext aCaller, HttpTransport.Call aCall)
	{
		mKernel = aKernel;
		mRequest = aRequest;
		mCaller = aCaller;
		mCall = aCall;
	}

	public INKFRequestReadOnly getThisRequest()
	{
		return mRequest;
	}

	public INKFRequestReadOnly getRequestToResolve()
	{
		return mRequest;
	}

	public Kernel getKernelContext()
	{
		return mKernel;
	}

	public INKFRequest createRequest(String aIdentifier)
	{
		return new Request(aIdentifier);
	}

	public Object source(String aIdentifier, Class<?> aClass) throws Exception
	{
		INKFRequest request = createRequest(aIdentifier);
		request.setRepresentationClass(aClass);
		return issueRequest(request);
	}

	public Object issueRequest(INKFRequest aRequest) throws Exception
	{
		return issueRequestForResponse(aRequest).mRepresentation;
	}

	public Response issueRequestForResponse(INKFRequest aRequest) throws Exception
	{
		return mKernel.issue(this, (Request) aRequest);
	}

	/** The only resource that takes a SINK is httpResponse:/code, the status of the HTTP exchange. */
	public void sink(String aIdentifier, Object aValue) throws Exception
	{
		if (!aIdentifier.equals("httpResponse:/code") || getCall() == null)
		{
			throw new Exception("No endpoint takes SINK " + aIdentifier);
		}
		getCall().mCode = (Integer) aValue;
	}

	public Response createResponseFrom(Object aRepresentation)
	{
		mResponse = aRepresentation instanceof Response ? (Response) aRepresentation : new Response(aRepresentation, null);
		return mResponse;
	}

	HttpTransport.Call getCall()
	{
		return mCall != null || mCaller == null ? mCall : mCaller.getCall();
	}
}
