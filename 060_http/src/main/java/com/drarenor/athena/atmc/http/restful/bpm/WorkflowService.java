package com.drarenor.athena.atmc.http.restful.bpm;

import java.util.Map;

/**
 * 流程
 * */
public interface WorkflowService {

    /**
     * 根据流程ID查询流程实例
     * */
    public Map<String, Object> getWorkflowProcess(String accessToken,String processId);

}
