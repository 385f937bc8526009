package com.drarenor.athena.preset;

import com.alibaba.fastjson.JSONObject;
import lombok.Data;

@Data
public class Rule {

    private JSONObject content;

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
