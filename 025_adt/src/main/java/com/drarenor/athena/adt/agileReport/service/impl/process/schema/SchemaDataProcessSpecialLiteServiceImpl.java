/*
 * Serves the lite generative-report flow. Uploaded data is forwarded to ChatBI to produce a
 * report, and a custom message is sent to the calling user through semcService.
 */
package com.drarenor.athena.adt.agileReport.service.impl.process.schema;

import com.drarenor.athena.adt.agileReport.controller.dto.AgileDataSendNanaReqDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.AgileDataSpecialUploadReqDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.SchemaPushReportResDTO;
import com.drarenor.athena.adt.domain.chatbi.ChatbiService;
import com.drarenor.athena.adt.agileReport.event.domain.SendMessageDTO;
import com.drarenor.athena.adt.domain.semc.SemcService;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 生成式场景 lite: 上传的数据交给 ChatBI 生成报告, 消息发给娜娜
 */
@Service
public class SchemaDataProcessSpecialLiteServiceImpl {

    @Autowired
    private ChatbiService chatbiService;

    @Autowired
    private SemcService semcService;

    public SchemaPushReportResDTO liteUploadProcessMessage(AgileDataSpecialUploadReqDTO req, AuthoredUser user) {
        // Pass-through: the result is whatever ChatBI returns for the user and request.
        return chatbiService.schemaPushReport(user, req);
    }

    public void sendNanaMessage(AgileDataSendNanaReqDTO req, AuthoredUser user) {
        SendMessageDTO sendMessageDTO = new SendMessageDTO();
        // The message type is always CUSTOM with skill type 1; only the body comes from the
        // request, and the recipient is the calling user.
        sendMessageDTO.setMsgType("CUSTOM");
        sendMessageDTO.setSkillType("1");
        sendMessageDTO.setUserId(user.getUserId());
        sendMessageDTO.setMsgBody(req.getMsgBody());
        // The caller's token and tenant are sent along with the message.
        semcService.sendMessage(sendMessageDTO, user.getToken(), user.getTenantId());
    }
}
