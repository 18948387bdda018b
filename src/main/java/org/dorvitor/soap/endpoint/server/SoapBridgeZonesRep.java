/*
 * Turns each zone entry of the overlay configuration into a regex zone with generated endpoint
 * metadata named Zone0, Zone1 and so on. Resolution gives a SOURCE request the name of the first
 * zone whose pattern matches its whole identifier. Those names then serve as element ids for
 * getElementMeta and getElements. onRequest rewrites the HTTP request as a soapMessage: request
 * into the delegate space, passing the body and the action. It sets status 500 when the reply
 * holds a Fault and picks the mime type from the reply's SOAP version.
 */
package org.dorvitor.soap.endpoint.server;

import java.util.ArrayList;

import org.dorvitor.layer0.bnf.BNFGrammarFactory;
import org.dorvitor.layer0.bnf.IGrammarGroup;
import org.dorvitor.layer0.meta.ISpaceElements;
import org.dorvitor.layer0.meta.ISpaceMeta;
import org.dorvitor.layer0.meta.impl.EndpointMetaBuilder;
import org.dorvitor.layer0.meta.impl.SpaceElementsImpl;
import org.dorvitor.layer0.nkf.INKFRequest;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.INKFRequestReadOnly;
import org.dorvitor.layer0.nkf.INKFResolutionContext;
import org.dorvitor.layer0.nkf.INKFResponse;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.IHDSNodeList;
import org.dorvitor.layer0.urii.SimpleIdentifierImpl;
import org.dorvitor.layer0.util.TupleList;
import org.dorvitor.module.standard.endpoint.ConfiguredOverlayImpl;
import org.dorvitor.module.standard.endpoint.IStandardEndpoint;
import org.dorvitor.urii.IEndpoint;
import org.dorvitor.urii.IMetaRepresentation;
import org.dorvitor.urii.ISpace;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SoapBridgeZonesRep implements ConfiguredOverlayImpl.IConfig
{
	/**
	 * Kept in configuration order, which decides the winner when patterns overlap.
	 */
	private ArrayList<SoapZone>	mZones;
	private ISpace				mDelegateSpace;
	private IEndpoint			mEndpoint;

	public SoapBridgeZonesRep(IHDSNode aConfig, ISpace aDelegateSpace, ISpaceMeta aDelegateMeta, INKFRequestContext aContext, IEndpoint aEndpoint) throws Exception
	{
		mDelegateSpace = aDelegateSpace;
		mEndpoint = aEndpoint;
		mZones = new ArrayList<SoapZone>(4);

		IHDSNodeList nl = aConfig.getNodes("//zone");
		for (int i = 0; i < nl.size(); i++)
		{
			IHDSNode n = nl.get(i);
			String pattern = (String) n.getValue();
			EndpointMetaBuilder b = new EndpointMetaBuilder();
			// The position-based name is the element id that findZone returns and findZoneByName
			// looks up.
			b.setName("Zone" + i);
			b.setDescription("A SoapOverlay zone matches " + pattern);
			IGrammarGroup root = BNFGrammarFactory.createGroup(null);
			BNFGrammarFactory.createRegex(root, pattern);
			b.setGrammarRoot(root);
			// Zones answer only to SOURCE requests.
			b.setVerbs(INKFRequestReadOnly.VERB_SOURCE);
			IMetaRepresentation meta = b.getMeta(aContext.getKernelContext().getKernel().getLogger());
			addZone(new SoapZone(pattern, meta));
		}
	}

	public void onRequest(String aElementId, INKFRequestContext context) throws Exception
	{
		try
		{
			String action = (String) context.source("httpRequest:/header/SOAPAction", String.class);
			if (action != null)
			{
				// Drops the first and last characters, the quotes around a SOAP 1.1 action, so
				// "urn:x" becomes urn:x.
				action = action.substring(1, action.length() - 1);
			}
			String method = (String) context.source("httpRequest:/method", String.class);
			// A SOAPAction header marks SOAP 1.1, which is refused over GET.
			boolean methodGET = method.equals("GET");
			if (methodGET && action != null)
			{
				throw new Exception("SOAP 1.1 does not support HTTP GET verb");
			}
			String contentType = (String) context.source("httpRequest:/header/Content-Type", String.class);
			// With no SOAPAction header, the action is read from the SOAP 1.2 Content-Type
			// parameter.
			if ((action == null) && (contentType != null))
			{
				int j = contentType.indexOf("action=");
				if (j > 0)
				{
					// The offset 8 skips action=" (seven characters plus the quote):
					// application/soap+xml; action="urn:x" gives urn:x" and the cut at the next
					// quote leaves urn:x. The j > 0 test skips a parameter found at index 0.
					action = contentType.substring(j + 8);
					j = action.indexOf("\"");
					action = action.substring(0, j);
				}
			}
			String base = context.getThisRequest().getIdentifier();
			// Replaces the first four characters of this request's identifier with soapMessage:.
			base = "soapMessage:" + base.substring(4, base.length());
			INKFRequest req = context.createRequest(base);
			// A GET carries no body, so the message argument is left out.
			if (!methodGET)
			{
				req.addArgument("message", "httpRequest:/body");
			}
			if (action != null)
			{
				req.addArgument("action", action);
			}
			req.setRepresentationClass(Document.class);
			// Sends the request into the delegate space, where soapMessage: is expected to
			// resolve.
			req.injectRequestScope(mDelegateSpace);
			Document rep = (Document) context.issueRequest(req);

			// check for errors
			Element e = rep.getDocumentElement();
			String namespace = rep.getDocumentElement().getNamespaceURI();
			// Takes the first Body in the envelope's namespace; a Fault anywhere under it turns
			// the HTTP status into 500.
			e = (Element) e.getElementsByTagNameNS(namespace, "Body").item(0);
			if (e.getElementsByTagNameNS(namespace, "Fault").getLength() > 0)
			{
				context.sink("httpResponse:/code", 500);
			}

			INKFResponse resp = context.createResponseFrom(rep);
			// The SOAP 1.1 envelope gives text/xml; any other namespace gives
			// application/soap+xml.
			resp.setMimeType(namespace.equals("http://schemas.xmlsoap.org/soap/envelope/") ? "text/xml" : "application/soap+xml");
		}
		catch (Exception e)
		{
			// Prints the trace and rethrows, so the caller still receives the exception.
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Element ids are zone names; an unknown id gives null.
	 */
	public IMetaRepresentation getElementMeta(String elementId)
	{
		SoapZone z = findZoneByName(elementId);
		IMetaRepresentation rep = null;
		if (z != null)
		{
			rep = z.getMeta();
		}
		return rep;
	}

	public ISpaceElements getElements(INKFRequestContext context) throws Exception
	{
		// Three columns per zone: its name as identifier, the delegate space and this overlay
		// endpoint.
		TupleList elements = new TupleList(3, mZones.size());
		for (SoapZone z : mZones)
		{
			String identifier = z.getMeta().getName();
			elements.put(new Object[]{new SimpleIdentifierImpl(identifier), mDelegateSpace, mEndpoint});
		}
		return new SpaceElementsImpl(elements);
	}

	public String getResolvedElement(INKFResolutionContext context) throws Exception
	{
		String zoneName = null;
		// Requests with any other verb are not resolved and get null.
		if (context.getRequestToResolve().getVerb() == INKFRequestReadOnly.VERB_SOURCE)
		{
			String identifier = context.getRequestToResolve().getIdentifier();
			zoneName = findZone(identifier);
		}
		return zoneName;
	}

	public ISpace[] getSpaces(INKFRequestContext context) throws Exception
	{
		// The overlay exposes no child spaces of its own.
		return IStandardEndpoint.NO_SPACES;
	}

	private void addZone(SoapZone aZone)
	{
		mZones.add(aZone);
	}

	/**
	 * Returns the first matching zone in list order, or null.
	 */
	private String findZone(String aIdentifier)
	{
		for (SoapZone z : mZones)
		{
			if (z.matches(aIdentifier))
			{
				return z.getMeta().getName();
			}
		}
		return null;
	}

	private SoapZone findZoneByName(String aName)
	{
		for (SoapZone z : mZones)
		{
			if (z.getMeta().getName().equals(aName))
			{
				return z;
			}
		}
		return null;
	}
}
