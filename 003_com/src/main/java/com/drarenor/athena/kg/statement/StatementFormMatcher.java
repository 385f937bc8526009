/*
 * Lombok data holder for one matcher: an operator, a parameter path, a value with its value type,
 * and a description.
 */
package com.drarenor.athena.kg.statement;

import lombok.Data;

@Data
public class StatementFormMatcher {

    private String operator;

    private String paramPath;

    private String value;

    private String valueType;

    private String description;
}
