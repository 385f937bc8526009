/*
 * Serves task-target lists for the user taken from the request attribute. Two endpoints first load
 * the caller's own targets. They then ask EocService for the users the caller acts as proxy for,
 * load each of those users' targets the same way, tag every row with isOwner and userId, and merge
 * everything into one list keyed by targetId. The business-unit endpoint returns the caller's rows
 * unchanged, and the mobile POST hands its request body to TargetHandleService. Rows are the
 * mutable maps returned by TaskMapper, enriched in place before being wrapped in the response.
 */
package com.drarenor.athena.atmc.task;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.application.dto.response.eoc.ProxyUserResp;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.task.service.TargetHandleService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/atmc/v1/target")
public class TargetController {

    @Autowired
    private TaskMapper taskMapper;
    @Autowired
    private UserService userService;
    @Autowired
    private TargetHandleService targetHandleService;
    @Autowired
    protected EocService eocService;

    /**
     * abnormalCount costs one countExceptionTask query per row, first for the caller and then for
     * each proxied user.
     */
    @GetMapping("/task")
    ResponseEntity<?> getAllTaskTarget(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user){
        List<Map<String,Object>> list = taskMapper.selectCurrentUserTarget(user.getUserId(), user.getTenantId());
        for (Map<String,Object> map : list) {
            String targetId = map.get("targetId").toString();
            map.put("abnormalCount", taskMapper.countExceptionTask(targetId, user.getUserId(), user.getTenantId()));
            map.put("isOwner", true); // 加一个字段标识是否是负责人
            map.put("userId", user.getUserId());
        }

        // 获取被代理的用户
        List<ProxyUserResp> proxyUserResps = eocService.getProxyTargetUsers(user.getUserId(), user.getToken());
        // Proxied users with a blank id are skipped, so no query runs for them.
        for(ProxyUserResp proxyUserResp : proxyUserResps) {
            if(StringUtils.hasText(proxyUserResp.getUserId())) {
                List<Map<String,Object>>  proxyList = taskMapper.selectCurrentUserTarget(proxyUserResp.getUserId(), user.getTenantId());
                for (Map<String, Object> map : proxyList) {
                    String targetId = map.get("targetId").toString();
                    map.put("abnormalCount", taskMapper.countExceptionTask(targetId, proxyUserResp.getUserId(), user.getTenantId()));
                    map.put("isOwner", false); // 加一个字段标识不是负责人
                    map.put("userId", proxyUserResp.getUserId());
                }
                // 需要去除重复的目标
                for (Map<String, Object> proxyMap : proxyList) {
                    // Rows are checked against the growing result list, so a target already added
                    // from an earlier proxied user also absorbs later counts. Example: the caller
                    // has T1 with 2 abnormal tasks, and a proxied user has T1 with 3 and T2 with
                    // 1. T1 becomes 5 and keeps isOwner true and the caller's userId. T2 is
                    // appended with isOwner false.
                    String targetId = proxyMap.get("targetId").toString();
                    boolean isContain = false;
                    for (Map<String, Object> map : list) {
                        if (targetId.equals(map.get("targetId").toString())) { // 判断targetId是否相同
                            // Counts are read back through toString and Integer.parseInt, so they
                            // must render as plain integers.
                            map.put("abnormalCount", Integer.parseInt(map.get("abnormalCount").toString()) + Integer.parseInt(proxyMap.get("abnormalCount").toString())); // 不同人之间的异常任务数目要相加
                            isContain = true;
                            break;
                        }
                    }
                    if(!isContain) {
                        list.add(proxyMap);
                    }
                }
            }
        }
        // The caller's rows come first, followed by proxy-only rows in the order the proxied users
        // were returned.
        return ResponseEntityWrapper.wrapperOk(list);
    }

    /**
     * This variant is filtered by type and adds no abnormalCount. A targetId that a proxied user
     * shares is dropped rather than merged, so the first row for a target wins.
     */
    @GetMapping("mobile/task/{type}")
    ResponseEntity<?> getTaskTargetByType(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,@PathVariable String type){
        List<Map<String,Object>> list = taskMapper.selectCurrentUserTargetByType(user.getUserId(), user.getTenantId(), type);
        for (Map<String,Object> map : list) {
            map.put("isOwner", true); // 加一个字段标识是否是负责人
            map.put("userId", user.getUserId());
        }

        // 获取被代理的用户
        List<ProxyUserResp> proxyUserResps = eocService.getProxyTargetUsers(user.getUserId(), user.getToken());
        for(ProxyUserResp proxyUserResp : proxyUserResps) {
            if(StringUtils.hasText(proxyUserResp.getUserId())) {
                List<Map<String,Object>>  proxyList = taskMapper.selectCurrentUserTargetByType(proxyUserResp.getUserId(), user.getTenantId(), type);
                for (Map<String, Object> map : proxyList) {
                    map.put("isOwner", false); // 加一个字段标识不是负责人
                    map.put("userId", proxyUserResp.getUserId());
                }
                // 需要去除重复的目标
                for (Map<String, Object> proxyMap : proxyList) {
                    String targetId = proxyMap.get("targetId").toString();
                    boolean isContain = false;
                    for (Map<String, Object> map : list) {
                        if (targetId.equals(map.get("targetId").toString())) { // 判断targetId是否相同
                            isContain = true;
                            break;
                        }
                    }
                    if(!isContain) {
                        list.add(proxyMap);
                    }
                }
            }
        }
        return ResponseEntityWrapper.wrapperOk(list);
    }

    @GetMapping("/task/{businessUnit}")
    ResponseEntity<?> getAllTaskTargetByBusinessUnit(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user, @PathVariable String businessUnit){
        // No proxy merging here: only the caller's own targets for the given business unit,
        // returned without isOwner or userId fields.
        List<Map<String,Object>> list = taskMapper.selectCurrentUserTargetByBusinessUnit(user.getUserId(), user.getTenantId(), businessUnit);
        return ResponseEntityWrapper.wrapperOk(list);
    }

    @PostMapping("/mobile/task")
    ResponseEntity<?> getAllTaskTargetForMobile(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user, @RequestBody Map<String,Object> condition){
        // All filtering and merging for this mobile list happens in TargetHandleService; the body
        // is passed through as a raw map.
        return ResponseEntityWrapper.wrapperOk(targetHandleService.getAllTaskTargetForMobile(user,condition));
    }

}
