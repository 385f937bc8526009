/*
 * Offers maintenance endpoints: migrating historical messages into conversations, running the
 * hisAppAssistantRelation and publishAppAssistantRelation jobs, and removing or restoring an
 * assistant. Each endpoint first compares the authCode query parameter with the configured
 * rest-url.appToken. When authCode is blank or different, it answers with a failure result;
 * otherwise it calls the matching component.
 */
package com.drarenor.athena.ania.controller;

import com.drarenor.athena.ania.common.ResultBean;
import com.drarenor.athena.ania.service.brush.BrushAppAssistantRelationComponent;
import com.drarenor.athena.ania.service.brush.HisMgsMigrateConversationComponent;
import com.drarenor.athena.ania.service.brush.RemoveOrRestoreAssistantComponent;
import com.drarenor.athena.ania.util.RedisUtils;
import com.navercorp.pinpoint.sdk.v1.concurrent.TraceRunnable;

import java.util.concurrent.CompletableFuture;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("ania/brush")
public class BrushDataController {
    private static final Logger log = LoggerFactory.getLogger(BrushDataController.class);
    /**
     * Every endpoint compares against this value. Because no default is given, startup fails if
     * the property cannot be resolved.
     */
    @Value("${rest-url.appToken}")
    private String appToken;

    @Resource
    private HisMgsMigrateConversationComponent hisMgsMigrateConversationComponent;

    @Resource
    private BrushAppAssistantRelationComponent brushAppAssistantRelationComponent;

    @Resource
    private RemoveOrRestoreAssistantComponent removeOrRestoreAssistantComponent;

    /**
     * Refuses to start while the Redis status key exists. Otherwise it starts the migration on
     * another thread and returns success at once, so the response never reflects whether the
     * migration succeeds; assistantCode and startTimestamp may be null.
     */
    @GetMapping("/message/migrate/conversation")
    public ResultBean<String> migrate(String authCode, String assistantCode, Long startTimestamp){
        if(StringUtils.isBlank(authCode) || !authCode.equals(appToken)){
            return ResultBean.fail("没有权限访问");
        }

        if(RedisUtils.hasStrDataKey("ANIA:MessageMigrateAgoraService:Migrate:STATUS")){
            return ResultBean.fail("迁移正在执行中");
        }

        // runAsync without an executor uses the common ForkJoinPool. TraceRunnable.asyncEntry
        // wraps the task so that Pinpoint tracing continues across the thread switch. Exceptions
        // from migrate stay inside the returned future, which is discarded.
        CompletableFuture.runAsync(TraceRunnable.asyncEntry(() ->  hisMgsMigrateConversationComponent.migrate(assistantCode, startTimestamp)));

        return ResultBean.success();
    }

    /**
     * Unlike migrate, this endpoint and the ones below run their component on the request thread,
     * so the caller waits for the work to finish and any exception reaches the caller.
     */
    @GetMapping("/assistant/relation/his")
    public ResultBean<String> hisAppAssistantRelation(String authCode, String assistantCode){
        if(StringUtils.isBlank(authCode) || !authCode.equals(appToken)){
            return ResultBean.fail("没有权限访问");
        }

        brushAppAssistantRelationComponent.hisAppAssistantRelation(assistantCode);

        return ResultBean.success();
    }

    @GetMapping("/assistant/relation/publish")
    public ResultBean<String> publishAppAssistantRelation(String authCode, String assistantCode){
        if(StringUtils.isBlank(authCode) || !authCode.equals(appToken)){
            return ResultBean.fail("没有权限访问");
        }

        brushAppAssistantRelationComponent.publishAppAssistantRelation(assistantCode);

        return ResultBean.success();
    }

    /**
     * Takes an assistant id rather than an assistant code, as restore below does.
     */
    @GetMapping("/assistant/remove")
    public ResultBean<String> removeAssistant(String authCode, String assistantId){
        if(StringUtils.isBlank(authCode) || !authCode.equals(appToken)){
            return ResultBean.fail("没有权限访问");
        }

        removeOrRestoreAssistantComponent.remove(assistantId);

        return ResultBean.success();
    }

    @GetMapping("/assistant/restore")
    public ResultBean<String> restoreAssistant(String authCode, String assistantId){
        if(StringUtils.isBlank(authCode) || !authCode.equals(appToken)){
            return ResultBean.fail("没有权限访问");
        }

        removeOrRestoreAssistantComponent.restore(assistantId);

        return ResultBean.success();
    }
}
