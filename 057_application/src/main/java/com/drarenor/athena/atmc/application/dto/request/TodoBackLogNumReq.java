/*
 * Request carrying the client type and client id for a backlog count query.
 */
package com.drarenor.athena.atmc.application.dto.request;

import lombok.Data;

/**
 * TodoBackLogNumReq
 */
@Data
public class TodoBackLogNumReq {
    private String clientType;
    private String clientId;
}
