package com.drarenor.athena.datamap.mechanism.convert;

import com.drarenor.athena.mechanism.bo.HookBO;
import lombok.Data;
import lombok.experimental.Accessors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * hook 信息
 *
 */
@Data
@Accessors(chain = true)
public class HooksInfo {

    /**
     * hook 字符串信息
     */
    private String hookStr;

    /**
     * 解析后的 hook 信息
     */
    private HookBO hook;

    /**
     * 请求参数
     */
    private List<Object> apiList = new ArrayList<>();

    /**
     * 回参后的结果信息
     */
    private Map<String, Object> targetMap = new HashMap<>();

    /**
     * hook 里嵌套的函数
     */
    private Set<HookDynamicFunction> dynamicFunctions = new HashSet<>();

}
