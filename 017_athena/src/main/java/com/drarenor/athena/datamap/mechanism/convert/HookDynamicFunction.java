/*
 * Names one function call in a hook: hook, function, source id and a parameter map.
 */
package com.drarenor.athena.datamap.mechanism.convert;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.util.Map;

/**
 * Lombok equals and hashCode cover all four fields, so equal entries collapse in a set.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Accessors(chain = true)
public class HookDynamicFunction {

    /**
     * hook id
     */
    private String hookName;

    /**
     * 函数名称
     */
    private String functionName;

    /**
     * 源数据 id
     */
    private String sourceId;

    /**
     * 参数
     */
    private Map<String, Object> parameter;

}
