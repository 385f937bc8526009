package com.drarenor.athena.atdm.action.process;

import com.drarenor.athena.atdm.datasource.domain.SubmitAction;

import java.util.Map;

/**
 * 执行前业务处理类
 */
public interface BeforeExecutorProcessService {

    /**
     * 执行前的处理逻辑
     * @param action
     * @param params
     */
    void process(SubmitAction action,Map<String, Object> params);


}
