/*
 * Prepares tree-data pages in two ways. createDynamicLayout rebuilds a page through the DSL
 * builder after mapping the tree category to a single- or double-document category.
 * convertOldToNew merges separate top, left and right layouts into one layout container holding a
 * header, a sider and a content area. Shown parts become general containers copied from their
 * forms. Hidden or absent parts stay null. The sider's leading tree component gets its tree
 * configuration rebuilt.
 */
package com.drarenor.athena.uibot.template;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.TreeConfigDTO;
import com.drarenor.athena.uibot.builder.DslTreeDataPageBuilder;
import com.drarenor.athena.uibot.component.TreeDataComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.GeneralContainComponent;
import com.drarenor.athena.uibot.component.domain.LayoutContainComponent;
import com.drarenor.athena.uibot.component.domain.TreeDataComponent;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.DynamicLayout;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DesignerTreeDataPageTemplate {

    @Autowired
    private DslTreeDataPageBuilder dslTreeDataPageBuilder;

    public DynamicLayout createDynamicLayout(ExecuteContext executeContext, PageDefine pageDefine) {
        // The category change is made on a clone, so the caller's context keeps its tree category.
        ExecuteContext newExecuteContext = executeContext.clone();
        //调整分类
        if("TREEDATA-SINGLE-DOCUMENT".equals(executeContext.getCategory())) {
            newExecuteContext.setCategory("SINGLE-DOCUMENT");
        } else {
            newExecuteContext.setCategory("DOUBLE-DOCUMENT");
        }
        DynamicForm dynamicForm = dslTreeDataPageBuilder.createPage(newExecuteContext, pageDefine);
        DynamicLayout dynamicLayout = new DynamicLayout();
        // The original context is attached, not the clone, so the result reports the unmapped
        // category.
        dynamicLayout.setExecuteContext(executeContext);
        dynamicLayout.setLayout(dynamicForm.getLayout());
        dynamicLayout.setRules(dynamicForm.getRules());
        return dynamicLayout;
    }

    /**
     * Positions are matched case-sensitively against top, left and right. Other positions are
     * ignored, and if two layouts share a position the later one in the list wins. A missing
     * position leaves that area null.
     */
    public DynamicLayout convertOldToNew(ExecuteContext executeContext, List<DynamicLayout> dynamicLayoutList) {
        DynamicLayout topLayout = null, leftLayout = null, rightLayout = null;
        for (DynamicLayout dynamicLayout : dynamicLayoutList) {
            String position = dynamicLayout.getPosition();
            if ("top".equals(position)) {
                topLayout = dynamicLayout;
                continue;
            }
            if ("left".equals(position)) {
                leftLayout = dynamicLayout;
                continue;
            }
            if ("right".equals(position)) {
                rightLayout = dynamicLayout;
                continue;
            }
        }

        GeneralContainComponent header = convertHeader(topLayout);
        GeneralContainComponent sider = convertSider(leftLayout);
        GeneralContainComponent content = convertContent(rightLayout);

        LayoutContainComponent layoutContainComponent = new LayoutContainComponent();
        layoutContainComponent.setHeader(header);
        layoutContainComponent.setSider(sider);
        layoutContainComponent.setContent(content);

        DynamicLayout dynamicLayout = new DynamicLayout();
        dynamicLayout.setExecuteContext(executeContext);
        dynamicLayout.setLayout(Lists.newArrayList(layoutContainComponent));
        // Rules come only from the top layout's form; rules on the left and right forms are not
        // carried over.
        if (topLayout != null && topLayout.getDynamicForm() != null) {
            dynamicLayout.setRules(topLayout.getDynamicForm().getRules());
        }
        return dynamicLayout;
    }

    private GeneralContainComponent convertHeader(DynamicLayout topLayout) {
        return convertCommon(topLayout, null);
    }

    private GeneralContainComponent convertSider(DynamicLayout leftLayout) {
        // Only the first component of the sider group is checked. When it is a tree-data
        // component, its tree configuration is rebuilt from its own config DTO.
        return convertCommon(leftLayout, group -> {
            if(CollectionUtils.isEmpty(group)){
                return;
            }
            AbstractComponent abstractComponent = group.get(0);
            if (abstractComponent instanceof TreeDataComponent) {
                TreeDataComponent treeDataComponent = (TreeDataComponent) abstractComponent;
                TreeConfigDTO treeConfigDTO = treeDataComponent.getTreeConfigDTO();
                TreeDataComponentImpl.rebuildTreeConfig(treeDataComponent, treeConfigDTO);
            }

        });
    }

    private GeneralContainComponent convertContent(DynamicLayout rightLayout) {
        return convertCommon(rightLayout, null);
    }

    /**
     * Returns null when the layout is null or enableShow is not true; a null flag counts as
     * hidden.
     */
    private GeneralContainComponent convertCommon(DynamicLayout dynamicLayout, Consumer<List<AbstractComponent>> consumer) {
        if (dynamicLayout == null) {
            return null;
        }
        GeneralContainComponent content = null;
        Boolean enableShow = dynamicLayout.getEnableShow();
        if (BooleanUtils.isTrue(enableShow)) {
            DynamicForm dynamicForm = dynamicLayout.getDynamicForm();
            // Serializing the form to JSON and reading it back as a GeneralContainComponent
            // carries over the form's matching properties into a new object.
            content = JsonUtils.jsonToObject(JsonUtils.objectToString(dynamicForm), GeneralContainComponent.class);
            content.setTitle(dynamicLayout.getTitle());
            content.setAllBatch(dynamicLayout.isAllBatch());
            List<AbstractComponent> group = dynamicForm.getLayout();
            // The consumer below receives the same list object passed to setGroup, the form's
            // layout.
            content.setGroup(group);
            if (consumer != null) {
                consumer.accept(group);
            }
        }
        return content;
    }
}
