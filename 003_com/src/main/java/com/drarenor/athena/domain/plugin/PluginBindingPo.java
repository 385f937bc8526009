/*
 * Binds a tenant to a list of plugin ids with an untyped force value; the static of factory builds
 * the single-plugin case and leaves force null.
 */
package com.drarenor.athena.domain.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import lombok.Data;

@Data
public class PluginBindingPo {

    private String tenantId;

    private Object force;

    private List<String> pluginIds;

    public static PluginBindingPo of(String tenantId, String pluginId) {
        PluginBindingPo po = new PluginBindingPo();
        po.setTenantId(tenantId);
        // The singleton list is copied into an ArrayList because Collections.singletonList is
        // immutable, so code holding getPluginIds() can still add or remove ids.
        po.setPluginIds(new ArrayList<>(Collections.singletonList(pluginId)));
        return po;
    }
}
