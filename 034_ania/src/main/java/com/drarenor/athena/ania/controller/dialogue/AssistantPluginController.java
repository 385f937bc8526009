/*
 * Exposes two POST endpoints under /ania/fusion/assistant/plugin backed by
 * FusionAssistantPluginService: batchSave writes a validated list of assistant plugin entries, and
 * find returns the plugins for one assistant id and version. Both methods are named save; Java
 * tells them apart by parameter type and Spring by mapping path.
 */
package com.drarenor.athena.ania.controller.dialogue;

import com.drarenor.athena.ania.common.ResultBean;
import com.drarenor.athena.ania.dto.dialogue.AssistantPluginQueryDto;
import com.drarenor.athena.ania.dto.dialogue.AssistantPluginSaveDto;
import com.drarenor.athena.ania.service.assistant.FusionAssistantPluginService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.validation.Valid;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 助理自定义插件Controller
 */
@Slf4j
@RestController
@Api("assistant")
@RequestMapping("/ania/fusion/assistant/plugin")
public class AssistantPluginController {

    @Autowired
    private FusionAssistantPluginService fusionAssistantPluginService;

    /**
     * 对话助理自定义插件-批量更新
     */
    @PostMapping("/batchSave")
    @ApiOperation("助理自定义插件-批量更新")
    public ResultBean save(@Valid @RequestBody AssistantPluginSaveDto dto) {
        // Success is returned only after batchSave completes, so an exception from the service
        // never reaches this line and no success bean is produced.
        fusionAssistantPluginService.batchSave(dto);
        return ResultBean.success();
    }

    @PostMapping("/find")
    @ApiOperation("助理自定义插件-查询")
    public ResultBean save(@Valid @RequestBody AssistantPluginQueryDto dto) {
        // Only the assistant id and version are taken from the query body, and the service's
        // result becomes the success payload as is.
        return ResultBean.success(fusionAssistantPluginService.findPlugins(dto.getAssistantId(), dto.getVersion()));
    }

}
