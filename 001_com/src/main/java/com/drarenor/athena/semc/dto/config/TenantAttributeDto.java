/*
 * One tenant attribute. The caller picks the value type T, required is held as text rather than
 * boolean, and attributeId is a Long.
 */
package com.drarenor.athena.semc.dto.config;

import lombok.Data;

import java.io.Serializable;

@Data
public class TenantAttributeDto<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private T attributeValue;

    private String attributeCode;

    private String attributeName;

    private String required;

    private Long attributeId;
}
