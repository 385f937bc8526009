/*
 * Tag code string paired with an Integer weight.
 */
package com.drarenor.athena.domain.definition.features;

import lombok.Data;

@Data
public class DataTagging {

    private String code;

    private Integer weight;
}
