/*
 * Test HTTP endpoint that sends a fixed-text message to the performer of a stored backlog item. A
 * GET on test/send/{backlogId} loads the backlog row through backlogMapper and builds a MessageDTO
 * addressed to its performer id. It hands the message to sendMessageXhService and returns that
 * same message in an OK response wrapper.
 */
package com.drarenor.athena.atmc.proxy.xiaohui;

import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.http.restful.xiaohui.SendMessageXhService;
import com.drarenor.athena.atmc.http.restful.xiaohui.model.MessageDTO;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.BacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;

import lombok.extern.slf4j.Slf4j;

import org.apache.logging.log4j.ThreadContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RequestMapping("test")
@RestController
public class XiaohuiTestController {

    @Autowired
    private BacklogMapper backlogMapper;

    @Autowired
    private SendMessageXhService sendMessageXhService;

    @GetMapping(value = "send/{backlogId}")
    ResponseEntity<?> remind(@PathVariable Long backlogId){
        log.info("测试链路id");
        // Reads the value stored under PtxId in the log4j thread context of the current request
        // thread, so the request's link id shows in the log.
        log.info("链路id = {}", ThreadContext.get("PtxId"));
        Backlog backlog = backlogMapper.selectById(backlogId);
        MessageDTO messageDTO = MessageDTO.builder()
                .context("这是一个测试的任务")
                .targetUserId(backlog.getPerformerId())
                .build();
        sendMessageXhService.send(messageDTO);
        // The response echoes the built message, not a result from the send call.
        return ResponseEntityWrapper.wrapperOk(messageDTO);
    }
}
