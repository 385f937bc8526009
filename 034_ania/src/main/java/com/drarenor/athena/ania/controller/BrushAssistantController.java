/*
 * Exposes POST /ania/brush/assistant/publish/skc, which takes a validated PublishSkcDto body and
 * passes it to SkcService.publishToSkc. It wraps the Boolean outcome in a ResultBean, logging the
 * assistant id and version before the call and the result after it.
 */
package com.drarenor.athena.ania.controller;

import com.drarenor.athena.ania.common.ResultBean;
import com.drarenor.athena.ania.dto.dialogue.PublishSkcDto;
import com.drarenor.athena.ania.service.assistant.SkcService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@Api("brush assistant")
@RequestMapping("/ania/brush/assistant")
public class BrushAssistantController {

    @Autowired
    private SkcService skcService;

    /**
     * 事务助理上架到SKC
     */
    @PostMapping("/publish/skc")
    @ApiOperation("事务类助理上架到SKC")
    public ResultBean publishSkc(@Validated @RequestBody PublishSkcDto dto) {
        // Logged before delegating, so a failure inside the service can still be traced to the
        // request's assistant and version.
        log.info("BrushAssistantController.publishSkc.start: assistantId={}, version={}", dto.getAssistantId(), dto.getVersion());

        // The publishing work is delegated entirely; this controller only translates the outcome.
        Boolean result = skcService.publishToSkc(dto);
        
        log.info("BrushAssistantController.publishSkc.end: result={}", result);
        // True yields a plain success bean; false yields a failure bean whose message reports that
        // publishing failed.
        return result ? ResultBean.success() : ResultBean.fail("上架失败");
    }
}
