/*
 * Lombok holder for one action condition: its type and type parameters, default value, key, sid,
 * name, the owning action's id and name, and an untyped parameter.
 */
package com.drarenor.athena.datamap.povo;

import java.util.List;
import lombok.Data;

@Data
public class ConditionVO {

    private String actionName;

    private String type;

    private String defaultValue;

    private String sid;

    private String key;

    private List<String> typeParameter;

    private Object parameter;

    private String actionId;

    private String name;
}
