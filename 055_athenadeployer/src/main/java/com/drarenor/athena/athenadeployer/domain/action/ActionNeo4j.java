/*
 * Flat form of an action in which the request parameters and response object are plain strings,
 * alongside a locale.
 */
package com.drarenor.athena.athenadeployer.domain.action;

import lombok.Data;

@Data
public class ActionNeo4j {
    private String actionId;
    private String request_parameters;
    private String response_object;
    private String locale;
}
