/*
 * Action id with a list of execution parameter strings.
 */
package com.drarenor.athena.kg.report.hz.model.pushMetadata;

import java.util.List;
import lombok.Data;

@Data
public class ActionExecutionParam {

    private String actionId;

    private List<String> executionParam;
}
