/*
 * Exposes the assistant message HTTP endpoints under /ania/assistant/message, each handing its
 * request body to one injected service and wrapping the outcome in a ResultBean. Read endpoints go
 * to ConversationMessageService, search endpoints to ConversationMessageSearchService, feedback to
 * ConversationFeedBackService and read-marking to ConversationService. Handlers that need the
 * caller take an AuthoredUser from a request attribute placed there before the controller runs;
 * because that attribute is optional, the user may be null and is passed on as is. No state is
 * kept between calls beyond the injected service beans.
 */
package com.drarenor.athena.ania.controller.conversation;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.ania.common.ResultBean;
import com.drarenor.athena.ania.dto.ConversationReceiveDto;
import com.drarenor.athena.ania.dto.conversation.ChatMessageQueryDto;
import com.drarenor.athena.ania.dto.conversation.ConversationEventDto;
import com.drarenor.athena.ania.dto.conversation.ConversationMsgListVo;
import com.drarenor.athena.ania.dto.conversation.ConversationMsgQueryDto;
import com.drarenor.athena.ania.dto.conversation.ConversationReadDto;
import com.drarenor.athena.ania.dto.conversation.ConversationSearchDto;
import com.drarenor.athena.ania.dto.conversation.MessageQueryDto;
import com.drarenor.athena.ania.dto.conversation.MessageSearchLatelyDto;
import com.drarenor.athena.ania.mongo.domain.ConversationMessage;
import com.drarenor.athena.ania.service.conversation.ConversationFeedBackService;
import com.drarenor.athena.ania.service.conversation.ConversationMessageService;
import com.drarenor.athena.ania.service.conversation.ConversationService;
import com.drarenor.athena.ania.service.message.ConversationMessageSearchService;
import com.drarenor.athena.ania.vo.ChatMessageListVo;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/ania/assistant/message")
public class ConversationMessageController {

    private static final Logger log = LoggerFactory.getLogger(ConversationMessageController.class);

    @Resource
    private ConversationService conversationService;

    @Resource
    private ConversationFeedBackService conversationFeedBackService;

    @Resource
    private ConversationMessageSearchService conversationMessageSearchService;

    @Resource
    private ConversationMessageService conversationMessageService;

    @PostMapping({"/list"})
    @ApiOperation("获取对话消息(提供给外部使用)")
    @ApiImplicitParams(value = {@ApiImplicitParam(name = "authToken", value = "authToken", required = true, paramType = "Header", dataType = "String")})
    public ResultBean<ConversationMsgListVo> list(@Validated @RequestBody ConversationMsgQueryDto queryDto) {
        return ResultBean.success(this.conversationMessageService.list(queryDto));
    }

    /**
     * The body is optional, so both messageQuery and authoredUser may be null here and are
     * forwarded unchanged; unlike getByMessageIds, the ResultBean built by the service is returned
     * directly rather than wrapped again.
     */
    @PostMapping({"/scroll"})
    @ApiOperation("获取对话消息")
    @ApiImplicitParams(value = {@ApiImplicitParam(name = "authToken", value = "authToken", required = true, paramType = "Header", dataType = "String")})
    public ResultBean<ChatMessageListVo> scroll(@RequestBody(required = false) ChatMessageQueryDto messageQuery,
            @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser authoredUser) {
        // The start and end log lines bracket the service call, so if queryMessage throws, only
        // the start line with the serialized request appears.
        log.info("ConversationMessageController.scroll.start: {}", JSON.toJSONString(messageQuery));
        ResultBean<ChatMessageListVo> result = this.conversationMessageService.queryMessage(messageQuery, authoredUser);
        log.info("ConversationMessageController.scroll.end");
        return result;
    }

    /**
     * Calls queryMessage with a MessageQueryDto, which selects a different overload than scroll's
     * ChatMessageQueryDto; here the overload's value is wrapped in a success ResultBean by the
     * controller.
     */
    @PostMapping({"/getByMessageIds"})
    @ApiOperation("批量获取对话消息")
    @ApiImplicitParams(value = {@ApiImplicitParam(name = "authToken", value = "authToken", required = true, paramType = "Header", dataType = "String")})
    public ResultBean<ChatMessageListVo> getByMessageIds(@RequestBody(required = false) MessageQueryDto messageQuery,
            @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser authoredUser) {
        return ResultBean.success(this.conversationMessageService.queryMessage(messageQuery, authoredUser));
    }

    @PostMapping({"/assess"})
    @ApiOperation("对话回复消息评价")
    @ApiImplicitParams(value = {@ApiImplicitParam(name = "authToken", value = "authToken", required = true, paramType = "Header", dataType = "String")})
    public ResultBean assess() {
        return ResultBean.success();
    }

    @PostMapping({"/notice"})
    @ApiOperation("通知消息")
    @ApiImplicitParams(value = {@ApiImplicitParam(name = "authToken", value = "authToken", required = true, paramType = "Header", dataType = "String")})
    public ResultBean notice() {
        return ResultBean.success();
    }

    /**
     * Forwards the validated like or dislike event to the feedback service and answers with an
     * empty success; if report throws, the exception propagates and no success is returned.
     */
    @PostMapping({"/report"})
    @ApiOperation("点赞/点踩/取消点赞/取消点踩")
    @ApiImplicitParams(value = {@ApiImplicitParam(name = "authToken", value = "authToken", required = true, paramType = "Header", dataType = "String")})
    public ResultBean report(@Validated @RequestBody ConversationEventDto dto) {
        this.conversationFeedBackService.report(dto);
        return ResultBean.success();
    }

    /**
     * The request body is logged as JSON before the service turns it into a ConversationMessage;
     * that message is sent back through success with 0 passed as its first argument.
     */
    @PostMapping({"/send"})
    @ApiOperation("推送对话消息")
    @ApiImplicitParams(value = {@ApiImplicitParam(name = "authToken", value = "authToken", required = true, paramType = "Header", dataType = "String")})
    public ResultBean<ConversationMessage> add(@Validated @RequestBody ConversationReceiveDto dto) {
        log.info("ConversationMessageController.add.start: {}", JSON.toJSONString(dto));
        ConversationMessage message = this.conversationMessageService.conversationReceive(dto);
        log.info("ConversationMessageController.add.end");
        return ResultBean.success(0, message);
    }

    @PostMapping({"/search"})
    @ApiOperation("推送消息模糊查询")
    @ApiImplicitParams(value = {@ApiImplicitParam(name = "authToken", value = "authToken", required = true, paramType = "Header", dataType = "String")})
    public ResultBean messageSearch(@RequestBody ConversationSearchDto dto) {
        return ResultBean.success(this.conversationMessageSearchService.search(dto));
    }

    /**
     * Uses ResultBean.successful rather than success to wrap the Boolean the service returns; the
     * user may be null since its request attribute is optional.
     */
    @PostMapping({"/read"})
    @ApiOperation("已读消息")
    @ApiImplicitParams(value = {@ApiImplicitParam(name = "authToken", value = "authToken", required = true, paramType = "Header", dataType = "String")})
    public ResultBean<Boolean> read(@Validated @RequestBody ConversationReadDto dto,
            @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser authoredUser) {
        return ResultBean.successful(this.conversationService.read(dto, authoredUser));
    }

    /**
     * Shares its operation label with /search but calls latelySearchMessage, and like /search its
     * body is not validated.
     */
    @PostMapping({"/search/lately"})
    @ApiOperation("推送消息模糊查询")
    @ApiImplicitParams(value = {@ApiImplicitParam(name = "authToken", value = "authToken", required = true, paramType = "Header", dataType = "String")})
    public ResultBean latelySearchMessage(@RequestBody MessageSearchLatelyDto dto) {
        return ResultBean.success(this.conversationMessageSearchService.latelySearchMessage(dto));
    }

}
