package com.drarenor.athena.datamap.mechanism.convert;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Map;

/**
 * js表达式解析的实体对象
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class DynamicFunction {


    /**
     * 函数名称
     */
    private String functionName;

    /**
     * 参数
     */
    private Map<String, String> parameter;


}
