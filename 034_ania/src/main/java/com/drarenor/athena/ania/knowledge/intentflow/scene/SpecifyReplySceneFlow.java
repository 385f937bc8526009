/*
 * Same as ReplySceneFlow in behaviour, except that the flow type it reports is
 * WORKFLOW_INVOCATION_SPECIFY_REPLY.
 */
package com.drarenor.athena.ania.knowledge.intentflow.scene;

import com.drarenor.athena.ania.common.enums.SseFlowToolTypeEnum;
import com.drarenor.athena.ania.knowledge.intentflow.GeneralFlow;

import org.springframework.stereotype.Component;

/**
 * 回复意图-场景调用
 */
@Component
public class SpecifyReplySceneFlow extends GeneralFlow {
    @Override
    public SseFlowToolTypeEnum getFlowType() {
        return SseFlowToolTypeEnum.WORKFLOW_INVOCATION_SPECIFY_REPLY;
    }
}
