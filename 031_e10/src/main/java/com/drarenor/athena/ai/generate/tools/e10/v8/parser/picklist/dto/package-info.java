/**
 * PickListType files sit beside the MetadataContainer files and use the same element namespace.
 */
@XmlSchema(namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement", elementFormDefault = XmlNsForm.QUALIFIED)
package com.drarenor.athena.ai.generate.tools.e10.v8.parser.picklist.dto;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
