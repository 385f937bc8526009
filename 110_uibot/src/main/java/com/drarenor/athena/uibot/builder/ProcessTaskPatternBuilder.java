/*
 * Registers a task page builder whose behaviour comes entirely from PageBuilderBase; supportKey
 * names the pattern it serves.
 */
package com.drarenor.athena.uibot.builder;

import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;

import org.springframework.stereotype.Service;

/**
 * 流程任务(处理)建置器
 */
@Service("processTaskPatternBuilder")
public class ProcessTaskPatternBuilder extends PageBuilderBase<TaskPageDefine> {

    @Override
    public String supportKey() {
        return "webplatform-business-process-2.0";
    }
}
