/*
 * An operand of a solution step: content, content type, data type and source.
 */
package com.drarenor.athena.executionengine.model.input.SolutinStep;

import lombok.Data;

@Data
public class BaseObject {
    private String content;
    private String contentType;
    private String dataType;
    private String source;
}
