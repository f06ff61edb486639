/*
 * Declares the SOAP operation that sends one transport document. With the BARE style, the
 * StockMovement is itself the envioDocumentoTransporteRequestElem body element, and the reply is
 * envioDocumentoTransporteResponseElem, mapped to StockMovementResponse.
 */
package com.branerix.local.ly.pt.TaxAuthority.reporting.service.transportation;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * The AT transport document service (document/literal, bare).
 */
@WebService(name = "documentosTransporte", targetNamespace = ObjectFactory.NAMESPACE)
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
@XmlSeeAlso({ ObjectFactory.class })
public interface DocumentosTransporte {

	// These names must equal the ones declared in the transportation ObjectFactory for the body to
	// map to these types.
	@WebMethod
	@WebResult(name = "envioDocumentoTransporteResponseElem", targetNamespace = ObjectFactory.NAMESPACE, partName = "output")
	StockMovementResponse envioDocumentoTransporte(
			@WebParam(name = "envioDocumentoTransporteRequestElem", targetNamespace = ObjectFactory.NAMESPACE, partName = "input") StockMovement input);
}
