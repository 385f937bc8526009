/*
 * Holds the public data an access party returns: module lists keyed by language, each module
 * listing its actions.
 */
package com.drarenor.athena.dto;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 接入方返回的公共数据：按语言的模组与动作
 */
@Data
public class AccessPartyPublicDataDto {

    /**
     * This is the key to look up in multiLanguageActionMap for the Simplified Chinese entries.
     */
    public static final String LANG_ZH_CN = "zh_CN";

    /**
     * The key is a language code, such as LANG_ZH_CN.
     */
    private Map<String, List<ModuleInfo>> multiLanguageActionMap;

    @Data
    public static class ModuleInfo {
        private String id;
        private String name;
        private List<ModuleActionInfo> actions;
    }

    @Data
    public static class ModuleActionInfo {
        private String code;
        private String name;
        private Boolean needAuth;
    }
}
