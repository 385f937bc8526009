/*
 * Basic component description: a ComponentTypeEnum type, a code, and multilingual text as nested
 * string maps.
 */
package com.drarenor.athena.domain.component.bo;

import com.drarenor.athena.domain.component.ComponentTypeEnum;
import java.util.Map;
import lombok.Data;

@Data
public class ComponentBaseInfoBO {

    private ComponentTypeEnum type;

    private Map<String,Map<String,String>> lang;

    private String code;
}
