/*
 * Exposes command chain endpoints: paged listing, listing for one assistant, add, update and
 * delete. Each handler passes the optional authenticated user from the request attribute, together
 * with its input, to CommandChainService. List, query and delete results are wrapped with
 * ResultBean.successful. Add and update return the service's own ResultBean, so the service
 * decides whether those report success or failure.
 */
package com.drarenor.athena.ania.controller;

import com.drarenor.athena.ania.common.ResultBean;
import com.drarenor.athena.ania.dto.command.CommandChainDto;
import com.drarenor.athena.ania.dto.command.CommandChainPageVo;
import com.drarenor.athena.ania.dto.command.CommandChainQueryDto;
import com.drarenor.athena.ania.dto.command.CommandChainVo;
import com.drarenor.athena.ania.service.command.CommandChainService;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The base path ends with a slash, and the empty GET mapping below serves this base path itself.
 */
@RestController
@RequestMapping("/ania/command/chain/")
public class CommandChainController {

    private static final Logger log = LoggerFactory.getLogger(CommandChainController.class);

    @Resource
    private CommandChainService commandChainService;

    /**
     * Filters and paging arrive in the JSON request body rather than in query parameters.
     */
    @PostMapping("/list")
    public ResultBean<CommandChainPageVo> queryCommandChain(@RequestBody CommandChainQueryDto query,
        @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser authoredUser){
        // authoredUser is null when the request attribute is absent, since it is not required, and
        // the service receives it unchecked.
        return ResultBean.successful(commandChainService.queryCommandChain(authoredUser, query));
    }

    @GetMapping("")
    public ResultBean<List<CommandChainVo>> queryAssistantCommandChain(@RequestParam("assistantId") String assistantId,
        @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser authoredUser){
        return ResultBean.successful(commandChainService.queryAssistantCommandChain(authoredUser, assistantId));
    }

    @PostMapping("/add")
    public ResultBean<CommandChainVo> add(@RequestBody @Validated CommandChainDto commandChain,
        @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser authoredUser){
        return commandChainService.addCommandChain(authoredUser, commandChain);
    }

    /**
     * Applies the same validation as add; the service's ResultBean can report failure without
     * throwing an exception.
     */
    @PostMapping("/update")
    public ResultBean<CommandChainVo> update(@RequestBody @Validated CommandChainDto commandChain,
        @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser authoredUser){
        return commandChainService.updateCommandChain(authoredUser, commandChain);
    }

    /**
     * Deletion is a GET with the id as a query parameter. The service's Boolean is wrapped as a
     * successful result even when it is false.
     */
    @GetMapping("/delete")
    public ResultBean<Boolean> delete(@RequestParam("id") String id,
        @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser authoredUser){
        return ResultBean.successful(commandChainService.deleteCommandChain(authoredUser, id));
    }

}
