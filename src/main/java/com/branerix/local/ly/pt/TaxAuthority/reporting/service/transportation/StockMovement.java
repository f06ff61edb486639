/*
 * Maps the transport document request body with JAXB field access, writing the fields in propOrder
 * sequence. The company address, AddressTo and AddressFrom share the named AddressStructure type,
 * and the goods go out as a list of Line elements. The three getters are the only accessors.
 */
package com.branerix.local.ly.pt.TaxAuthority.reporting.service.transportation;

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
 * Java class for StockMovement complex type: the transport document sent to
 * the service.
 * </p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StockMovement", propOrder = { "taxRegistrationNumber",
		"companyName", "companyAddress", "documentNumber", "movementStatus",
		"movementDate", "movementType", "customerTaxID", "addressTo",
		"addressFrom", "movementStartTime", "line" })
public class StockMovement {

	// namespace = "" overrides the package-info default, which would qualify elements in the
	// service namespace, so these children are written with no namespace while the root element
	// keeps it.
	@XmlElement(name = "TaxRegistrationNumber", namespace = "", required = true)
	protected String taxRegistrationNumber;

	@XmlElement(name = "CompanyName", namespace = "", required = true)
	protected String companyName;

	// Shares the Address type with addressTo and addressFrom; the Address fields are also written
	// with no namespace.
	@XmlElement(name = "CompanyAddress", namespace = "", required = true)
	protected StockMovement.Address companyAddress;

	@XmlElement(name = "DocumentNumber", namespace = "", required = true)
	protected String documentNumber;

	@XmlElement(name = "MovementStatus", namespace = "", required = true)
	protected String movementStatus;

	// Written as xs:date, so only the date part of the calendar is sent; MovementStartTime below
	// is xs:dateTime and keeps the time as well.
	@XmlElement(name = "MovementDate", namespace = "", required = true)
	@XmlSchemaType(name = "date")
	protected XMLGregorianCalendar movementDate;

	@XmlElement(name = "MovementType", namespace = "", required = true)
	protected String movementType;

	// Not required, like AddressTo: when the field is null, the element is left out of the XML.
	@XmlElement(name = "CustomerTaxID", namespace = "")
	protected String customerTaxID;

	@XmlElement(name = "AddressTo", namespace = "")
	protected StockMovement.Address addressTo;

	@XmlElement(name = "AddressFrom", namespace = "", required = true)
	protected StockMovement.Address addressFrom;

	@XmlElement(name = "MovementStartTime", namespace = "", required = true)
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar movementStartTime;

	// Each item becomes one repeated Line element; the list stays null until unmarshalling fills
	// it.
	@XmlElement(name = "Line", namespace = "", required = true)
	protected List<StockMovement.Line> line;

	/**
	 * Gets the value of the taxRegistrationNumber property.
	 */
	public String getTaxRegistrationNumber() {
		return taxRegistrationNumber;
	}

	/**
	 * Gets the value of the documentNumber property.
	 */
	public String getDocumentNumber() {
		return documentNumber;
	}

	/**
	 * Gets the value of the movementStartTime property.
	 */
	public XMLGregorianCalendar getMovementStartTime() {
		// Returns the calendar object itself, so a caller that changes it also changes this
		// document's start time.
		return movementStartTime;
	}

	/**
	 * An address: of the company, of the load or of the unload.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "AddressStructure", propOrder = { "addressDetail", "city",
			"postalCode", "country" })
	public static class Address {

		@XmlElement(name = "AddressDetail", namespace = "", required = true)
		protected String addressDetail;

		@XmlElement(name = "City", namespace = "", required = true)
		protected String city;

		@XmlElement(name = "PostalCode", namespace = "", required = true)
		protected String postalCode;

		@XmlElement(name = "Country", namespace = "", required = true)
		protected String country;
	}

	/**
	 * A line of the goods moved.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "productDescription", "quantity",
			"unitOfMeasure", "unitPrice" })
	public static class Line {

		@XmlElement(name = "ProductDescription", namespace = "", required = true)
		protected String productDescription;

		// Quantity and UnitPrice are BigDecimal, so decimal values keep their exact digits.
		@XmlElement(name = "Quantity", namespace = "", required = true)
		protected BigDecimal quantity;

		@XmlElement(name = "UnitOfMeasure", namespace = "", required = true)
		protected String unitOfMeasure;

		@XmlElement(name = "UnitPrice", namespace = "", required = true)
		protected BigDecimal unitPrice;
	}
}
