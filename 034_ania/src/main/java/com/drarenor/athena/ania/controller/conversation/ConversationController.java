/*
 * Serves a user's conversation history and agent chat over HTTP. The history endpoints list,
 * fetch, delete, rename and start new sections through ConversationService, and the detail
 * endpoint also merges assistant data from FusionAssistantService into the conversation it
 * returns. The two chat endpoints build SseEventParams for the published assistant and return the
 * event stream from AgentCallbackComponent.topicChatAction, or a 500 text response if that call
 * throws. Stopping a chat publishes an emitter id on the Redis channel ANIA_AGENT_SSE_STOP:
 * /chat/stop takes the id directly, while /break looks it up under ANIA:ASSISTANT:CHAT: plus the
 * conversation id.
 */
package com.drarenor.athena.ania.controller.conversation;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.ania.agent.client.AgentCallbackComponent;
import com.drarenor.athena.ania.agent.server.AgentSSeComponent;
import com.drarenor.athena.ania.common.DialogueModeEnum;
import com.drarenor.athena.ania.common.ResultBean;
import com.drarenor.athena.ania.common.enums.AssistantType;
import com.drarenor.athena.ania.common.enums.ConversationTypeEnum;
import com.drarenor.athena.ania.dto.conversation.AgentQuestionDto;
import com.drarenor.athena.ania.dto.conversation.ConversationBreakDto;
import com.drarenor.athena.ania.dto.conversation.ConversationDeleteDto;
import com.drarenor.athena.ania.dto.conversation.ConversationInfoQueryDto;
import com.drarenor.athena.ania.dto.conversation.ConversationInfoVo;
import com.drarenor.athena.ania.dto.conversation.ConversationListVo;
import com.drarenor.athena.ania.dto.conversation.ConversationQueryDto;
import com.drarenor.athena.ania.dto.conversation.ConversationUpdateDto;
import com.drarenor.athena.ania.dto.conversation.ConversationVo;
import com.drarenor.athena.ania.dto.conversation.NewSessionDto;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantInfoDto;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantVo;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.service.assistant.FusionAssistantService;
import com.drarenor.athena.ania.service.conversation.ConversationService;
import com.drarenor.athena.ania.util.RedisUtils;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.exception.BusinessException;

import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 对话机器人
 *
 */
@RestController
@RequestMapping("/ania/assistant/conversation")
public class ConversationController {

    private static final Logger log = LoggerFactory.getLogger(ConversationController.class);

    @Resource
    private ConversationService conversationService;

    @Resource
    private FusionAssistantService fusionAssistantService;

    /**
     * Builds the streamed reply for both /chat (short dialogue) and /chat/long (long dialogue);
     * the boolean passed to topicChatAction is the only difference between them.
     */
    @Resource
    private AgentCallbackComponent agentCallbackComponent;

    @Resource
    private AgentSSeComponent agentSSeComponent;


    /**
     * 全量历史对话
     *
     * @param queryDto
     * @return
     */
    @PostMapping("/list")
    @ApiOperation(value = "获取全量历史对话")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "authToken", value = "authToken", required = true, dataType = "String", paramType = "Header")
    })
    public ResultBean<ConversationListVo> getConversationList(@RequestBody ConversationQueryDto queryDto) {
        log.info("ConversationController.getConversationList.start: {}", JSON.toJSONString(queryDto));
        ConversationListVo result = conversationService.getConversations(queryDto);
        log.info("ConversationController.getConversationList.end");
        return ResultBean.success(0, result);
    }

    /**
     * 获取历史对话详情
     *
     * @param param
     * @param authoredUser
     * @return
     */
    @PostMapping("/info")
    @ApiOperation(value = "获取历史对话详情")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "authToken", value = "authToken", required = true, dataType = "String", paramType = "Header")
    })
    public ResultBean<ConversationInfoVo> getConversationInfo(@RequestBody ConversationInfoQueryDto param,
                                                              @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser authoredUser) {
        // The user attribute is optional at binding time, but the non-embedded branches pass it on
        // or call getUserId on it, so those paths expect an authenticated user.
        log.info("ConversationController.getConversationInfo.start: {}", JSON.toJSONString(param));

        // The request is rejected only when both ids are blank, so either one is enough. For
        // example, an empty conversationId with agentId "a1" goes on to the agentId branch.
        if (StringUtils.isBlank(param.getConversationId()) && StringUtils.isBlank(param.getAgentId())) {
            return ResultBean.fail("illegal parameter");
        }

        // This stays null for embedded assistants and for non-long-dialogue assistants looked up
        // by agentId, so the response's conversation field can be null on success.
        ConversationVo conversationVo = null;
        FusionAssistantVo fusionAssistantVo;

        Integer agentType = param.getAgentType();
        //内嵌助理情况下，直接根据助理Id查询，不生成会话和新建助理
        if (Objects.equals(AssistantType.EMBEDDED_ASSISTANT.getType(), agentType)) {
            // The embedded lookup sends no version and ignores any conversationId in the request.
            FusionAssistantInfoDto dto = new FusionAssistantInfoDto();
            dto.setAssistantType(agentType);
            dto.setAssistantId(param.getAgentId());
            fusionAssistantVo = fusionAssistantService.assistantInfo(dto);
        } else {
            //根据会话id、助理id先查询助理
            if (StringUtils.isNotBlank(param.getConversationId())) {
                // Lookup is keyed by conversation id and the caller's user id. A conversation not
                // found for this user fails the request before any assistant lookup.
                conversationVo = conversationService.getConversationInfo(param.getConversationId(), authoredUser.getUserId());
                if (Objects.isNull(conversationVo)) {
                    return ResultBean.fail("Conversation No Exist");
                }
                FusionAssistantInfoDto dto = new FusionAssistantInfoDto();
                // Assistant type and id come from the stored conversation, not the request, and
                // only the version comes from the request.
                dto.setAssistantType(conversationVo.getAgentType());
                dto.setVersion(param.getVersion());
                dto.setAssistantId(conversationVo.getAgentId());
                fusionAssistantVo = fusionAssistantService.assistantInfo(dto);
            } else {
                //根据助理id查询助理，对于长对话动态返回会话id
                FusionAssistantInfoDto dto = new FusionAssistantInfoDto();
                dto.setAssistantType(agentType);
                dto.setVersion(param.getVersion());
                dto.setAssistantId(param.getAgentId());
                // The result may be null, which is why the long-dialogue check tests for null
                // before reading the dialogue mode.
                fusionAssistantVo = fusionAssistantService.assistantInfo(dto);
                //长对话的处理
                if (Objects.nonNull(fusionAssistantVo) && Objects.equals(DialogueModeEnum.longDialogueMode, fusionAssistantVo.getDialogueModeEnum())) {
                    // For a long-dialogue assistant, the caller gets the conversation that the
                    // service creates or finds for this assistant and user, so the client receives
                    // a conversation id without sending one.
                    conversationVo = conversationService.createOrQueryLongDialogueConversationInfo(fusionAssistantVo, authoredUser);
                }
            }
            // Display fields are copied only when both lookups produced a value. If the assistant
            // lookup returned null, the conversation is returned without version, icon or client
            // type.
            if (Objects.nonNull(fusionAssistantVo) && Objects.nonNull(conversationVo)) {
                conversationVo.setVersion(fusionAssistantVo.getVersion());
                conversationVo.setIconUrl(fusionAssistantVo.getIconUrl());
                conversationVo.setClientType(fusionAssistantVo.getClientType());
                // For long conversations the title is replaced by the assistant name, and the
                // assistant is marked as owning this conversation id, so both halves of the
                // response point to the same conversation.
                if (Objects.equals(ConversationTypeEnum.LONG.getType(), conversationVo.getConversationType())) {
                    //长对话名称为助理名称
                    conversationVo.setTitle(fusionAssistantVo.getAssistantName());
                    fusionAssistantVo.setHasConversation(true);
                    fusionAssistantVo.setConversationId(conversationVo.getConversationId());
                }
            }
        }
        //返回前端
        ConversationInfoVo conversationInfoVo = new ConversationInfoVo();
        // agentInfo can be null here when the assistant lookup found nothing; the response is
        // still a success.
        conversationInfoVo.setAgentInfo(fusionAssistantVo);
        conversationInfoVo.setConversation(conversationVo);

        log.info("ConversationController.getConversationInfo.end");
        return ResultBean.success(0, conversationInfoVo);
    }

    /**
     * 获取智能体最新的历史对话
     *
     * @param agentId
     * @return
     */
    @PostMapping("/agent/latest")
    @ApiOperation(value = "获取智能体最新历史对话")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "authToken", value = "authToken", required = true, dataType = "String", paramType = "Header")
    })
    public ResultBean<ConversationVo> getAgentLatestConversationInfo(@RequestBody String agentId) {
        // No user is passed from the controller, so any filtering by user has to happen inside the
        // service.
        ConversationVo conversationVo = conversationService.getAgentLatestConversationInfo(agentId);
        // A null result is still returned as success, with an empty payload.
        return ResultBean.success(conversationVo);
    }

    /**
     * 删除历史对话
     *
     * @param request
     * @return
     */
    @PostMapping("/delete")
    @ApiOperation(value = "删除历史对话")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "authToken", value = "authToken", required = true, dataType = "String", paramType = "Header")
    })
    public ResultBean deleteConversation(@RequestBody ConversationDeleteDto request) {
        List<String> conversationIds = request.getConversationIds();
        // The current user comes from AppAuthContextHolder here, not from the request attribute
        // used by /info and the chat endpoints.
        conversationService.deleteConversation(conversationIds, AppAuthContextHolder.getContext().getAuthoredUser());
        return ResultBean.success();
    }

    /**
     * 更新对话Topic
     *
     * @param request
     * @return
     */
    @PostMapping("/updateTopic")
    @ApiOperation(value = "更新对话Topic")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "authToken", value = "authToken", required = true, dataType = "String", paramType = "Header")
    })
    public ResultBean updateTopic(@RequestBody ConversationUpdateDto request) {
        // The conversation id, the current user's id and the new topic are passed together, so the
        // rename is tied to the caller.
        conversationService.updateConversationTopic(request.getConversationId(),
                AppAuthContextHolder.getContext().getAuthoredUser().getUserId(),
                request.getNewTopic());
        return ResultBean.success();
    }

    /**
     * 开启新会话
     *
     * @param request
     * @return
     */
    @PostMapping("/newsession")
    @ApiOperation(value = "开启新会话")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "authToken", value = "authToken", required = true, dataType = "String", paramType = "Header")
    })
    public ResultBean newSession(@RequestBody NewSessionDto request) {
        // Only the conversation id is read from the request. The new section id the service
        // returns becomes the response payload.
        String newSectionId = conversationService.newSection(request.getConversationId());
        return ResultBean.success(newSectionId);
    }

    /**
     * 智能体短对话
     *
     * @param question
     * @param authoredUser
     * @return
     */
    @PostMapping(value = "/chat", produces = MediaType.TEXT_EVENT_STREAM_VALUE)
    @ApiOperation(value = "智能体Topic对话")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "authToken", value = "authToken", required = true, dataType = "String", paramType = "Header")
    })
    public Object chat(@RequestBody AgentQuestionDto question,
                       @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser authoredUser) {
        log.info("ConversationController.chat: {}", JSON.toJSONString(question));
        // Only exceptions thrown while topicChatAction runs are turned into error responses; the
        // method returns Object so it can give back either the stream or a ResponseEntity.
        try {
            SseEventParams sseEventParams = new SseEventParams(); //注意，这里对话只会走发布版
            // Only the assistantChat part of the question is forwarded. The user and the
            // published-assistant type are set here.
            sseEventParams.setAgentChatInfo(question.getAssistantChat());
            sseEventParams.setUser(authoredUser);
            sseEventParams.setAssistantType(AssistantType.PUBLISH_ASSISTANT.getType());
            // true selects the short-dialogue path; longChat passes false to the same method.
            return agentCallbackComponent.topicChatAction(sseEventParams, true);
        } catch (BusinessException bex) {
            log.error("ConversationController.chat is BusinessException", bex);
            return ResponseEntity
                    .status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .contentType(MediaType.TEXT_PLAIN)
                    .body(bex.getDescription());
        } catch (Exception e) {
            log.error("ConversationController.chat is error", e);
            return ResponseEntity
                    .status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .contentType(MediaType.TEXT_PLAIN)
                    .body("An error occurred while processing your request");
        }
    }

    /**
     * 智能体长对话
     *
     * @param question
     * @param authoredUser
     * @return
     */
    @PostMapping(value = "/chat/long", produces = MediaType.TEXT_EVENT_STREAM_VALUE)
    @ApiOperation(value = "智能体长对话")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "authToken", value = "authToken", required = true, dataType = "String", paramType = "Header")
    })
    public Object longChat(@RequestBody AgentQuestionDto question,
                           @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser authoredUser) {
        try {
            log.info("ConversationController.longChat: {}", JSON.toJSONString(question));
            SseEventParams sseEventParams = new SseEventParams(); //注意，这里对话只会走发布版
            // Builds the same parameters as /chat; the only change in this call is the false flag
            // passed below.
            sseEventParams.setAgentChatInfo(question.getAssistantChat());
            sseEventParams.setUser(authoredUser);
            sseEventParams.setAssistantType(AssistantType.PUBLISH_ASSISTANT.getType());
            return agentCallbackComponent.topicChatAction(sseEventParams, false);
        } catch (BusinessException bex) {
            log.error("ConversationController.chat is BusinessException", bex);
            // Unlike /chat, no content type is set on these error responses.
            return ResponseEntity
                    .status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(bex.getDescription());
        } catch (Exception e) {
            log.error("ConversationController.chat is error", e);
            return ResponseEntity
                    .status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body("An error occurred while processing your request");
        }
    }

    @GetMapping("/chat/stop")
    @ApiOperation(value = "终止智能体对话")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "authToken", value = "authToken", required = true, dataType = "String", paramType = "Header")
    })
    public ResultBean stopChat(@RequestParam String sseEmitterId) {
        log.info("ConversationController.stopChat sseEmitterId:{}", sseEmitterId);
        // The stop is broadcast on a Redis channel rather than applied here, so any instance
        // holding that emitter can end it. The method returns success whether or not an emitter
        // matched.
        RedisUtils.convertAndSend("ANIA_AGENT_SSE_STOP", sseEmitterId);
        return ResultBean.success();
    }


    @PostMapping("/break")
    @ApiImplicitParams({
            // This endpoint documents a header named token, while the other endpoints use
            // authToken.
            @ApiImplicitParam(name = "token", value = "token", required = true, dataType = "String", paramType = "Header")
    })
    public ResultBean<String> sseDisconnect(@RequestBody @Validated ConversationBreakDto conversationBreak) {
        // The emitter id is read from a Redis entry keyed by conversation id, so a caller only
        // needs the conversation id to end its stream.
        String sseEmitterId = RedisUtils.getCacheStrData("ANIA:ASSISTANT:CHAT:" + conversationBreak.getConversationId());
        // When no id is cached, nothing is published and the call still reports success.
        if (StringUtils.isNotBlank(sseEmitterId)) {
            RedisUtils.convertAndSend("ANIA_AGENT_SSE_STOP", sseEmitterId);
        }
        return ResultBean.success();
    }


    @PostMapping("/latest/messagelist")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "token", value = "token", required = true, dataType = "String", paramType = "Header")
    })
    public ResultBean<String> latestMessagelist(@RequestBody ConversationBreakDto conversationBreak) {
        return ResultBean.success();
    }
}
