/*
 * Recursive key/op/value condition whose conditions list nests further BaseCondition nodes.
 */
package com.drarenor.athena.dto;

import java.util.List;
import lombok.Data;

@Data
public class BaseCondition {

    private List<BaseCondition> conditions;

    private String op;

    private String value;

    private String key;
}
