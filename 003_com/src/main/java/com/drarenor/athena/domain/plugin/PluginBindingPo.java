package com.drarenor.athena.domain.plugin;

import java.util.List;
import lombok.Data;

@Data
public class PluginBindingPo {

    private String tenantId;

    private Object force;

    private List<Object> pluginIds;
}
