/*
 * Links one plugin identifier string to one tenant identifier string.
 */
package com.drarenor.athena.domain.plugin;

import lombok.Data;

@Data
public class PluginBinding {

    private String pluginId;

    private String tenantId;
}
