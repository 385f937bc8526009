/*
 * Describes one API data field as a tree node. Each node carries a name, a type, flags and
 * formatting hints. Its field list holds child definitions of the same class, so nested structures
 * repeat to any depth. The JavaBeans property names derived from the accessors match the
 * snake_case field names; for example, getData_name gives data_name and isIs_array gives is_array.
 */
package com.drarenor.athena.kmservice.action.execution.model;

import java.util.List;

public class ApiDataFieldDefinitionDTO {
  private String data_name;
  private String data_type;
  /**
   * Unlike is_array and is_businesskey, the required and is_datakey flags are Strings, so they
   * hold whatever text is supplied rather than true or false.
   */
  private String required;
  private String is_datakey;
  /**
   * The primitive boolean flags default to false when they are never set.
   */
  private boolean is_array;
  private boolean is_businesskey;
  private String description;
  private String remark;
  private String enum_key;
  private boolean can_sort;
  private boolean can_filter;
  private String percent;
  /**
   * This is an Integer, so it stays null when no value is given, unlike the primitive flags.
   */
  private Integer decimal;
  /**
   * Holds the child definitions of the same class and is null until set.
   */
  private List<ApiDataFieldDefinitionDTO> field;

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

  /**
   * The name comes from applying the boolean "is" prefix to the field name is_array, which
   * produces the doubled "isIs".
   */
  public boolean isIs_array() {
    return is_array;
  }

  public void setIs_array(boolean is_array) {
    this.is_array = is_array;
  }

  public List<ApiDataFieldDefinitionDTO> getField() {
    return field;
  }

  public void setField(List<ApiDataFieldDefinitionDTO> field) {
    this.field = field;
  }

  public boolean isIs_businesskey() {
    return is_businesskey;
  }

  public void setIs_businesskey(boolean is_businesskey) {
    this.is_businesskey = is_businesskey;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getRemark() {
    return remark;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  public String getEnum_key() {
    return enum_key;
  }

  public void setEnum_key(String enum_key) {
    this.enum_key = enum_key;
  }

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
