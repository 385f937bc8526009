/*
 * Describes one action parameter by name, type, value and plugin id.
 */
package com.drarenor.athena.agiledataquery.domain;

import lombok.Data;

@Data
public class ActionParam {

    private String name;

    private String type;

    private String value;

    private String pluginId;
}
