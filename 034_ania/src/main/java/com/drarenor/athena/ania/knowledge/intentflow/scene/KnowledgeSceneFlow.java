/*
 * A Spring component that keeps GeneralFlow's behaviour unchanged and only reports its flow type
 * as TRANSACTIONAL_SCENARIO_CALL.
 */
package com.drarenor.athena.ania.knowledge.intentflow.scene;

import com.drarenor.athena.ania.common.enums.SseFlowToolTypeEnum;
import com.drarenor.athena.ania.knowledge.intentflow.GeneralFlow;

import org.springframework.stereotype.Component;

/**
 * 知识库意图-场景调用
 */
@Component
public class KnowledgeSceneFlow extends GeneralFlow {
    @Override
    public SseFlowToolTypeEnum getFlowType() {
        return SseFlowToolTypeEnum.TRANSACTIONAL_SCENARIO_CALL;
    }
}
