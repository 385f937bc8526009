/*
 * Exposes an open API endpoint that lists the version 2.0 knowledge-assistant scenes under an
 * assistant code. It loads the assistant and its scenes through AssistantService. Each scene is
 * flattened into an AssistantApiDto that mixes scene fields with the parent assistant's
 * classification, and the list is returned wrapped in ResultBean.success.
 */
package com.drarenor.athena.ania.api.controller;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.ania.api.dto.AssistantApiDto;
import com.drarenor.athena.ania.common.ResultBean;
import com.drarenor.athena.ania.mongo.domain.Assistant;
import com.drarenor.athena.ania.mongo.domain.AssistantScene;
import com.drarenor.athena.ania.service.assistant.AssistantService;

import io.swagger.annotations.Api;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 获取智能助理相关数据接口
 * </p>
 *
 */
@Slf4j
@Api(value = "智驱助理相关Open API")
@RestController
@RequestMapping("/ania/api/assistant")
public class AssistantApiController {

    @Resource
    private AssistantService assistantService;

    /**
     * 根据助理代号获取其2.0版本的知识助理场景列表
     */
    @GetMapping("/getKnowledgeAssistants")
    public ResultBean getKnowledgeAssistants(@RequestParam String code){
        List<AssistantApiDto> assistantApiDtos = new ArrayList<>();
        Assistant assistant = assistantService.getAssistant(code);
        // Only scenes stored under version 2.0 are fetched. If none match, the loop is skipped and
        // an empty list is still returned as success.
        List<AssistantScene> assistantScenes = assistantService.getAssistantSceneByAssistant(code,"2.0");
        for (AssistantScene assistantScene:assistantScenes){
            AssistantApiDto assistantApiDto= new AssistantApiDto();
            // Each DTO's assistantCode is the scene's own code, not the code passed in.
            assistantApiDto.setAssistantCode(assistantScene.getCode());
            assistantApiDto.setName(assistantScene.getName());
            assistantApiDto.setDescription(assistantScene.getDescription());
            // Category, type and subtype are copied from the parent assistant, so every entry in
            // one response shares them.
            assistantApiDto.setCategory(assistant.getCategory());
            assistantApiDto.setAssistantType(assistant.getAssistantType());
            assistantApiDto.setAssistantSubType(assistant.getAssistantSubType());
            // The knowledge base type is read from the type key of the scene's knowledge base JSON
            // object.
            assistantApiDto.setKnowledgeBaseType(assistantScene.getKnowledgeBase().getString("type"));
            assistantApiDtos.add(assistantApiDto);
        }
        log.info("AssistantApiController.getKnowledgeAssistants responseData:{}", JSON.toJSONString(assistantApiDtos));

        return ResultBean.success(assistantApiDtos);
    }

}
