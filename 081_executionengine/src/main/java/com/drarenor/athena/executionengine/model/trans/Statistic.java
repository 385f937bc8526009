/*
 * One statistic of a group step: its method and the field that receives the result.
 */
package com.drarenor.athena.executionengine.model.trans;

import lombok.Data;

@Data
public class Statistic {
    private String statisticalMethod;
    private String newField;
}
