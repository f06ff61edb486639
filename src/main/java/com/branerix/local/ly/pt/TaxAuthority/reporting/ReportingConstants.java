package com.branerix.local.ly.pt.TaxAuthority.reporting;

/**
 * Constants shared by the reporting classes.
 */
public interface ReportingConstants {

	/**
	 * JAXB context path of the invoice and transport document service types.
	 */
	String JAXB_PATH = "com.branerix.local.ly.pt.TaxAuthority.reporting.service.invoice"
			+ ":com.branerix.local.ly.pt.TaxAuthority.reporting.service.transportation";

	/**
	 * Default of "TestInvoiceService": the invoice test service is used.
	 */
	Boolean DFT_TEST_INVOICE_SERVICE = Boolean.TRUE;

	/**
	 * Default of "TestTransportationService": the transport test service is used.
	 */
	Boolean DFT_TEST_TRANSPORTATION_SERVICE = Boolean.TRUE;
}
