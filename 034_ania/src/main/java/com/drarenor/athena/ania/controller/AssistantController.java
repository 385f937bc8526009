/*
 * Exposes HTTP endpoints for assistants. They count and list the assistants permitted for a client
 * type, list assistant accids, record when a user last messaged an assistant, and refresh
 * assistant caches after a deployment. Each handler reads its inputs from query parameters,
 * headers or the optional authenticated-user request attribute. It then delegates to
 * AssistantManager or FusionAssistantService and wraps the outcome in a ResultBean.
 */
package com.drarenor.athena.ania.controller;

import com.drarenor.athena.ania.common.ResultBean;
import com.drarenor.athena.ania.dto.AssistantDeployerDto;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantVo;
import com.drarenor.athena.ania.helper.AsaHelper;
import com.drarenor.athena.ania.service.AssistantManager;
import com.drarenor.athena.ania.service.assistant.FusionAssistantService;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(value = "assistant")
@RequestMapping("/ania/athena/assistant")
public class AssistantController {
    private static final Logger log = LoggerFactory.getLogger(AssistantController.class);

    @Resource
    private AssistantManager assistantManager;

    @Resource
    private AsaHelper asaHelper;

    @Autowired
    private FusionAssistantService fusionAssistantService;

    /**
     * Gets the count by fetching the full assistant list and taking its size, so the count always
     * matches what that list call returns for the same clientType.
     */
    @GetMapping("/queryAssistantCount")
    @ApiOperation(value = "B娜查询有权限助理的数量")
    @ApiImplicitParams(value = {
            @ApiImplicitParam(name = "authToken", value = "authToken", required = true, dataType = "String", paramType = "Header")
    })
    public ResultBean queryAssistantCount(HttpServletRequest httpRequest) {
        // clientType is an optional query parameter; it is null when absent and is passed on
        // without any check.
        String clientType = httpRequest.getParameter("clientType");
        List<FusionAssistantVo> fusionAssistantVos = fusionAssistantService.assistantList(clientType, true);
        // Produces a map with the single key assistantCount, for example {assistantCount: 3} when
        // the list holds three assistants.
        HashMap map = new HashMap<>();
        map.put("assistantCount", fusionAssistantVos.size());
        return ResultBean.success(0, map);
    }

    @GetMapping("/queryAssistantAccidList")
    @ApiOperation(value = "B娜查询有所有助理的accid")
    @ApiImplicitParams(value = {
            @ApiImplicitParam(name = "authToken", value = "authToken", required = true, dataType = "String", paramType = "Header")
    })
    public ResultBean queryAssistantAccidList(HttpServletRequest httpRequest) {
        String clientType = httpRequest.getParameter("clientType");
        return ResultBean.success(0, assistantManager.queryAssistantAccidList(clientType));
    }

    @GetMapping("/queryAssistantConfigList")
    @ApiOperation(value = "B娜查询有权限的助理")
    @ApiImplicitParams(value = {
            @ApiImplicitParam(name = "authToken", value = "authToken", required = true, dataType = "String", paramType = "Header")
    })
    public ResultBean queryAssistantConfigList(HttpServletRequest httpRequest) {
        String clientType = httpRequest.getParameter("clientType");
        // The language is taken from the locale header, not from Accept-Language, and is null when
        // that header is absent.
        String language = httpRequest.getHeader("locale");
        Map map = assistantManager.queryAssistantConfigList(clientType,language);
        return ResultBean.success(0, map);
    }

    /**
     * authoredUser may be null because the request attribute is optional, and the manager receives
     * it as is.
     */
    @GetMapping("/saveUserLastAssistantMsgTime")
    @ApiOperation(value = "保存用户各助理最后发送消息的时间戳")
    @ApiImplicitParams(value = {
            @ApiImplicitParam(name = "authToken", value = "authToken", required = true, dataType = "String", paramType = "Header"),
            @ApiImplicitParam(name = "Accept-Language", value = "zh-TW/zh-CN", required = true, dataType = "String", paramType = "Header"),
    })
    public ResultBean saveUserLastAssistantMsgTime(@RequestParam String assistanceCode,
                                                   @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser authoredUser) {
        // The stored timestamp is the server's current epoch milliseconds as a string, taken when
        // the request arrives rather than when the client sent its message.
        assistantManager.saveUserLastAssistantMsgTime(assistanceCode, String.valueOf(System.currentTimeMillis()), authoredUser);
        return ResultBean.success("success");
    }

    @PostMapping("/deployerCache")
    @ApiOperation(value = "发版切版后更新助理相关缓存")
    @ApiImplicitParams(value = {
            @ApiImplicitParam(name = "authToken", value = "authToken", required = true, dataType = "String", paramType = "Header")
    })
    public ResultBean<String> deployerCache(@RequestBody @Validated AssistantDeployerDto assistantDeployer) {
        // The cache update runs first and its result is what the caller receives. The deploy
        // notice follows, and its outcome is not reflected in the response; an exception from it
        // still propagates after the caches have already been updated.
        ResultBean<String> resultBean = assistantManager.deployerCache(assistantDeployer);
        asaHelper.deployerNotice(assistantDeployer);
        return resultBean;
    }
}
