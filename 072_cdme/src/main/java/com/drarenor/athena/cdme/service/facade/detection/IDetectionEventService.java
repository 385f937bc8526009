package com.drarenor.athena.cdme.service.facade.detection;

import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.athena.cdme.pojo.bo.DetectionAndExecuteContextBO;
import com.drarenor.athena.cdme.repository.model.MonitorRuleModel;

import java.util.List;

/**
 * 主动监控事件
 */
public interface IDetectionEventService {
    /**
     * 监控开始事件
     * @param monitorRule
     */
    void startDetection(MonitorRuleModel monitorRule);

    /**
     * 处理异常事件
     * 使用场景： 调用esp获取变更数据,调用cde算法
     *
     * 针对自定义算法，异常事件只会记录预处理时的异常，因为异常的时候调用message没有数据。
     * @param monitorRule 监控规则
     * @param dwRuntimeException 异常
     */
    void preHandleException(MonitorRuleModel monitorRule, DWRuntimeException dwRuntimeException);

    /**
     * 结束主动监控事件
     * @param messageId
     * @param monitorRule
     */
    void endDetection(String messageId, MonitorRuleModel monitorRule,List<DetectionAndExecuteContextBO> detectionAndExecuteContextBOS);

}
