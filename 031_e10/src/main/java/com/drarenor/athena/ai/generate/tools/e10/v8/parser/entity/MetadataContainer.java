/*
 * Root JAXB type for a metadata container document: four attributes on the MetadataContainer
 * element and the list of data entity types it wraps. JaxbParserMain builds its JAXBContext from
 * this class alone and iterates getDataEntityTypes after unmarshalling.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.parser.entity;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.List;

/**
 * The unmarshaller built from this class accepts only a root element with this local name and this
 * namespace.
 */
@XmlRootElement(name = "MetadataContainer", namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
public class MetadataContainer {
    private String fileVersion;
    private String productVersion;
    private String productName;
    private String copyRight;
    private List<DataEntityType> dataEntityTypes;

    /**
     * The attributes carry no namespace, so they match unqualified attributes on the root element;
     * a missing attribute leaves its field null.
     */
    @XmlAttribute(name = "FileVersion")
    public String getFileVersion() {
        return fileVersion;
    }

    public void setFileVersion(String fileVersion) {
        this.fileVersion = fileVersion;
    }

    @XmlAttribute(name = "ProductVersion")
    public String getProductVersion() {
        return productVersion;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    @XmlAttribute(name = "ProductName")
    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    @XmlAttribute(name = "CopyRight")
    public String getCopyRight() {
        return copyRight;
    }

    public void setCopyRight(String copyRight) {
        this.copyRight = copyRight;
    }

    /**
     * Entity types are read as DataEntityType children of a DataEntityTypes wrapper element and
     * kept in document order.
     */
    @XmlElementWrapper(name = "DataEntityTypes", namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    @XmlElement(name = "DataEntityType", namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public List<DataEntityType> getDataEntityTypes() {
        return dataEntityTypes;
    }

    public void setDataEntityTypes(List<DataEntityType> dataEntityTypes) {
        this.dataEntityTypes = dataEntityTypes;
    }
}
