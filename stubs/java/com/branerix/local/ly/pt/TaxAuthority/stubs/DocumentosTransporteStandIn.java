package com.branerix.local.ly.pt.TaxAuthority.stubs;

import com.branerix.local.ly.pt.TaxAuthority.reporting.service.transportation.DocumentosTransporte;
import com.branerix.local.ly.pt.TaxAuthority.reporting.service.transportation.ObjectFactory;
import com.branerix.local.ly.pt.TaxAuthority.reporting.service.transportation.ResponseStatus;
import com.branerix.local.ly.pt.TaxAuthority.reporting.service.transportation.StockMovement;
import com.branerix.local.ly.pt.TaxAuthority.reporting.service.transportation.StockMovementResponse;

import java.math.BigInteger;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.jws.WebService;

/**
 * Stand-in for the AT's transport document service, not the AT's: gives each
 * new document, by TaxRegistrationNumber and DocumentNumber, an ATDocCodeID
 * (ReturnCode 0, or -100 when its MovementStartTime has passed: a mere
 * communication) and answers -3 to one already communicated.
 */
@WebService(endpointInterface = "com.branerix.local.ly.pt.TaxAuthority.reporting.service.transportation.DocumentosTransporte",
		targetNamespace = ObjectFactory.NAMESPACE, serviceName = "documentosTransporte", portName = "documentosTransporteSOAP")
public class DocumentosTransporteStandIn implements DocumentosTransporte {

	private final Map<String, String> atDocCodeIDs = new ConcurrentHashMap<String, String>();

	private final AtomicLong lastCode = new AtomicLong(System.currentTimeMillis() % 1000000000L);

	@Override
	public StockMovementResponse envioDocumentoTransporte(StockMovement input) {
		StockMovementResponse response = new StockMovementResponse();
		response.setDocumentNumber(input.getDocumentNumber());
		ResponseStatus status = new ResponseStatus();
		String code = Long.toString(lastCode.incrementAndGet());
		// Only TaxRegistrationNumber plus DocumentNumber decide a duplicate, and they are held in
		// this instance's memory only, unlike the AT's service, which keeps them. No field except
		// MovementStartTime is checked.
		if (atDocCodeIDs.putIfAbsent(input.getTaxRegistrationNumber() + "/" + input.getDocumentNumber(), code) != null) {
			status.setReturnCode(BigInteger.valueOf(-3));
			status.setReturnMessage("Documento de transporte duplicado: " + input.getDocumentNumber());
		} else if (input.getMovementStartTime().toGregorianCalendar().before(new GregorianCalendar())) {
			response.setATDocCodeID(code);
			status.setReturnCode(BigInteger.valueOf(-100));
			status.setReturnMessage("Data de inicio anterior a data atual: mera comunicacao de dados");
		} else {
			response.setATDocCodeID(code);
			status.setReturnCode(BigInteger.ZERO);
			status.setReturnMessage("Documento de transporte comunicado com sucesso");
		}
		response.getResponseStatus().add(status);
		return response;
	}
}
