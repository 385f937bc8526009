/*
 * Base activity widget: type, code, name, an untyped template code, and a free-form config map.
 */
package com.drarenor.athena.mechanism.widgets;

import java.util.Map;
import lombok.Data;

@Data
public class ActivityWidget {

    private String type;

    private Object templateCode;

    private Map<String,Object> config;

    private String code;

    private String name;
}
