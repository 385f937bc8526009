/*
 * Deploy reply with a numeric code, a message and an event id.
 */
package com.drarenor.athena.athena_deployer_service.http.km.dto;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * KM 部署响应
 */
@Data
@Accessors(chain = true)
public class DeployAppResDto {

    private Integer code;

    private String msg;

    private String eventId;
}
