/*
 * Provides the history assistant chat endpoint: the request body, user, current language and trace
 * id are packed into SseEventParams and handed to SseEmitterHisChatComponent.chatAction, whose
 * return value is sent back as is. The method returns Object so that either that value or an error
 * ResponseEntity can come back. Only exceptions thrown while building the params or inside
 * chatAction itself are caught here. A BusinessException maps to HTTP 500 with its description,
 * and anything else to HTTP 500 with a fixed message.
 */
package com.drarenor.athena.ania.controller;

import com.drarenor.athena.ania.knowledge.server.dto.HisAssistantChatDto;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.service.chat.SseEmitterHisChatComponent;
import com.drarenor.athena.ania.util.BaseUseUtils;
import com.drarenor.athena.ania.util.LanguageUtils;
import com.drarenor.athena.ania.util.MdcUtil;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.exception.BusinessException;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 历史查询
 */
@RestController
@RequestMapping("/ania/history/assistant")
public class HistoryAssistantController {

    private static final Logger log = LoggerFactory.getLogger(HistoryAssistantController.class);

    @Resource
    private SseEmitterHisChatComponent sseEmitterHisChatComponent;

    /**
     * 自主查询
     */
    @PostMapping(value = "/chat",produces = MediaType.APPLICATION_JSON_VALUE)
    public Object chat(@RequestBody(required = false) HisAssistantChatDto question,
                       @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser authoredUser){

        // The body is optional, so question may be null here and is then forwarded as null.
        log.info("HistoryAssistantController.chat: {}",BaseUseUtils.toJsonString(question));
        try {
            SseEventParams sseEventParams = new SseEventParams();
            String language = LanguageUtils.processSseLanguage();
            sseEventParams.setLanguage(language);
            sseEventParams.setQuestion(question);
            sseEventParams.setUser(authoredUser);
            // Uses the PTX id or, failing that, the trace id from MdcUtil, so the params carry the
            // same id as this request's logging context.
            sseEventParams.setTraceId(MdcUtil.getPtxOrTraceId());
            return sseEmitterHisChatComponent.chatAction(sseEventParams);
        } catch(BusinessException e) {
            log.error("HistoryAssistantController.chat is BusinessException",e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(e.getDescription());
        } catch(Exception e) {
            log.error("HistoryAssistantController.chat is error",e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body("An error occurred while processing your request");
        }
    }

}
