/*
 * Exposes HTTP endpoints that update action enum-key mappings and switch actions by delegating to
 * ActionService, turning each outcome into a ResultBean. The incremental switch and the km assign
 * switch share one Redisson lock under LOCK_KEY. They take it with a non-blocking tryLock, so a
 * concurrent second call fails at once with code -1, and a service failure gives code -2. The
 * plain assign endpoint takes no lock. It gathers one result per distinct action id and then runs
 * a single batch relation step if the shared created-id list is not empty.
 */
package com.drarenor.athena.athena_deployer_service.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.action.ActionEnumKeyDTO;
import com.drarenor.athena.athena_deployer_service.domain.action.EspActionIdSwitchResDto;
import com.drarenor.athena.athena_deployer_service.enums.EspSwitchMsgEnum;
import com.drarenor.athena.athena_deployer_service.service.deploy.ActionService;
import com.drarenor.athena.base.ResultBean;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/action")
@Slf4j
public class ActionController {
    @Autowired
    private ActionService actionService;

    @Autowired
    private RedissonClient redissonClient;

    /**
     * Lock name shared by incrementSwitchEspAction and kmAssignSwitchEspAction, so only one of
     * them can run at a time among callers using the same Redisson backend.
     */
    public static final String LOCK_KEY = "increment_switch_espAction_lock";

    @PostMapping(value = "/updateEspActionEnumKey")
    public ResultBean<?> updateEspActionEnumKey(@RequestBody ActionEnumKeyDTO espActionEnumKey){
        try{
            JSONObject actionEnumKey = espActionEnumKey.getEnumKeyMapping();
            // Serializes the request's JSON object and parses it back as a plain Map, so the
            // service gets enum keys mapped to their value lists.
            Map<String, List<String>> actionEnumKeyMap= JSON.parseObject(JSON.toJSONString(actionEnumKey), Map.class);
            actionService.updateEspActionEnumKey(actionEnumKeyMap);
        }catch(Exception e){
            log.error("更新espAction枚举值失败:", e);
            // Any exception from parsing or from the service is returned as code -1 with its
            // message instead of being propagated.
            return ResultBean.fail(-1, e.getMessage());
        }
        return ResultBean.success();
    }

    @GetMapping("/incrementEspActionInSwitch/{id}")
    public ResultBean<?> incrementSwitchEspAction(@PathVariable String id) {
        RLock rLock = redissonClient.getLock(LOCK_KEY);
        // tryLock with no arguments returns at once instead of waiting, so an overlapping switch
        // is rejected rather than queued.
        boolean lockRes = rLock.tryLock();
        // 是否已加锁，正在切版
        if (lockRes) {
            try {
                log.info("开始进行增量更新EspAction操作，操作id：{}", id);
                actionService.incrementSwitchEspAction(id);
                log.info("增量更新EspAction成功，操作id：{}", id);
            } catch (Exception e) {
                log.error("增量切版espAction失败:", e);
                return ResultBean.fail(-2,e.getMessage());
            } finally {
                // Reached only on the branch that acquired the lock, so it is released after
                // success and after failure alike. Redisson throws if unlock is called by a thread
                // that does not hold the lock.
                rLock.unlock();
            }
        }
        // 再次执行，等待解锁
        else {
            log.info("增量更新EspAction操作被锁，请等待解锁后重试！");
            return ResultBean.fail(-1,"增量更新EspAction操作被锁，请等待解锁后重试！");
        }
        // Reached only after a successful switch, because both the failure path and the locked
        // path return earlier.
        return ResultBean.success();
    }

    @GetMapping("/assignSwitchEspAction")
    public ResultBean<List<EspActionIdSwitchResDto>> assignSwitchEspAction(String id,String actionIds) {
        // A null actionIds throws here before any action is processed. For example, "a,b,a"
        // becomes [a, b] after distinct, in first-seen order.
        String[] actionIdArr = actionIds.split(",");
        List<String> actionIdList = Arrays.stream(actionIdArr).distinct().collect(Collectors.toList());
        List<EspActionIdSwitchResDto> data = new ArrayList<>();
        // The same list is passed to every service call in the loop. Afterwards only whether it is
        // empty is checked, and that decides if the batch relation step runs.
        List<String> createdActionIdList = new ArrayList<>();
        for (String actionId : actionIdList) {
            // Each id is handled on its own: a failure becomes an UPDATE_FAIL entry and the loop
            // goes on. data therefore holds one entry per distinct id, in input order.
            try {
                data.add(actionService.assignSwitchEspAction(id, actionId,createdActionIdList));
            } catch (Exception e) {
                log.error("assignSwitchEspAction exception:{}", e.getMessage(), e);
                data.add(new EspActionIdSwitchResDto(EspSwitchMsgEnum.UPDATE_FAIL.getType(), EspSwitchMsgEnum.UPDATE_FAIL.formatMsg(actionId,e.getMessage())));
            }
        }
        // 批量处理节点 新增espActionRelation
        if(!createdActionIdList.isEmpty()){
            // Runs once after the loop, not once per id. It is outside any try, so an exception
            // here leaves this method.
            actionService.createEspActionRelaWithVirtualTenant();
        }
        return ResultBean.success(data);
    }

    @GetMapping("/kmAssignSwitchEspAction")
    public ResultBean<List<EspActionIdSwitchResDto>> kmAssignSwitchEspAction(HttpServletRequest request, String id,String actionIds) {
        // The caller's token header is passed to the service as is; it is null when the header is
        // absent.
        String token = request.getHeader("token");
        RLock rLock = redissonClient.getLock(LOCK_KEY);
        boolean lockRes = rLock.tryLock();
        // 是否已加锁，正在切版
        if (lockRes) {
            try {
                log.info("开始进行增量更新EspAction操作，操作id：{}", id);
                List<EspActionIdSwitchResDto> res = actionService.kmAssignSwitchEspAction(token,id, actionIds);
                log.info("增量更新EspAction成功，操作id：{}", id);
                // Returning inside try still runs the finally block, so the lock is released
                // before the response is built.
                return ResultBean.success(res);
            } catch (Exception e) {
                log.error("增量切版espAction失败:", e);
                return ResultBean.fail(-2,e.getMessage());
            } finally {
                rLock.unlock();
            }
        }
        // 再次执行，等待解锁
        else {
            log.info("增量更新EspAction操作被锁，请等待解锁后重试！");
            return ResultBean.fail(-1,"增量更新EspAction操作被锁，请等待解锁后重试！");
        }
    }
}
