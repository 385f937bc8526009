package com.drarenor.athena.sccommon.service.template;

import com.uber.cadence.client.WorkflowClient;

import java.util.Map;

/**
 * template服务通用的业务逻辑
 */
public interface ITemplateInstanceCommomService {
    // 判断指定工作流在指定实例和参数下，是否处于运行状态
    boolean isExistsRunning(String type, String instance, Map<String,Object> input, WorkflowClient client);
    // 判断指定工作流在指定实例和参数下，是否处于运行状态
    boolean isExistsRunning(String type, String instance, String input, WorkflowClient client);
}
