/*
 * Turns agent records, given either as raw maps or as a JSON object, into FusionAssistantVo
 * entries marked as embedded assistants with no conversation. The list overload builds plain
 * FusionAssistantVo objects field by field. The single-agent overload first copies every matching
 * JSON key into this detail class and then overwrites the shared fields. Both overloads build icon
 * URLs through getAgentIcon from the caller's dmcUri.
 */
package com.drarenor.athena.ania.dto.dialogue;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.AssistantType;

import lombok.Data;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

@Data
public class AgentAssistantDetailVo extends FusionAssistantVo {
    /**
     * Detail fields are filled only by the JSON bulk copy in the single-agent mapper; the list
     * mapper never sets them.
     */
    private String serviceWebUrl;
    private int subscriptionNum;
    private String icon;
    private String chargeType;
    private String publishMode;
    private String description;
    private String remark;
    private String categoryName;
    private boolean deleteFlag;
    private String agentMode;
    private String updateId;
    private String tenantName;
    private String appSkillId;
    private int previewNum;
    private String id;
    private String updateTime;
    private String updateName;
    private String serviceApiUrl;
    private List<String> tagList;
    private String publishType;
    private String chargeMode;
    private long tenantsid;
    private String createTime;
    private String createId;
    private String name;
    private Map createParams;
    private int applyStatus;
    private String categoryId;
    private String createName;
    private String status;

    /**
     * A null list yields an empty list. Each value is cast to String, so a non-String value under
     * one of these keys throws ClassCastException.
     */
    public static List<FusionAssistantVo> embeddedAssistantMap(List<Map> agentList, String dmcUri){
        return CollUtil.emptyIfNull(agentList).stream().map(agent->{
            FusionAssistantVo fusionAssistantVo = new FusionAssistantVo();
            fusionAssistantVo.setId((String) agent.get("id"));
            fusionAssistantVo.setAssistantId((String) agent.get("code"));
            fusionAssistantVo.setAssistantName((String) agent.get("name"));
            fusionAssistantVo.setDescription((String) agent.get("description"));
            fusionAssistantVo.setIconUrl(getAgentIcon((String) agent.get("icon"), dmcUri));
            fusionAssistantVo.setAssistantType(AssistantType.EMBEDDED_ASSISTANT.getType());
            fusionAssistantVo.setHasConversation(false);
            fusionAssistantVo.setCreateTime((String) agent.get("createTime"));
            return fusionAssistantVo;
        }).collect(Collectors.toList());
    }

    /**
     * Returns null when agent is null or its id is blank, so callers must null-check the result.
     */
    public static FusionAssistantVo embeddedAssistantMap(String assistantId, JSONObject agent, String dmcUri){
        if(Objects.isNull(agent)){
            return null;
        }
        // The bulk copy runs first, so the explicit setters below win over same-named keys.
        AgentAssistantDetailVo fusionAssistantVo = JSONUtil.toBean(agent.toJSONString(), AgentAssistantDetailVo.class);
        if(StrUtil.isBlank(agent.getString("id"))){return null;}
        fusionAssistantVo.setId(agent.getString("id"));
        // The agent's own code takes priority; the caller's assistantId is used only when code is
        // blank.
        if(StrUtil.isNotBlank(agent.getString("code"))){
            fusionAssistantVo.setAssistantId(agent.getString("code"));
        }else{
            fusionAssistantVo.setAssistantId(assistantId);
        }
        fusionAssistantVo.setAssistantName(agent.getString("name"));
        fusionAssistantVo.setDescription(agent.getString("description"));
        fusionAssistantVo.setIconUrl(getAgentIcon(agent.getString("icon"), dmcUri));
        fusionAssistantVo.setAssistantType(AssistantType.EMBEDDED_ASSISTANT.getType());
        fusionAssistantVo.setHasConversation(false);
        return fusionAssistantVo;
    }

    /**
     * Joins dmcUri, a fixed preview path and the icon name with no encoding or separator check,
     * e.g. base B and icon f1 give B/api/dmc/v2/file/KSC/preview/f1.
     */
    private static String getAgentIcon(String icon, String dmcUri) {
        return dmcUri+"/api/dmc/v2/file/KSC/preview/" + icon;
    }
}
