/*
 * A Spring component that keeps GeneralFlow's behaviour unchanged and only reports its flow type
 * as WORKFLOW_INVOCATION_CREATE.
 */
package com.drarenor.athena.ania.knowledge.intentflow.scene;

import com.drarenor.athena.ania.common.enums.SseFlowToolTypeEnum;
import com.drarenor.athena.ania.knowledge.intentflow.GeneralFlow;

import org.springframework.stereotype.Component;

/**
 * 创建项目-场景调用
 */
@Component
public class CreateProjectSceneFlow extends GeneralFlow {
    @Override
    public SseFlowToolTypeEnum getFlowType() {
        return SseFlowToolTypeEnum.WORKFLOW_INVOCATION_CREATE;
    }
}
