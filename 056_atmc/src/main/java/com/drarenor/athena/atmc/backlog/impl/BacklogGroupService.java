/*
 * Merges per-activity backlog counts for a user with those of every user they act as proxy for.
 */
package com.drarenor.athena.atmc.backlog.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.application.dto.response.eoc.ProxyUserResp;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.BacklogMapper;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BacklogGroupService {

    @Autowired
    private UserService userService;

    @Autowired
    private BacklogMapper backlogMapper;

    @Autowired
    private EocService eocService;

    /**
     * Starts from the user's own groups. Each proxied user's group is tagged isOwner false with
     * that user's id, then merged by activityDefineId. On a match the counts are added, so 3 plus
     * 2 gives 5, and the entry keeps its existing fields. Otherwise the proxy group is appended.
     * Since appended groups join the list being searched, a later proxied user's group can add
     * onto an earlier proxied user's entry.
     */
    public List<Map<String,Object>> getGroupByActivity(AuthoredUser user) {
        List<Map<String,Object>> result = this.backlogMapper.getGroupByActivityName(user.getUserId(), user.getTenantId());
        List<ProxyUserResp> proxyUserResps = eocService.getProxyTargetUsers(user.getUserId(), user.getToken());
        for (ProxyUserResp proxyUserResp: proxyUserResps) {
            List<Map<String,Object>> proxyList = this.backlogMapper.getGroupByActivityName(proxyUserResp.getUserId(), user.getTenantId());
            for (Map<String,Object> proxyMap: proxyList) {
                proxyMap.put("isOwner",false);
                proxyMap.put("userId",proxyUserResp.getUserId());
                String activityDefineId = proxyMap.get("activityDefineId").toString();
                boolean isContain = false;
                for (Map<String,Object> map : result) {
                    if(activityDefineId.equals(map.get("activityDefineId").toString())) {
                        map.put("count",Integer.parseInt(map.get("count").toString()) + Integer.parseInt(proxyMap.get("count").toString()));
                        isContain = true;
                        break;
                    }
                }
                if(!isContain){
                    result.add(proxyMap);
                }
            }
        }
        return result;
    }
}
