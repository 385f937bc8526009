/*
 * Handles three families of POST URLs in one method. The request path decides which record
 * subclass the raw body is parsed into, and the {operation} segment decides which service call
 * runs. The user taken from the request attribute is optional and may reach the service as null.
 * Every handled operation's result is wrapped by ResponseEntityWrapper.wrapperOk.
 */
package com.drarenor.athena.agiledataecho.controller;

import com.drarenor.athena.agiledataecho.mongodb.domain.EchoAIBoard;
import com.drarenor.athena.agiledataecho.mongodb.domain.EchoAgileDataFile;
import com.drarenor.athena.agiledataecho.mongodb.domain.EchoAgileDataRecord;
import com.drarenor.athena.agiledataecho.mongodb.domain.EchoAutoDataReport;
import com.drarenor.athena.agiledataecho.service.EchoAgileDataRecordService;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * adt 存取的 PPT文件(/api/ai/v1/file)、对话看板(aiBoard)、分析师报告(autoData)：
 * add/save 新增，get 按 messageId 读取，update 更新，delete 删除
 */
@RestController
public class EchoAgileDataRecordController {

    @Autowired
    private EchoAgileDataRecordService echoAgileDataRecordService;

    @Autowired
    private ObjectMapper objectMapper;

    @PostMapping({"/api/ai/v1/file/{operation}AgileDataFile", "/api/ai/agile/echo/aiBoard/{operation}Board", "/api/ai/agile/echo/autoData/{operation}Report"})
    public ResponseEntity<?> record(HttpServletRequest request, @PathVariable String operation, @RequestBody String body,
                                    @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser authoredUser) throws JsonProcessingException {
        String uri = request.getRequestURI();
        // The path is tested for "/file/" first, then for "/aiBoard/"; anything else falls to
        // EchoAutoDataReport, and among the mapped paths only the autoData one gets there. For
        // example, /api/ai/agile/echo/aiBoard/getBoard yields EchoAIBoard.
        Class<? extends EchoAgileDataRecord> type = uri.contains("/file/") ? EchoAgileDataFile.class
                : uri.contains("/aiBoard/") ? EchoAIBoard.class : EchoAutoDataReport.class;
        // Parsing happens before the operation is checked, so malformed JSON fails with
        // JsonProcessingException even for an unknown operation. get and delete then use only
        // messageId from the parsed record.
        EchoAgileDataRecord record = objectMapper.readValue(body, type);
        // operation is the text before the suffix, so saveReport gives "save". add and save share
        // one branch, and anything else, such as listBoard, returns 404 with an empty body.
        switch (operation) {
            case "add":
            case "save":
                return ResponseEntityWrapper.wrapperOk(echoAgileDataRecordService.add(record, authoredUser));
            case "get":
                return ResponseEntityWrapper.wrapperOk(echoAgileDataRecordService.get(record.getMessageId(), type, authoredUser));
            case "update":
                return ResponseEntityWrapper.wrapperOk(echoAgileDataRecordService.update(record, authoredUser));
            case "delete":
                return ResponseEntityWrapper.wrapperOk(echoAgileDataRecordService.delete(record.getMessageId(), type, authoredUser));
            default:
                return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }
    }
}
