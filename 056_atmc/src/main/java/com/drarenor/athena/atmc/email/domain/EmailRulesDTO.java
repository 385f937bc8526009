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
    private String templateUrl;
    private List<Map<String,Object>> activityList;
    private String emailId;
    private String receiveStaff;
}
