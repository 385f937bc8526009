/*
 * Pairs a code with its name as two string properties.
 */
package com.drarenor.athena.atdm.datasource.datasource.proxy.dto;

import lombok.Data;

@Data
public class BaseItemDto {

    private String code;

    private String name;
}
