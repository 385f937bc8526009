/*
 * Chainable bean carrying an API's name and its last update time, kept as a raw string.
 */
package com.drarenor.athena.athena_deployer_service.domain.action;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * ESP api 基本信息
 */
@Data
@Accessors(chain = true)
public class ApiInfoDTO {

    private String name;

    private String last_update_time;
}
