/*
 * Describes a list of assistants, each with an id, version, name, access address, icon and several
 * loosely typed fastjson sections. Lombok @Data generates the accessors, equals, hashCode and
 * toString.
 */
package com.drarenor.athena.ania.dto;

import com.alibaba.fastjson.JSONObject;
import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class FusionAssistantInfoVo {

    private List<Assistant> assistant;

    /**
     * Static nested, so it can be built without an outer instance; lang maps each outer key to its
     * own string-to-string map.
     */
    @Data
    public static class Assistant {
        // 唯一Id
        private String assistantId;
        // 应用版本
        private String version;
        // 应用名称
        private String name;
        // 应用访问地址
        private String baseURL;
        // 应用Icon地址
        private String iconUrl;
        // 新手引导信息
        private JSONObject onboardingInfo;
        // 灵感短语
        private List<JSONObject> inspirationPhrases;
        // 对话模式以及响应格式
        private JSONObject dialogueMode;

        // 应用客户端
        private List<String> clientType;

        // 多语言配置
        private Map<String,Map<String,String>>lang;

        // 输入配置
        private JSONObject inputConfig;

        // 插件列表
        private List<JSONObject> pluginCustoms;

    }

}
