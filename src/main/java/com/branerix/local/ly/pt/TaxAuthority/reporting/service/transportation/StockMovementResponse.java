package com.branerix.local.ly.pt.TaxAuthority.reporting.service.transportation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for StockMovementResponse complex type.
 * </p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StockMovementResponse", propOrder = { "responseStatus",
		"documentNumber", "atDocCodeID" })
public class StockMovementResponse {

	// A response may hold several statuses, and each is written as one repeated ResponseStatus
	// element.
	@XmlElement(name = "ResponseStatus", namespace = "")
	protected List<ResponseStatus> responseStatus;

	@XmlElement(name = "DocumentNumber", namespace = "")
	protected String documentNumber;

	// This stays null when no code is given, and JAXB then leaves the element out of the XML.
	@XmlElement(name = "ATDocCodeID", namespace = "")
	protected String atDocCodeID;

	/**
	 * Gets the live list of the responseStatus property.
	 */
	public List<ResponseStatus> getResponseStatus() {
		// The list is created on first use, so this never returns null. Callers add statuses to
		// the returned list, since there is no setter.
		if (responseStatus == null) {
			responseStatus = new ArrayList<ResponseStatus>();
		}
		return this.responseStatus;
	}

	/**
	 * Sets the value of the documentNumber property.
	 */
	public void setDocumentNumber(String value) {
		this.documentNumber = value;
	}

	/**
	 * Sets the value of the atDocCodeID property.
	 */
	public void setATDocCodeID(String value) {
		this.atDocCodeID = value;
	}
}
