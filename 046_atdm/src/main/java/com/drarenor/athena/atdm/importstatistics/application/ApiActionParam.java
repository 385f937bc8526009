/*
 * Lombok data holder for a name, a type and a value, all strings.
 */
package com.drarenor.athena.atdm.importstatistics.application;

import lombok.Data;

@Data
public class ApiActionParam {

    private String name;

    private String type;

    private String value;
}
