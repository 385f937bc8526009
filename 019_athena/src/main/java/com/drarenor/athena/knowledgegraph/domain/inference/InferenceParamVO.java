/*
 * Pairs a source node and a target node with a relationship name and an Integer depth.
 */
package com.drarenor.athena.knowledgegraph.domain.inference;

import lombok.Data;

@Data
public class InferenceParamVO {

    private String relationship;

    private InferenceNodeVO source;

    private Integer depth;

    private InferenceNodeVO target;
}
