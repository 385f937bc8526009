/*
 * Pairs a name with a value of any type.
 */
package com.drarenor.athena.atdm.datasource.datasource.proxy.dto;

import lombok.Data;

@Data
public class TargetDTO {

    private String name;

    private Object value;
}
