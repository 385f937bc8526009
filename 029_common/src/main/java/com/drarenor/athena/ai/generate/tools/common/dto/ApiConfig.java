package com.drarenor.athena.ai.generate.tools.common.dto;

import lombok.Data;

/**
 * Where API metadata is fetched: the search endpoint and the user token sent as digi-middleware-auth-user.
 */
@Data
public class ApiConfig {
    private String url;
    private String token;
}
