/*
 * Tells JAXB, through the XmlSeeAlso on Faturas, which root elements carry the invoice request and
 * response types. Each factory method wraps a value in a JAXBElement named after its element.
 */
package com.branerix.local.ly.pt.TaxAuthority.reporting.service.invoice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Declares the root elements of the invoice service.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Shared by Faturas, Faturas_Service and the element names below; changing it changes the
	 * namespace of every root element of the invoice service.
	 */
	public static final String NAMESPACE = "http://servicos.portaldasfinancas.gov.pt/faturas/";

	private final static QName _RegisterInvoiceElem_QNAME = new QName(NAMESPACE, "RegisterInvoiceElem");
	private final static QName _RegisterInvoiceResponseElem_QNAME = new QName(NAMESPACE, "RegisterInvoiceResponseElem");

	/**
	 * The request element: the invoice an inbox file holds.
	 */
	@XmlElementDecl(namespace = NAMESPACE, name = "RegisterInvoiceElem")
	public JAXBElement<RegisterInvoiceType> createRegisterInvoiceElem(RegisterInvoiceType value) {
		// A null scope declares the element globally, so it can stand as the root of the SOAP
		// body.
		return new JAXBElement<RegisterInvoiceType>(_RegisterInvoiceElem_QNAME, RegisterInvoiceType.class, null, value);
	}

	/**
	 * The response element: the service's answer.
	 */
	@XmlElementDecl(namespace = NAMESPACE, name = "RegisterInvoiceResponseElem")
	public JAXBElement<RegisterInvoiceResponseType> createRegisterInvoiceResponseElem(RegisterInvoiceResponseType value) {
		// Declared globally in the same way, for the reply the client unmarshals.
		return new JAXBElement<RegisterInvoiceResponseType>(_RegisterInvoiceResponseElem_QNAME, RegisterInvoiceResponseType.class, null, value);
	}
}
