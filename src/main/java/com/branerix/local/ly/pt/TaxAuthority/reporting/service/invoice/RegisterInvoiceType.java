/*
 * Maps the invoice request body to Java with JAXB field access: JAXB reads and writes the
 * protected fields directly, in propOrder sequence, so the fields need no setters. An invoice
 * carries a list of Line elements, each with its own Tax, and one DocumentTotals block. The two
 * getters are the only accessors, and they give the key FaturasStandIn uses to spot an invoice it
 * has already registered.
 */
package com.branerix.local.ly.pt.TaxAuthority.reporting.service.invoice;

import java.math.BigDecimal;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>
 * Java class for RegisterInvoiceType complex type: the invoice sent to the
 * service.
 * </p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RegisterInvoiceType", propOrder = { "taxRegistrationNumber",
		"invoiceNo", "invoiceDate", "invoiceType", "invoiceStatus",
		"customerTaxID", "line", "documentTotals" })
public class RegisterInvoiceType {

	// namespace = "" writes these child elements with no namespace, unlike the RegisterInvoiceElem
	// root around them. required only marks the element mandatory in a generated schema; JAXB does
	// not check it when marshalling, so a null field is simply left out.
	@XmlElement(name = "TaxRegistrationNumber", namespace = "", required = true)
	protected String taxRegistrationNumber;

	@XmlElement(name = "InvoiceNo", namespace = "", required = true)
	protected String invoiceNo;

	// Written as xs:date, so only the date part of the calendar is sent.
	@XmlElement(name = "InvoiceDate", namespace = "", required = true)
	@XmlSchemaType(name = "date")
	protected XMLGregorianCalendar invoiceDate;

	@XmlElement(name = "InvoiceType", namespace = "", required = true)
	protected String invoiceType;

	@XmlElement(name = "InvoiceStatus", namespace = "", required = true)
	protected String invoiceStatus;

	@XmlElement(name = "CustomerTaxID", namespace = "", required = true)
	protected String customerTaxID;

	// Each list item becomes one repeated Line element. With no getter, only unmarshalling fills
	// this list, and it stays null on a newly built object.
	@XmlElement(name = "Line", namespace = "", required = true)
	protected List<RegisterInvoiceType.Line> line;

	@XmlElement(name = "DocumentTotals", namespace = "", required = true)
	protected RegisterInvoiceType.DocumentTotals documentTotals;

	/**
	 * Gets the value of the taxRegistrationNumber property.
	 */
	public String getTaxRegistrationNumber() {
		return taxRegistrationNumber;
	}

	/**
	 * Gets the value of the invoiceNo property.
	 */
	public String getInvoiceNo() {
		return invoiceNo;
	}

	/**
	 * An invoice line: its debit or credit amount and its tax.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "debitAmount", "creditAmount", "tax" })
	public static class Line {

		// Neither amount is required, so a line may carry just one of them; a missing element
		// leaves its field null.
		@XmlElement(name = "DebitAmount", namespace = "")
		protected BigDecimal debitAmount;

		@XmlElement(name = "CreditAmount", namespace = "")
		protected BigDecimal creditAmount;

		@XmlElement(name = "Tax", namespace = "", required = true)
		protected RegisterInvoiceType.Line.Tax tax;

		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "taxType", "taxCountryRegion",
				"taxPercentage" })
		public static class Tax {

			@XmlElement(name = "TaxType", namespace = "", required = true)
			protected String taxType;

			@XmlElement(name = "TaxCountryRegion", namespace = "", required = true)
			protected String taxCountryRegion;

			@XmlElement(name = "TaxPercentage", namespace = "", required = true)
			protected BigDecimal taxPercentage;
		}
	}

	/**
	 * The invoice totals.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "taxPayable", "netTotal", "grossTotal" })
	public static class DocumentTotals {

		// The totals are BigDecimal, so decimal amounts keep their exact digits through
		// unmarshalling and marshalling.
		@XmlElement(name = "TaxPayable", namespace = "", required = true)
		protected BigDecimal taxPayable;

		@XmlElement(name = "NetTotal", namespace = "", required = true)
		protected BigDecimal netTotal;

		@XmlElement(name = "GrossTotal", namespace = "", required = true)
		protected BigDecimal grossTotal;
	}
}
