/*
 * Maps one DataEntityIndex element nested under a DataEntityType's DataEntityIndexes wrapper: its
 * name, identifier, clustered and unique flags, and its related properties as raw text. The
 * parser's printout reads the name, the unique flag and the related properties.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.parser.entity;

import jakarta.xml.bind.annotation.XmlElement;

public class DataEntityIndex {
    private String name;
    private String dataEntityIndexId;
    private boolean clustered;
    private boolean unique;
    private String relatedProperties;

    @XmlElement(name = "Name", namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @XmlElement(name = "DataEntityIndexId", namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public String getDataEntityIndexId() {
        return dataEntityIndexId;
    }

    public void setDataEntityIndexId(String dataEntityIndexId) {
        this.dataEntityIndexId = dataEntityIndexId;
    }

    /**
     * Clustered and Unique bind to primitive booleans, so a missing element leaves false rather
     * than null, and callers cannot tell an absent flag from false.
     */
    @XmlElement(name = "Clustered", namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public boolean isClustered() {
        return clustered;
    }

    public void setClustered(boolean clustered) {
        this.clustered = clustered;
    }

    @XmlElement(name = "Unique", namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public boolean isUnique() {
        return unique;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    /**
     * RelatedProperties is kept as one string exactly as written; nothing here splits it into
     * property names.
     */
    @XmlElement(name = "RelatedProperties", namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public String getRelatedProperties() {
        return relatedProperties;
    }

    public void setRelatedProperties(String relatedProperties) {
        this.relatedProperties = relatedProperties;
    }
}
