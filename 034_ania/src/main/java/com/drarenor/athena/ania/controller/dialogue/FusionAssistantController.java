/*
 * Serves the fusion assistant endpoints under /ania/fusion/assistant: publishing an event, listing
 * assistants, fetching one assistant's details, and adding, listing and deleting its common
 * questions. Each handler delegates to one of the injected services. The detail handler also asks
 * ConversationService for the latest conversation when the assistant uses long dialogue mode, and
 * copies that conversation's ID into the response. The list handler reads its two inputs straight
 * from the query string instead of binding them.
 */
package com.drarenor.athena.ania.controller.dialogue;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.ania.common.DialogueModeEnum;
import com.drarenor.athena.ania.common.ResultBean;
import com.drarenor.athena.ania.dto.assistant.FusionAssistantQuestionVo;
import com.drarenor.athena.ania.dto.conversation.ConversationVo;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantInfoDto;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantPublishDto;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantQuestionAddDto;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantQuestionDeleteDto;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantQuestionQueryDto;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantVo;
import com.drarenor.athena.ania.service.assistant.FusionAssistantQuestionService;
import com.drarenor.athena.ania.service.assistant.FusionAssistantService;
import com.drarenor.athena.ania.service.assistant.FusionEventService;
import com.drarenor.athena.ania.service.conversation.ConversationService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(value = "assistant")
@RequestMapping("/ania/fusion/assistant")
public class FusionAssistantController {

    private static final Logger log = LoggerFactory.getLogger(FusionAssistantController.class);

    @Autowired
    private FusionEventService fusionEventService;
    @Autowired
    private FusionAssistantService fusionAssistantService;

    @Autowired
    private FusionAssistantQuestionService fusionAssistantQuestionService;

    @Resource
    private ConversationService conversationService;

    /**
     * Validates the publish DTO, passes it to the event service and answers with an empty success;
     * nothing from the event call is returned.
     */
    @PostMapping("/publishEvent")
    @ApiOperation("发布事件")
    private ResultBean publishEvent(@Validated @RequestBody FusionAssistantPublishDto dto){
        fusionEventService.event(dto);
        return ResultBean.success();
    }

    /**
     * Takes the raw servlet request so that both query parameters can be read by hand; a missing
     * clientType is passed on as null.
     */
    @GetMapping("/list")
    @ApiOperation("融合助理列表")
    private ResultBean assistantList(HttpServletRequest request){
        String clientType = request.getParameter("clientType");
        // Boolean.parseBoolean yields true only for "true" in any letter case, so a missing or
        // other value of simple becomes false, e.g. simple=yes gives false.
        Boolean simple = Boolean.parseBoolean(request.getParameter("simple"));
        log.info("FusionAssistantController.assistantList.start: clientType : {}, simple: {}",clientType,simple);
        List<FusionAssistantVo> fusionAssistantVos = fusionAssistantService.assistantList(clientType,simple);
        // Logs only the number of assistants, not their contents.
        log.info("FusionAssistantController.assistantList.end: {}", fusionAssistantVos.size());
        return ResultBean.success(fusionAssistantVos);
    }

    @GetMapping("/info")
    @ApiOperation("融合助理详情")
    private ResultBean assistantInfo(FusionAssistantInfoDto dto){
        FusionAssistantVo fusionAssistant = fusionAssistantService.assistantInfo(dto);
        //判断是否有权限
        if(Objects.isNull(fusionAssistant)){
            //没有权限或者数据不存在
            return ResultBean.fail("FusionAssistant Is No Permission OR No Exist");
        }
        // Calling equals on the enum constant means a null dialogue mode simply skips the
        // conversation lookup instead of throwing.
        if(DialogueModeEnum.longDialogueMode.equals(fusionAssistant.getDialogueModeEnum())){
            //长对话记忆形式，判断有无对话，如果有则返回最近的对话ID
            ConversationVo conversationVo = conversationService.getAgentLatestConversationInfo(fusionAssistant.getAssistantId());
            // When no conversation is found, hasConversation and conversationId keep whatever
            // values the service gave the VO.
            if(Objects.nonNull(conversationVo)){
                fusionAssistant.setHasConversation(true);
                fusionAssistant.setConversationId(conversationVo.getConversationId());
            }
        }
        return ResultBean.success(fusionAssistant);
    }

    /**
     * Adds a common question from the validated DTO and returns an empty success.
     */
    @PostMapping("/question/add")
    @ApiOperation("常用问题添加")
    private ResultBean add(@Validated @RequestBody FusionAssistantQuestionAddDto dto){
        fusionAssistantQuestionService.add(dto);
        return ResultBean.success();
    }

    /**
     * Looks up the common questions for the assistant named in the DTO, logging the request JSON
     * and the count of results.
     */
    @PostMapping("/question/list")
    @ApiOperation("常用问题查询")
    private ResultBean questionList(@Validated @RequestBody FusionAssistantQuestionQueryDto dto){
        log.info("FusionAssistantController.questionList.start: {}", JSON.toJSONString(dto));
        List<FusionAssistantQuestionVo> questionVoList = fusionAssistantQuestionService.findByAssistantId(dto);
        log.info("FusionAssistantController.questionList.end: {}", questionVoList.size());
        return ResultBean.success(questionVoList);
    }

    /**
     * Deletes a question item through the service and answers with an empty success.
     */
    @PostMapping("/question/delete")
    @ApiOperation("常用问题删除")
    private ResultBean questionDelete(@Validated @RequestBody FusionAssistantQuestionDeleteDto dto){
        fusionAssistantQuestionService.deleteQuestionItemById(dto);
        return ResultBean.success();
    }

}
