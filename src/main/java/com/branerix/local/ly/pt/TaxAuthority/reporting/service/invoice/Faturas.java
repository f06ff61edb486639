/*
 * Declares the SOAP operation that registers one invoice. With the BARE style, the
 * RegisterInvoiceType is itself the RegisterInvoiceElem body element, and the reply is the
 * RegisterInvoiceResponseElem element, both in the ObjectFactory namespace.
 */
package com.branerix.local.ly.pt.TaxAuthority.reporting.service.invoice;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * The AT invoice service (document/literal, bare).
 */
@WebService(name = "Faturas", targetNamespace = ObjectFactory.NAMESPACE)
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
@XmlSeeAlso({ ObjectFactory.class })
public interface Faturas {

	// These element names must equal the ones ObjectFactory declares, so that the SOAP body maps
	// to these types.
	@WebMethod
	@WebResult(name = "RegisterInvoiceResponseElem", targetNamespace = ObjectFactory.NAMESPACE, partName = "output")
	RegisterInvoiceResponseType registerInvoice(
			@WebParam(name = "RegisterInvoiceElem", targetNamespace = ObjectFactory.NAMESPACE, partName = "input") RegisterInvoiceType input);
}
