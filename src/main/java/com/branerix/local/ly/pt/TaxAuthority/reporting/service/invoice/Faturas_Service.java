/*
 * Builds a JAX-WS client for the invoice service from the WSDL packaged on the classpath.
 * getFaturasSOAP then hands out a Faturas proxy bound to the FaturasSOAP port.
 */
package com.branerix.local.ly.pt.TaxAuthority.reporting.service.invoice;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;

/**
 * Client of the AT invoice service, described by the WSDL wsdl/Faturas.wsdl.
 */
@WebServiceClient(name = "Faturas", targetNamespace = ObjectFactory.NAMESPACE, wsdlLocation = "/wsdl/Faturas.wsdl")
public class Faturas_Service extends Service {

	private final static QName FATURAS_QNAME = new QName(ObjectFactory.NAMESPACE, "Faturas");

	public Faturas_Service() {
		// The leading slash makes getResource search from the classpath root, so the WSDL must sit
		// there under wsdl/.
		super(Faturas_Service.class.getResource("/wsdl/Faturas.wsdl"), FATURAS_QNAME);
	}

	@WebEndpoint(name = "FaturasSOAP")
	public Faturas getFaturasSOAP() {
		// The port QName must match a port of the service in the WSDL for getPort to find it.
		return super.getPort(new QName(ObjectFactory.NAMESPACE, "FaturasSOAP"), Faturas.class);
	}
}
