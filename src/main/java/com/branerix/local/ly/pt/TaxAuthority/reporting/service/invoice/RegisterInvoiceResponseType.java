package com.branerix.local.ly.pt.TaxAuthority.reporting.service.invoice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for RegisterInvoiceResponseType complex type.
 * </p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RegisterInvoiceResponseType", propOrder = { "returnCode",
		"returnMessage" })
public class RegisterInvoiceResponseType {
	
	@XmlElement(name = "ReturnCode", namespace = "")
	protected int returnCode;
	
	@XmlElement(name = "ReturnMessage", namespace = "", required = true)
	protected String returnMessage;



	/**
	 * Gets the value of the returnCode property.
	 */
	public int getReturnCode() {
		return returnCode;
	}
	
	/**
	 * Sets the value of the returnCode property.
	 */
	public void setReturnCode(int value) {
		this.returnCode = value;
	}
	
	
	/**
	 * Gets the value of the returnMessage property.
	 */
	public String getReturnMessage() {
		return returnMessage;
	}
	
	/**
	 * Sets the value of the returnMessage property.
	 */
	public void setReturnMessage(String value) {
		this.returnMessage = value;
	}
}
