package com.branerix.local.ly.pt.TaxAuthority.stubs;

import com.branerix.local.ly.pt.TaxAuthority.reporting.service.invoice.Faturas;
import com.branerix.local.ly.pt.TaxAuthority.reporting.service.invoice.ObjectFactory;
import com.branerix.local.ly.pt.TaxAuthority.reporting.service.invoice.RegisterInvoiceResponseType;
import com.branerix.local.ly.pt.TaxAuthority.reporting.service.invoice.RegisterInvoiceType;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.jws.WebService;

/**
 * Stand-in for the AT's invoice service, not the AT's: registers each
 * invoice once, by TaxRegistrationNumber and InvoiceNo (ReturnCode 0), and
 * answers -3 to one already registered.
 */
@WebService(endpointInterface = "com.branerix.local.ly.pt.TaxAuthority.reporting.service.invoice.Faturas",
		targetNamespace = ObjectFactory.NAMESPACE, serviceName = "Faturas", portName = "FaturasSOAP")
public class FaturasStandIn implements Faturas {

	private final Set<String> registered = ConcurrentHashMap.newKeySet();

	@Override
	public RegisterInvoiceResponseType registerInvoice(RegisterInvoiceType input) {
		RegisterInvoiceResponseType response = new RegisterInvoiceResponseType();
		// Registrations live only in this instance's memory, unlike the AT's service, which keeps
		// them. Only TaxRegistrationNumber and InvoiceNo decide a duplicate.
		if (registered.add(input.getTaxRegistrationNumber() + "/" + input.getInvoiceNo())) {
			response.setReturnCode(0);
			response.setReturnMessage("Documento registado com sucesso");
		} else {
			response.setReturnCode(-3);
			response.setReturnMessage("Documento duplicado: " + input.getInvoiceNo());
		}
		return response;
	}
}
