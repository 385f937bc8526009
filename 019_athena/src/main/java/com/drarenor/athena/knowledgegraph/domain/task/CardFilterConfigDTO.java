/*
 * Describes one card filter option: code, name, data type, language and an untyped
 * default-effective value.
 */
package com.drarenor.athena.knowledgegraph.domain.task;

import lombok.Data;

@Data
public class CardFilterConfigDTO {

    private Object defaultEffective;

    private String code;

    private String name;

    private String dataType;

    private Object lang;
}
