/*
 * One deploy log entry: message text and time, both kept as strings.
 */
package com.drarenor.athena.athena_deployer_service.http.km.dto;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * KM 部署事件日志
 */
@Data
@Accessors(chain = true)
public class EventLog {

    private String msg;

    private String time;
}
