/*
 * Describes one data field of an API payload: its name, type, required flag, precision, enum list,
 * description and remark, plus boolean flags for key, array, sort, filter and business-key status.
 * Fields nest through the field list of child ApiDataName objects, so a body is a tree whose root
 * is the body held by Request or a response. The flag setters other than setCanFilter turn null
 * into false. is_array also starts false in both constructors, while the other flags stay null
 * until set.
 */
package com.drarenor.athena.apimgmt.service.model;

import java.util.ArrayList;
import java.util.List;

public class ApiDataName {
    private String data_name;
    private String data_type;
    /** 精度 */
    private ApiDataNameLength data_precision;
    private Boolean required;
    /** 是否为属性集 */
    private Boolean is_datakey;
    private Description  description;
    private ListEnum list_enum;
    private Remark remark;
    /**
     * Child fields of this entry; null until getField or setField assigns it.
     */
    private List<ApiDataName> field;
    /** 是否为object数组 */
    private Boolean is_array;
    /** 是否可排序 */
    private Boolean can_sort;
    /** 是否可过滤 */
    private Boolean can_filter;
    /** 是否带有业务key */
    private Boolean is_businesskey;

    public ApiDataName() {
        this.is_array = false;
    }

    public ApiDataName(String data_name, String data_type, Boolean required) {
        this.data_name = data_name;
        this.data_type = data_type;
        this.required = required;
        this.is_array = false;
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

    public Boolean getRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }
    public Boolean getIs_datakey() {
        return is_datakey;
    }

    public void setIs_datakey(Boolean is_datakey) {
        if (null == is_datakey) {
            is_datakey = false;
        }
        this.is_datakey = is_datakey;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public ListEnum getListEnum() {
        return list_enum;
    }

    public void setListEnum(ListEnum listEnum) {
        this.list_enum = listEnum;
    }

    public Remark getRemark() {
        return remark;
    }

    public void setRemark(Remark remark) {
        this.remark = remark;
    }

    /**
     * Creates and stores an empty list on first call, so callers can add children to the returned
     * list without a null check. After setField(null), the next call makes a fresh list again.
     */
    public List<ApiDataName> getField() {
        if (null == this.field) {
            this.field = new ArrayList<>();
        }
        return field;
    }

    public void setField(List<ApiDataName> field) {
        this.field = field;
    }

    public Boolean getIs_array() {
        return is_array;
    }

    public void setIs_array(Boolean is_array) {
        if (null == is_array) {
            is_array = false;
        }
        this.is_array = is_array;
    }

    public Boolean getCanSort() {
        return can_sort;
    }

    public void setCanSort(Boolean can_sort) {
        if (null == can_sort) {
            can_sort = false;
        }
        this.can_sort = can_sort;
    }

    public Boolean getCanFilter() {
        return can_filter;
    }

    /**
     * Stores the value as given, so getCanFilter can return null, unlike the other flag getters
     * once their setters have run.
     */
    public void setCanFilter(Boolean can_filter) {
        this.can_filter = can_filter;
    }

    public Boolean getIs_business_key() {
        return is_businesskey;
    }

    public void setIs_business_key(Boolean is_business_key) {
        if (null == is_business_key) {
            is_business_key = false;
        }
        this.is_businesskey = is_business_key;
    }

    /**
     * Reads and writes the data_precision field under the data_length name.
     */
    public ApiDataNameLength getData_length() {
        return data_precision;
    }

    public void setData_length(ApiDataNameLength data_length) {
        this.data_precision = data_length;
    }
}
