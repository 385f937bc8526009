/*
 * Holds one property definition read from XML metadata. JAXB binds it through its public getter
 * and setter pairs, and each @XmlElement on a getter names the element that property reads, all in
 * one shared namespace. No accessor type is declared on the class, so JAXB's default public-member
 * access applies and the private fields are filled only through the setters. Primitive int and
 * boolean properties fall back to 0 and false when their element is absent, while String and
 * Integer properties stay null.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.parser.entity;

import jakarta.xml.bind.annotation.XmlElement;

public class SimpleProperty {

    private String name;

    private String alias;

    private String displayName;

    private String description;

    private String businessTypeName;

    private String dbType;

    /**
     * A missing Size element leaves 0 here, which cannot be told apart from an explicit 0.
     */
    private int size;

    private boolean isIndex;

    private boolean isUnique;

    private boolean isSystem;

    private boolean isBrowsable;

    private boolean isLocalizable;

    /**
     * Kept as free text; no set of allowed values is checked here.
     */
    private String autoSync;

    private boolean ignoreInsert;

    private boolean ignoreUpdate;

    private boolean fulltext;

    /**
     * Kept as text rather than a boolean, so whatever the IsNullable element holds is stored
     * unchanged, and an absent element leaves null instead of false.
     */
    private String isNullable;

    private String defaultValue;

    private String pickListType;

    /**
     * Integer rather than int, so a missing value stays null and can be told apart from zero,
     * unlike size.
     */
    private Integer scale;

    public Integer getScale() {
        return scale;
    }

    public void setScale(Integer scale) {
        this.scale = scale;
    }

    /**
     * Stored as the raw element text whatever dbType says, so a numeric default such as 10 arrives
     * as the string 10.
     */
    @XmlElement(name = "DefaultValue", namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }


    @XmlElement(name = "PickListType", namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public String getPickListType() {
        return pickListType;
    }

    public void setPickListType(String pickListType) {
        this.pickListType = pickListType;
    }

    @XmlElement(name = "Name", namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @XmlElement(name = "Alias", namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @XmlElement(name = "DisplayName", namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @XmlElement(name = "Description", namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @XmlElement(name = "BusinessTypeName", namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public String getBusinessTypeName() {
        return businessTypeName;
    }

    public void setBusinessTypeName(String businessTypeName) {
        this.businessTypeName = businessTypeName;
    }

    @XmlElement(name = "DbType", namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public String getDbType() {
        return dbType;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

    @XmlElement(name = "Size", namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @XmlElement(name = "IsIndex", namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public boolean isIndex() {
        return isIndex;
    }

    /**
     * Must stay named to match isIndex; a setter named setIsIndex would not pair with this getter,
     * and the flag would not be filled.
     */
    public void setIndex(boolean index) {
        isIndex = index;
    }

    @XmlElement(name = "IsUnique", namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public boolean isUnique() {
        return isUnique;
    }

    public void setUnique(boolean unique) {
        isUnique = unique;
    }

    @XmlElement(name = "IsSystem", namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public boolean isSystem() {
        return isSystem;
    }

    public void setSystem(boolean system) {
        isSystem = system;
    }

    @XmlElement(name = "IsBrowsable", namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public boolean isBrowsable() {
        return isBrowsable;
    }

    public void setBrowsable(boolean browsable) {
        isBrowsable = browsable;
    }

    @XmlElement(name = "IsLocalizable", namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public boolean isLocalizable() {
        return isLocalizable;
    }

    public void setLocalizable(boolean localizable) {
        isLocalizable = localizable;
    }

    @XmlElement(name = "AutoSync", namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public String getAutoSync() {
        return autoSync;
    }

    public void setAutoSync(String autoSync) {
        this.autoSync = autoSync;
    }

    @XmlElement(name = "IgnoreInsert", namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public boolean isIgnoreInsert() {
        return ignoreInsert;
    }

    public void setIgnoreInsert(boolean ignoreInsert) {
        this.ignoreInsert = ignoreInsert;
    }

    @XmlElement(name = "IgnoreUpdate", namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public boolean isIgnoreUpdate() {
        return ignoreUpdate;
    }

    public void setIgnoreUpdate(boolean ignoreUpdate) {
        this.ignoreUpdate = ignoreUpdate;
    }

    @XmlElement(name = "Fulltext", namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public boolean isFulltext() {
        return fulltext;
    }

    public void setFulltext(boolean fulltext) {
        this.fulltext = fulltext;
    }

    /**
     * Unlike the other flags, this getter returns the raw string, so callers compare the text
     * themselves.
     */
    @XmlElement(name = "IsNullable", namespace = "http://schemas.dcms.com/configuration/MetadataContainerElement")
    public String getIsNullable() {
        return isNullable;
    }

    public void setIsNullable(String isNullable) {
        this.isNullable = isNullable;
    }
}
