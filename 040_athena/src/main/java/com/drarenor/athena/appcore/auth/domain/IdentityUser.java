/*
 * Agent identity that TokenVerifyService.queryIdentityUser parses from a token.
 */
package com.drarenor.athena.appcore.auth.domain;

import lombok.Data;

@Data
public class IdentityUser {

    private String agentUserId;

    private String agentUserName;
}
