/*
 * Request payload naming topic, timeout, model and method, plus a nested RhDataData body; timeout
 * is a primitive int, so it defaults to 0.
 */
package com.drarenor.athena.athena_deployer_service.http.scrumbi.dto;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class RhData {

    private String topic;

    private int timeout;

    private String model;

    private String method;

    private RhDataData data;
}
