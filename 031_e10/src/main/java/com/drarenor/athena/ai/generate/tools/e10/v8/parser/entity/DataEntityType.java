/*
 * Maps one DataEntityType element: its scalar descriptors, a Properties block that groups simple,
 * reference and collection properties, and two wrapped lists of indexes and interface references.
 * JAXB creates one instance for each DataEntityType inside the container's DataEntityTypes wrapper
 * and fills it through the setters, and the parser's printout later walks the same getters.
 * setAlias is the only setter with logic: it falls back to the name field, so its result depends
 * on whether Name was set first.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.parser.entity;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;

import java.util.List;

import org.springframework.util.ObjectUtils;

public class DataEntityType {
    private String name;
    private String alias;
    private String dataEntityTypeType;
    private String displayName;
    private String description;
    private String primaryKey;
    private String domain;
    private String businessPrimaryKey;

    private List<DataEntityIndex> dataEntityIndexes;
    private List<DataEntityTypeReference> interfaceReferences;
    /**
     * A single nested Properties element, not a list; it stays null when the entity type has no
     * Properties element.
     */
    private Properties properties;


    @XmlElement(name = "Properties",namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public Properties getProperties() {
        return properties;
    }
    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    @XmlElement(name = "Name",namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @XmlElement(name = "Alias",namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public String getAlias() {
        return alias;
    }

    /**
     * A null or empty alias is replaced by whatever name holds at this moment. For example, with
     * name MO_A already set, setAlias(null) stores MO_A, but if Name has not been set yet, alias
     * stays null. ObjectUtils.isEmpty treats both null and the empty string as empty.
     */
    public void setAlias(String alias) {
        if(ObjectUtils.isEmpty(alias)){
            alias = name;
        }
        this.alias = alias;
    }

    @XmlElement(name = "DataEntityTypeType",namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public String getDataEntityTypeType() {
        return dataEntityTypeType;
    }

    public void setDataEntityTypeType(String dataEntityTypeType) {
        this.dataEntityTypeType = dataEntityTypeType;
    }

    @XmlElement(name = "DisplayName",namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @XmlElement(name = "Description",namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @XmlElement(name = "PrimaryKey",namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public String getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    @XmlElement(name = "Domain",namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    @XmlElement(name = "BusinessPrimaryKey",namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public String getBusinessPrimaryKey() {
        return businessPrimaryKey;
    }

    public void setBusinessPrimaryKey(String businessPrimaryKey) {
        this.businessPrimaryKey = businessPrimaryKey;
    }

    /**
     * Read from a DataEntityIndexes wrapper that holds DataEntityIndex children. A missing wrapper
     * leaves the list null, so readers must check for null as well as for emptiness.
     */
    @XmlElementWrapper(name = "DataEntityIndexes",namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    @XmlElement(name = "DataEntityIndex",namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public List<DataEntityIndex> getDataEntityIndexes() {
        return dataEntityIndexes;
    }

    public void setDataEntityIndexes(List<DataEntityIndex> dataEntityIndexes) {
        this.dataEntityIndexes = dataEntityIndexes;
    }

    /**
     * InterfaceReferences wraps DataEntityTypeReference children, each carrying only a name; the
     * same null-versus-empty rule applies as for the index list.
     */
    @XmlElementWrapper(name = "InterfaceReferences",namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    @XmlElement(name = "DataEntityTypeReference",namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public List<DataEntityTypeReference> getInterfaceReferences() {
        return interfaceReferences;
    }

    public void setInterfaceReferences(List<DataEntityTypeReference> interfaceReferences) {
        this.interfaceReferences = interfaceReferences;
    }
}
