/*
 * Deploy log reply: a numeric code, a list of EventLog entries and an untyped ext object kept as
 * raw JSON.
 */
package com.drarenor.athena.athena_deployer_service.http.km.dto;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * KM 部署日志，ext.status 为事件状态
 */
@Data
@Accessors(chain = true)
public class DeployLogResDto {

    private Integer code;

    private List<EventLog> data;

    private JSONObject ext;
}
