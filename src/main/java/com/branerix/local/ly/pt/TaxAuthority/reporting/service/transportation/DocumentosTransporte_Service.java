/*
 * Builds a JAX-WS client for the transport document service from its classpath WSDL.
 * getDocumentosTransporteSOAP returns a DocumentosTransporte proxy bound to the
 * documentosTransporteSOAP port.
 */
package com.branerix.local.ly.pt.TaxAuthority.reporting.service.transportation;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;

/**
 * Client of the AT transport document service, described by the WSDL
 * wsdl/DocumentosTransporte.wsdl.
 */
@WebServiceClient(name = "documentosTransporte", targetNamespace = ObjectFactory.NAMESPACE, wsdlLocation = "/wsdl/DocumentosTransporte.wsdl")
public class DocumentosTransporte_Service extends Service {

	private final static QName DOCUMENTOSTRANSPORTE_QNAME = new QName(ObjectFactory.NAMESPACE, "documentosTransporte");

	public DocumentosTransporte_Service() {
		// The leading slash makes the WSDL lookup start at the classpath root, under wsdl/.
		super(DocumentosTransporte_Service.class.getResource("/wsdl/DocumentosTransporte.wsdl"), DOCUMENTOSTRANSPORTE_QNAME);
	}

	@WebEndpoint(name = "documentosTransporteSOAP")
	public DocumentosTransporte getDocumentosTransporteSOAP() {
		// The port QName, including its lower-case first letter, must match a port in the WSDL for
		// getPort to find it.
		return super.getPort(new QName(ObjectFactory.NAMESPACE, "documentosTransporteSOAP"), DocumentosTransporte.class);
	}
}
