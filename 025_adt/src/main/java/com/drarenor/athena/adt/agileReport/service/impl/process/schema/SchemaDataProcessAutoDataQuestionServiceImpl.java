/*
 * Asks ChatBI to confirm the intent of an analyst question and unwraps the recognition result from
 * its reply.
 */
package com.drarenor.athena.adt.agileReport.service.impl.process.schema;

import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.domain.chatbi.ChatbiService;
import com.drarenor.athena.adt.domain.dto.schema.AutoDataQuestionResDTO;

import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 分析师问答: 由 ChatBI 确认提问意图
 */
@Service
@Slf4j
public class SchemaDataProcessAutoDataQuestionServiceImpl {

    @Autowired
    private ChatbiService chatbiService;

    /**
     * 意图识别结果, 识别失败为 null
     */
    public AutoDataQuestionResDTO.AutoDataQuestion.RecognitionResult processAutoData(AthenaMessageEvent event, Map<String, Object> req) {
        AutoDataQuestionResDTO res = chatbiService.getIntentionConfirm(event, req);
        // A null reply or null data counts as no recognition: it is logged with the question and
        // gives null. Data present without a recognition result also gives null, but without the
        // log line.
        if (Objects.isNull(res) || Objects.isNull(res.getData())) {
            log.info("auto data question has no recognition result, question: {}", event.getQuestion());
            return null;
        }
        return res.getData().getRecognitionResult();
    }
}
