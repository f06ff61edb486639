/**
 * Makes the transport document namespace the package default and qualifies its elements, so a JAXB
 * element in this package that has no namespace of its own is written in that namespace.
 */
@XmlSchema(namespace = "https://servicos.portaldasfinancas.gov.pt/sgdtws/documentosTransporte/", elementFormDefault = XmlNsForm.QUALIFIED)
package com.branerix.local.ly.pt.TaxAuthority.reporting.service.transportation;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
