/*
 * Describes one card column for a task: code, name, value type and an untyped language object.
 */
package com.drarenor.athena.knowledgegraph.domain.task;

import lombok.Data;

@Data
public class CardColumn {

    private String taskCode;

    private String code;

    private Object lang;

    private String name;

    private String valueType;
}
