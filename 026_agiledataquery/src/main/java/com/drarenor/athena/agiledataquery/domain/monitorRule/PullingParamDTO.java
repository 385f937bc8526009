/*
 * Names a pulling parameter, with its string value and a list of PullingRuleDTO rules.
 */
package com.drarenor.athena.agiledataquery.domain.monitorRule;

import java.util.List;

import lombok.Data;

@Data
public class PullingParamDTO {
    private String pullingParamName;
    private List<PullingRuleDTO> rule;
    private String value;
}
