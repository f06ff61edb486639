/**
 * Sets the default XML namespace for JAXB classes in this package, with namespace-qualified local
 * elements.
 */
@XmlSchema(namespace = "http://servicos.portaldasfinancas.gov.pt/faturas/", elementFormDefault = XmlNsForm.QUALIFIED)
package com.branerix.local.ly.pt.TaxAuthority.reporting.service.invoice;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
