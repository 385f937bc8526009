package com.drarenor.athena.atdm.action.process;

import com.drarenor.athena.atdm.datasource.domain.ExecuteResult;

/**
 * @desc 执行后业务处理类
 */
public interface AfterExecutorProcessService {

    /**
     * NIFI 返回结果后的处理逻辑
     * @param executeResult
     */
    void process(ExecuteResult executeResult);


}
