/*
 * Describes one email rule: its type, description and name, a template URL, the covered activities
 * as generic maps, an email id, who receives the mail and when it is pushed.
 */
package com.drarenor.athena.atmc.email.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.Map;

/**
 * EmailRulesDTO
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EmailRulesDTO {
    private String type;
    private String description;
    private String emailName;
    private String templateUrl;
    private List<Map<String,Object>> activityList;
    private Long emailId;
    private String receiveStaff;
    private String pushTiming;
}
