/*
 * Graph entity for inference results: a Long id, text code, name, label and value, and a raw
 * language map.
 */
package com.drarenor.athena.knowledgegraph.domain.inference;

import java.util.Map;
import lombok.Data;

@Data
public class InferenceEntity {

    private String code;

    private Long id;

    private String name;

    private String label;

    private Map language;

    private String value;
}
