/*
 * Groups the rule entries of one rule kind under a single type string.
 */
package com.drarenor.athena.show.domain.agileDataDTO;

import java.util.List;
import lombok.Data;

@Data
public class AgileReportRuleDTO {

    /**
     * 规则类型，如 alertShow、markLine
     */
    private String type;

    private List<AgileReportRuleInfoDTO> rules;
}
