/*
 * Holds a single field name; because the name is snake_case, Lombok generates getData_name.
 */
package com.drarenor.athena.mechanism.vo;

import lombok.Data;

@Data
public class FieldVO {

    private String data_name;
}
