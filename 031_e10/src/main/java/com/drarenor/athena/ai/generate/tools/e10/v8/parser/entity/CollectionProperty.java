/*
 * Holds one CollectionProperty element read by JAXB from a metadata container file: its name,
 * alias, the name of its item entity type and two flags. JAXB fills it through the getter and
 * setter pairs, and each annotated getter fixes the element name in the shared configuration
 * namespace.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.parser.entity;

import jakarta.xml.bind.annotation.XmlElement;

public class CollectionProperty {
    private String name;
    private String alias;
    private String itemDataEntityTypeName;
    private boolean isSystem;
    private boolean isBrowsable;

    @XmlElement(name = "Name", namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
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

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @XmlElement(name = "ItemDataEntityTypeName", namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public String getItemDataEntityTypeName() {
        return itemDataEntityTypeName;
    }

    public void setItemDataEntityTypeName(String itemDataEntityTypeName) {
        this.itemDataEntityTypeName = itemDataEntityTypeName;
    }

    /**
     * The getter isSystem and the setter setSystem share the bean property name system, and JAXB
     * pairs them by that name, so renaming only one of them breaks the binding. An absent IsSystem
     * element leaves the primitive at false.
     */
    @XmlElement(name = "IsSystem",namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public boolean isSystem() {
        return isSystem;
    }

    public void setSystem(boolean system) {
        isSystem = system;
    }

    @XmlElement(name = "IsBrowsable",namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public boolean isBrowsable() {
        return isBrowsable;
    }

    public void setBrowsable(boolean browsable) {
        isBrowsable = browsable;
    }
}
