/*
 * Condition tied to an authority action: name, key, type, default value and sid strings, the
 * action id and name, a list of type parameters, and an untyped parameter.
 */
package com.drarenor.athena.kg.authority;

import java.util.List;
import lombok.Data;

@Data
public class ConditionVO {

    private String name;

    private String defaultValue;

    private String sid;

    private List<String> typeParameter;

    private Object parameter;

    private String actionId;

    private String key;

    private String actionName;

    private String type;
}
