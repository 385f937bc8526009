/*
 * Parses per-field decimal and unit settings from text into component objects. Both methods return
 * null for null, empty or whitespace-only input.
 */
package com.drarenor.athena.show.domain.agileDataDTO;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.show.component.ComponentDecimalRule;
import com.drarenor.athena.show.component.ComponentUnit;

import org.apache.commons.lang3.StringUtils;

public final class ConvertAgileDataUtils {

    private ConvertAgileDataUtils() {
    }

    /**
     * 小数规则(JSON文本)转组件规则，空值返回null
     */
    public static ComponentDecimalRule getDecimalRule(String decimalRule) {
        if (StringUtils.isBlank(decimalRule)) {
            return null;
        }
        return JsonUtils.jsonToObject(decimalRule, ComponentDecimalRule.class);
    }

    /**
     * 单位：JSON文本按组件解析，其它文本即单位本身
     */
    public static ComponentUnit getUnitRule(String unit) {
        if (StringUtils.isBlank(unit)) {
            return null;
        }
        // Text whose first non-space character is '{' is parsed as JSON, for example
        // {"unit":"kg"}. Any other text, such as "kg", is stored untrimmed as the unit itself.
        if (unit.trim().startsWith("{")) {
            return JsonUtils.jsonToObject(unit, ComponentUnit.class);
        }
        ComponentUnit componentUnit = new ComponentUnit();
        componentUnit.setUnit(unit);
        return componentUnit;
    }
}
