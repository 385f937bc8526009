/*
 * Maps one ReferenceProperty element, a property of a DataEntityType that points to another type
 * by name through ReferenceToName. Besides naming and description fields, it carries a database
 * type, a size and a set of flags, all bound by JAXB through getter and setter pairs in the shared
 * configuration namespace. The parser's printout reads only the name, display name, database type
 * and referenced type name.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.parser.entity;

import jakarta.xml.bind.annotation.XmlElement;

public class ReferenceProperty {
    private String name;
    private String alias;
    private String displayName;
    private String description;
    private String businessTypeName;
    private String dbType;
    /**
     * The referenced type's name, stored as text; nothing here resolves it to a DataEntityType
     * instance.
     */
    private String referenceToName;
    /**
     * A primitive int, so a missing Size element leaves 0, and zero cannot be told apart from an
     * absent size.
     */
    private int size;
    private boolean isIndex;
    private boolean isUnique;
    private boolean isSystem;
    private boolean isBrowsable;
    private boolean isLocalizable;
    private String autoSync;
    private boolean ignoreInsert;
    private boolean ignoreUpdate;
    private boolean fulltext;
    /**
     * Unlike the boolean flags above, isNullable is a String: its text is kept as written, and an
     * absent element shows as null rather than false.
     */
    private String isNullable;

    /**
     * Name and Alias are stored as given; unlike in DataEntityType, an empty alias here gets no
     * fallback to the name.
     */
    @XmlElement(name = "Name", namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }

    @XmlElement(name = "Alias" , namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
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

    @XmlElement(name = "BusinessTypeName",namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public String getBusinessTypeName() {
        return businessTypeName;
    }

    public void setBusinessTypeName(String businessTypeName) {
        this.businessTypeName = businessTypeName;
    }

    @XmlElement(name = "DbType",namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public String getDbType() {
        return dbType;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

    @XmlElement(name = "ReferenceToName",namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public String getReferenceToName() {
        return referenceToName;
    }

    public void setReferenceToName(String referenceToName) {
        this.referenceToName = referenceToName;
    }

    @XmlElement(name = "Size",namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Boolean getters use the is prefix and their setters drop it. For example, isIndex pairs with
     * setIndex as the property index, and JAXB finds the setter by that shared property name, so
     * renaming only one side breaks the binding.
     */
    @XmlElement(name = "IsIndex",namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public boolean isIndex() {
        return isIndex;
    }

    public void setIndex(boolean index) {
        isIndex = index;
    }

    @XmlElement(name = "IsUnique",namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public boolean isUnique() {
        return isUnique;
    }

    public void setUnique(boolean unique) {
        isUnique = unique;
    }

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

    @XmlElement(name = "IsLocalizable",namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public boolean isLocalizable() {
        return isLocalizable;
    }

    public void setLocalizable(boolean localizable) {
        isLocalizable = localizable;
    }

    /**
     * AutoSync is kept as raw text rather than a flag, so whatever value it holds passes through
     * unchanged.
     */
    @XmlElement(name = "AutoSync",namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public String getAutoSync() {
        return autoSync;
    }

    public void setAutoSync(String autoSync) {
        this.autoSync = autoSync;
    }

    /**
     * IgnoreInsert, IgnoreUpdate and Fulltext have no Is prefix in the XML, but they still bind as
     * primitive booleans like the Is flags, so absent elements read as false.
     */
    @XmlElement(name = "IgnoreInsert",namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public boolean isIgnoreInsert() {
        return ignoreInsert;
    }

    public void setIgnoreInsert(boolean ignoreInsert) {
        this.ignoreInsert = ignoreInsert;
    }

    @XmlElement(name = "IgnoreUpdate",namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public boolean isIgnoreUpdate() {
        return ignoreUpdate;
    }

    public void setIgnoreUpdate(boolean ignoreUpdate) {
        this.ignoreUpdate = ignoreUpdate;
    }

    @XmlElement(name = "Fulltext",namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public boolean isFulltext() {
        return fulltext;
    }

    public void setFulltext(boolean fulltext) {
        this.fulltext = fulltext;
    }

    /**
     * The getter is named getIsNullable, so the bean property is isNullable, and the setter must
     * be setIsNullable to pair with it.
     */
    @XmlElement(name = "IsNullable",namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public String getIsNullable() {
        return isNullable;
    }

    public void setIsNullable(String isNullable) {
        this.isNullable = isNullable;
    }
}
