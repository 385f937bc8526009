/*
 * Variable with key, name and type strings plus multilingual text as nested maps.
 */
package com.drarenor.athena.domain.core.approve;

import java.util.Map;
import lombok.Data;

@Data
public class ApproveDecisionVariable {

    private String key;

    private Map<String,Map<String,String>> lang;

    private String name;

    private String type;
}
