/*
 * Response for a proxy user who acts for an original user; the agency's begin and end dates are
 * kept as plain strings.
 */
package com.drarenor.athena.atmc.application.dto.response.eoc;

import lombok.Data;

/**
 * ProxyUserResp
 */
@Data
public class ProxyUserResp {
    private String originalUserId;
    private String userId;
    private String userName;
    private String agentBeginDate;
    private String agentEndDate;
}
