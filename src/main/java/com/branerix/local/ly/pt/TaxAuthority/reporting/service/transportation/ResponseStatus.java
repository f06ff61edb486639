package com.branerix.local.ly.pt.TaxAuthority.reporting.service.transportation;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ResponseStatus complex type.
 * </p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ResponseStatus", propOrder = { "returnCode",
		"returnMessage" })
public class ResponseStatus {

	// An empty namespace keeps ReturnCode and ReturnMessage unqualified inside the response, and
	// propOrder puts the code first. BigInteger holds negative codes such as -3 or -100.
	@XmlElement(name = "ReturnCode", namespace = "", required = true)
	protected BigInteger returnCode;

	@XmlElement(name = "ReturnMessage", namespace = "", required = true)
	protected String returnMessage;

	/**
	 * Gets the value of the returnCode property.
	 */
	public BigInteger getReturnCode() {
		return returnCode;
	}

	/**
	 * Sets the value of the returnCode property.
	 */
	public void setReturnCode(BigInteger value) {
		this.returnCode = value;
	}

	/**
	 * Sets the value of the returnMessage property.
	 */
	public void setReturnMessage(String value) {
		this.returnMessage = value;
	}
}
