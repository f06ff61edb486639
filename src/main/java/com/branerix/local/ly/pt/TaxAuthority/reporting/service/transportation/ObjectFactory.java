/*
 * Registers with JAXB, through the XmlSeeAlso on DocumentosTransporte, the root elements of the
 * transport document service. Each method wraps a StockMovement or its response in a JAXBElement
 * that carries the element name.
 */
package com.branerix.local.ly.pt.TaxAuthority.reporting.service.transportation;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Declares the root elements of the transport document service.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Unlike the invoice namespace, this one uses https and ends in documentosTransporte/. It must
	 * stay equal to the literal in package-info, which makes it the default namespace of this
	 * package.
	 */
	public static final String NAMESPACE = "https://servicos.portaldasfinancas.gov.pt/sgdtws/documentosTransporte/";

	private final static QName _EnvioDocumentoTransporteRequestElem_QNAME = new QName(NAMESPACE, "envioDocumentoTransporteRequestElem");
	private final static QName _EnvioDocumentoTransporteResponseElem_QNAME = new QName(NAMESPACE, "envioDocumentoTransporteResponseElem");

	/**
	 * The request element: the transport document an inbox file holds.
	 */
	@XmlElementDecl(namespace = NAMESPACE, name = "envioDocumentoTransporteRequestElem")
	public JAXBElement<StockMovement> createEnvioDocumentoTransporteRequestElem(StockMovement value) {
		// A null scope makes the element global, so it can be the root of the SOAP body.
		return new JAXBElement<StockMovement>(_EnvioDocumentoTransporteRequestElem_QNAME, StockMovement.class, null, value);
	}

	/**
	 * The response element: the service's answer.
	 */
	@XmlElementDecl(namespace = NAMESPACE, name = "envioDocumentoTransporteResponseElem")
	public JAXBElement<StockMovementResponse> createEnvioDocumentoTransporteResponseElem(StockMovementResponse value) {
		return new JAXBElement<StockMovementResponse>(_EnvioDocumentoTransporteResponseElem_QNAME, StockMovementResponse.class, null, value);
	}
}
