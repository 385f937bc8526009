/*
 * One API condition made of equation, condition and content strings.
 */
package com.drarenor.athena.knowledgegraph.dto.apimgmt;

import lombok.Data;

@Data
public class ApiMgmtCondition {

    private String equation;

    private String condition;

    private String content;
}
