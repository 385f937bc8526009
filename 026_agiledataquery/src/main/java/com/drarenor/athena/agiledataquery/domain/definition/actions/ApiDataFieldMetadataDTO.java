/*
 * Describes one field of an API data schema, with its name, type, key flags, multilingual texts,
 * precision and sort and filter options. Child fields of the same type form a tree of any depth.
 * Both Jackson and fastjson annotations pin the is_-prefixed JSON keys. The other snake_case names
 * reach JSON through their getter and setter names. The nullable Boolean flags read as false when
 * unset.
 */
package com.drarenor.athena.agiledataquery.domain.definition.actions;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ApiDataFieldMetadataDTO {
    private String name;
    private String data_name;
    private String data_type;
    private String required;

    /**
     * Unlike the two flags below, this key flag is a String, so its getter returns whatever text
     * was stored, or null.
     */
    @JsonProperty("is_datakey")
    @JSONField(name = "is_datakey")
    private String is_datakey;

    /**
     * A nullable wrapper, so a missing key stays null here until the getter maps it to false.
     */
    @JsonProperty("is_array")
    @JSONField(name = "is_array")
    private Boolean is_array;

    /** Whether to identify the key for business, on behalf of its status in the business */
    @JsonProperty("is_businesskey")
    @JSONField(name = "is_businesskey")
    private Boolean is_businesskey;

    /**
     * Each multilingual field strips double quotes and turns newlines into spaces through
     * MultiLanguageDTO's setters.
     */
    private MultiLanguageDTO description;
    private MultiLanguageDTO descriptionLang;
    private MultiLanguageDTO remark;

    /**
     * Holds a list of ProdType entries, each pairing a product name with its precision.
     */
    private FieldDataPrecision data_precision;

    /**
     * Nested child fields of the same type, as for an object or an array of objects.
     */
    private List<ApiDataFieldMetadataDTO> field;

    private String fullPath;

    private String enum_key;

    /** Meta-field data type */
    private String metaFieldType;

    /**
     * A primitive, so it defaults to false when input omits it, unlike the nullable Boolean flags.
     */
    private boolean can_sort;

    private boolean can_filter;

    private String percent;

    /**
     * A nullable Integer, so an absent value stays null rather than becoming zero.
     */
    private Integer decimal;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getData_name() {
        return data_name;
    }

    public void setData_name(String data_name) {
        this.data_name = data_name;
    }

    public String getData_type() {
        return data_type;
    }

    public void setData_type(String data_type) {
        this.data_type = data_type;
    }

    public String getRequired() {
        return required;
    }

    public void setRequired(String required) {
        this.required = required;
    }

    public String getIs_datakey() {
        return is_datakey;
    }

    public void setIs_datakey(String is_datakey) {
        this.is_datakey = is_datakey;
    }

    public Boolean getIs_array() {
        // The null check runs first because auto-unboxing null would throw; for example, null
        // gives false and TRUE gives true.
        return is_array != null && is_array;
    }

    public void setIs_array(Boolean is_array) {
        this.is_array = is_array;
    }

    public Boolean getIs_businesskey() {
        // Uses the same null-to-false rule as getIs_array, so callers never receive null.
        return is_businesskey != null && is_businesskey;
    }

    public void setIs_businesskey(Boolean is_businesskey) {
        this.is_businesskey = is_businesskey;
    }

    public MultiLanguageDTO getDescription() {
        return description;
    }

    public void setDescription(MultiLanguageDTO description) {
        this.description = description;
    }

    public MultiLanguageDTO getDescriptionLang() {
        return descriptionLang;
    }

    public void setDescriptionLang(MultiLanguageDTO descriptionLang) {
        this.descriptionLang = descriptionLang;
    }

    public MultiLanguageDTO getRemark() {
        return remark;
    }

    public void setRemark(MultiLanguageDTO remark) {
        this.remark = remark;
    }

    public FieldDataPrecision getData_precision() {
        return data_precision;
    }

    public void setData_precision(FieldDataPrecision data_precision) {
        this.data_precision = data_precision;
    }

    public List<ApiDataFieldMetadataDTO> getField() {
        return field;
    }

    public void setField(List<ApiDataFieldMetadataDTO> field) {
        this.field = field;
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public String getEnum_key() {
        return enum_key;
    }

    public void setEnum_key(String enum_key) {
        this.enum_key = enum_key;
    }

    public String getMetaFieldType() {
        return metaFieldType;
    }

    public void setMetaFieldType(String metaFieldType) {
        this.metaFieldType = metaFieldType;
    }

    /**
     * Uses the is prefix because the field is a primitive boolean, so the bean property is named
     * can_sort.
     */
    public boolean isCan_sort() {
        return can_sort;
    }

    public void setCan_sort(boolean can_sort) {
        this.can_sort = can_sort;
    }

    public boolean isCan_filter() {
        return can_filter;
    }

    public void setCan_filter(boolean can_filter) {
        this.can_filter = can_filter;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public Integer getDecimal() {
        return decimal;
    }

    public void setDecimal(Integer decimal) {
        this.decimal = decimal;
    }
}
