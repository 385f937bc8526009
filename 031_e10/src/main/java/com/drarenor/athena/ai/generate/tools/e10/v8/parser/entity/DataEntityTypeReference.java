/*
 * Holds the name of one DataEntityTypeReference element listed under a DataEntityType's
 * InterfaceReferences wrapper, as read by JAXB.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.parser.entity;

import jakarta.xml.bind.annotation.XmlElement;

public class DataEntityTypeReference {
    private String name;

    @XmlElement(name = "Name",namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
