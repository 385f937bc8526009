/*
 * Shared helpers for mechanism component handlers: converting objects to a target class, making
 * compact ids, and removing a plugin's tenant data.
 */
package com.drarenor.athena.datamap.mechanism;

import com.alibaba.fastjson.JSON;
import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.athena.datamap.mechanism.support.BindingContext;
import com.drarenor.athena.datamap.service.inner.PluginService;
import com.drarenor.athena.domain.plugin.PluginBindingPo;

import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Shared steps of the mechanism component handlers.
 */
@Service
public class MechanismHelpService {

    @Autowired
    @Lazy
    PluginService pluginService;

    public <T> T convert(Object source, Class<T> clazz) {
        if (source == null) {
            return null;
        }
        // Returns the source itself when it already has the target type, which skips the JSON
        // round trip.
        if (clazz.isInstance(source)) {
            return clazz.cast(source);
        }
        // Any other object is serialized to JSON and parsed into the class, so only properties
        // with matching names carry over.
        return JSON.parseObject(JSON.toJSONString(source), clazz);
    }

    public String uid() {
        // A random UUID with its hyphens removed: 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 移除该租户下此插件写入的所有数据
     */
    public void unapplyCommon(BindingContext context) throws DWException {
        pluginService.postRemovePlugin(PluginBindingPo.of(context.getTenantId(), context.getPluginId()));
    }
}
