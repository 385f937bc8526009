/*
 * Describes one card order option: code, name, language and an untyped default value.
 */
package com.drarenor.athena.knowledgegraph.domain.task;

import lombok.Data;

@Data
public class CardOrderConfigDTO {

    private Object defaultEffective;

    private String code;

    private String name;

    private Object lang;
}
