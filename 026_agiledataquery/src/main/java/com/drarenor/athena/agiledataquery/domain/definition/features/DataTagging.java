/*
 * Pairs a tag code with an integer weight.
 */
package com.drarenor.athena.agiledataquery.domain.definition.features;

import lombok.Data;

@Data
public class DataTagging {

    private String code;

    private Integer weight;
}
