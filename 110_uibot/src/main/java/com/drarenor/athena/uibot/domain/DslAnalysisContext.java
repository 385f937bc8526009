/*
 * Keeps, per thread, the DSL components gathered during analysis, grouped by type into lists in
 * insertion order. init replaces the map with an empty one and clear drops it, so the next access
 * on that thread starts fresh; without clear, a reused thread keeps earlier components.
 */
package com.drarenor.athena.uibot.domain;

import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.compress.utils.Lists;

public class DslAnalysisContext {

    private static final ThreadLocal<Map<String, List<AbstractComponent>>> DSL_COMPONENT_CONTEXT = ThreadLocal.withInitial(HashMap::new);

    /**
     * 初始化Dsl组件的上下文变量
     */
    public static void initComponentContext() {
        DSL_COMPONENT_CONTEXT.set(Maps.newHashMapWithExpectedSize(1));
    }

    /**
     * 添加Dsl组件的上下文变量
     */
    public static void addComponentContext(String type, AbstractComponent component) {
        Map<String, List<AbstractComponent>> map = DSL_COMPONENT_CONTEXT.get();
        // The first component of a type creates its list; later ones of that type append to it.
        List<AbstractComponent> abstractComponents = map.computeIfAbsent(type, key -> Lists.newArrayList());
        abstractComponents.add(component);
    }

    /**
     * 获取Dsl组件的上下文对象
     */
    public static Map<String, List<AbstractComponent>> getComponentContext() {
        return DSL_COMPONENT_CONTEXT.get();
    }

    /**
     * 清理Dsl组件的上下文
     */
    public static void clearComponentContext() {
        DSL_COMPONENT_CONTEXT.remove();
    }
}
