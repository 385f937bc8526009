/*
 * Groups the property definitions of one DataEntityType by kind into simple, collection and
 * reference lists. Unlike the index and interface lists, these lists have no wrapper annotation:
 * the repeated elements sit directly inside the Properties element, and JAXB collects each kind
 * into its own list.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.parser.entity;

import jakarta.xml.bind.annotation.XmlElement;

import java.util.List;

public class Properties {
    private List<SimpleProperty> simpleProperties;
    private List<CollectionProperty> collectionProperties;
    private List<ReferenceProperty> referenceProperties;


    /**
     * Each list keeps document order within its kind, but the order across kinds is lost, and a
     * kind with no elements leaves its list null.
     */
    @XmlElement(name = "ReferenceProperty", namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public List<ReferenceProperty> getReferenceProperties() {
        return referenceProperties;
    }
    public void setReferenceProperties(List<ReferenceProperty> referenceProperties) {
        this.referenceProperties = referenceProperties;
    }

    @XmlElement(name = "SimpleProperty",namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public List<SimpleProperty> getSimpleProperties() {
        return simpleProperties;
    }

    public void setSimpleProperties(List<SimpleProperty> simpleProperties) {
        this.simpleProperties = simpleProperties;
    }

    @XmlElement(name = "CollectionProperty",namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public List<CollectionProperty> getCollectionProperties() {
        return collectionProperties;
    }

    public void setCollectionProperties(List<CollectionProperty> collectionProperties) {
        this.collectionProperties = collectionProperties;
    }
}
