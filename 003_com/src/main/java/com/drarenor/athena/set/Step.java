/*
 * One step of a set: its type, id and description, the product, service and action it calls, a
 * value, a script and a response script, an execute mode, processor params and return fields.
 */
package com.drarenor.athena.set;

import com.drarenor.athena.set.part.Processor;
import com.drarenor.athena.set.part.ReturnField;
import java.util.List;
import lombok.Data;

@Data
public class Step {

    private List<Processor> params;

    private String id;

    private String script;

    private String productName;

    private String type;

    private List<ReturnField> returnFields;

    private String responseScript;

    private String actionId;

    private String value;

    private String serviceName;

    private String executeMode;

    private String description;
}
