/*
 * Node reference made of a code and a label, both plain strings.
 */
package com.drarenor.athena.knowledgegraph.domain.inference;

import lombok.Data;

@Data
public class InferenceNodeVO {

    private String code;

    private String label;
}
