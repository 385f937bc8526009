/*
 * One tenant- and plugin-scoped entry naming an attribute and path, with an op string, an untyped
 * value, a business key and a free-form ext map.
 */
package com.drarenor.athena.domain.core;

import com.alibaba.fastjson.JSONArray;
import java.util.HashMap;
import lombok.Data;

@Data
public class TenantObjectAdaptation {

    private String attribute;

    private String tenantId;

    private HashMap<Object,Object> ext;

    private String type;

    private String op;

    private Object value;

    private String code;

    private String path;

    private String dateType;

    private String pluginId;

    private String businessKey;
}
