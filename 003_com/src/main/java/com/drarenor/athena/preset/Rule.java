/*
 * Preset rule: a key, a content map, its domain and domain id, plugin id, version, tenant,
 * application and description, plus a boxed sequence that stays null when unset.
 */
package com.drarenor.athena.preset;

import com.alibaba.fastjson.JSONObject;
import java.util.Map;
import lombok.Data;

@Data
public class Rule {

    private Map<String, Object> content;

    private String pluginId;

    private String version;

    private String domainId;

    private String application;

    private String tenantId;

    private Integer sequence;

    private String description;

    private PresetDomainEnum domain;

    private String key;
}
