/*
 * Contract for sending monitor result log entries, either as a list or as a single
 * BaseMonitorResultLogReq, each call returning a ResultDto with no payload.
 */
package com.drarenor.athena.cdme.service.client;

import com.drarenor.athena.cdme.pojo.dto.ResultDto;
import com.drarenor.athena.cdme.service.client.request.BaseMonitorResultLogReq;

import java.util.List;

public interface IMonitorResultLogClient {
    /**
     * 监控结果日志
     */
    ResultDto<Void> logMonitorResult(List<BaseMonitorResultLogReq> logMonitorResultReqList);

    /**
     * 监控结果日志
     */
    ResultDto<Void> logMonitorResult(BaseMonitorResultLogReq logMonitorResultReq);

}
