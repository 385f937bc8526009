/*
 * Static helpers that change the structures passed in. buildTree walks a component tree
 * depth-first and indexes each component that has a schema under its dotted path.
 * analysisComponents collapses a single non-head form when a grid or tab group sits at the same
 * level.
 */
package com.drarenor.athena.uibot.component.domain;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.util.StringUtils;

public class ComponentUtils {

    private ComponentUtils(){}

    /**
     * 组装组件树，生成组件map
     *
     * @param components 组件数据
     * @param componentMap 组件树存储的容器
     */
    public static void buildTree(List<AbstractComponent> components, Map<String, AbstractComponent> componentMap){
        if (CollectionUtils.isEmpty(components)) {
            return;
        }
        for (AbstractComponent component : components) {
            if (component == null) {
                continue;
            }
            // A component with no schema is not indexed, but its children are still visited below.
            if (component.getSchema() != null) {
                // For example, path "a.b" with schema "c" gives the key "a.b.c", and an empty path
                // gives "c"; a later component with the same key replaces the earlier one.
                String fullPath = StringUtils.isEmpty(component.getPath()) ? component.getSchema() : component.getPath() + "." + component.getSchema();
                componentMap.put(fullPath, component);
            }
            if (component instanceof ContainComponent) {
                // Recursion stops where getSubComponents returns null or an empty list, because
                // the isEmpty guard catches both.
                ContainComponent<AbstractComponent> containComponent = (ContainComponent<AbstractComponent>) component;
                buildTree(containComponent.getSubComponents(), componentMap);
            }
        }
    }

    /**
     * 解析组件：存在表格或分页组件且最多只有一个表单组件时，将非_HEAD的表单组件设为折叠
     *
     * @param components 组件结构
     */
    public static void analysisComponents(List<AbstractComponent> components) {
        // A single component can't be both a form and a grid or tab group, so nothing can
        // collapse.
        if (CollectionUtils.isEmpty(components) || components.size() == 1) {
            return;
        }
        // 只有存在表格件和分页器才需要判断并设置折叠
        boolean needCollapse = needCollapseComponent(components);
        if (!needCollapse) {
            return;
        }
        List<FormComponent> formComponentList = components.stream().filter(component -> component instanceof FormComponent).map(component -> {
            return (FormComponent) component;
        }).collect(Collectors.toList());
        // With two or more forms nothing collapses; with none, the loop below does nothing.
        if (formComponentList.size() > 1) {
            return;
        }
        for (FormComponent formComponent : formComponentList) {
            if (CollectionUtils.isEmpty(formComponent.getGroup()) || StringUtils.isEmpty(formComponent.getSchema())) {
                continue;
            }
            // This is a substring match, so a schema such as "ORDER_HEAD_X" also stays expanded.
            if (!formComponent.getSchema().contains("_HEAD")) {
               formComponent.setCollapse(Boolean.TRUE);
            }
        }
    }

    /**
     * 需要折叠组件判断
     * @param components 组件结构
     * @return 是否包含表格或分页组件
     */
    public static boolean needCollapseComponent(List<AbstractComponent> components) {
        // Only the top level is checked; a grid nested inside a container is not found.
        return components.stream().anyMatch(component -> (component instanceof GridComponent || component instanceof TabGroupComponent));
    }

}
