/*
 * Builds the UI component for a field whose tag groups include one with tag code "GROUP_TAB". The
 * groups are split into that tab group and the rest. A tab component is built from the tab group,
 * and the rest go to the shared component interpreter. If that result is a grid, the tab component
 * becomes the group of its first drawer-button column. If it is a form, it is wrapped in a new
 * form that holds both the original and the tab. Without a tab group nothing is built and null is
 * returned.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;

import com.drarenor.athena.uibot.component.FormComponentImpl;
import com.drarenor.athena.uibot.component.TabGroupComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.FormComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.component.domain.GridComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.GroupMetadataField;
import com.drarenor.athena.uibot.interpreter.ComponentTagInterpreter;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class TabTagInterpreter {

    @Lazy
    @Resource
    private ComponentTagInterpreter componentTagInterpreter;
    @Resource
    private TabGroupComponentImpl tabGroupComponentImpl;
    @Resource
    private FormComponentImpl formComponentImpl;

    /**
     * 一般标签先解析，赋值给grid的columns
     * 抽屉标签暂时单独解析，挂到按钮下面
     */
    public AbstractComponent createComponent(MetadataField metadataField,
                                             List<GroupMetadataField> tagGroupList,
                                             BuildContext buildContext,
                                             ApiMetadata apiMetadata) {
        // If several groups carry GROUP_TAB, the last one is kept and the earlier ones go to
        // neither the tab nor the other list, so they are dropped.
        GroupMetadataField tabGroup = null;
        List<GroupMetadataField> otherGroupList = Lists.newArrayList();
        for (GroupMetadataField tagGroup : tagGroupList) {
            if ("GROUP_TAB".equals(tagGroup.getTagCode())) {
                tabGroup = tagGroup;
            } else {
                otherGroupList.add(tagGroup);
            }
        }

        // Null tells the caller that this interpreter does not apply and the field must be handled
        // some other way.
        if (tabGroup == null) {
            return null;
        }

        // The tab component is built first so it can be attached to whatever the remaining groups
        // produce.
        AbstractComponent tabComponent = tabGroupComponentImpl.createComponent(tabGroup, buildContext);

        // 一般按照form处理
        AbstractComponent abstractComponent = componentTagInterpreter.componentInterpreter(metadataField, otherGroupList, buildContext, apiMetadata);
        // Only a grid is changed here and only a form is wrapped below; any other result comes
        // back unchanged.
        fillDrawerButtonGroup(abstractComponent, tabComponent);

        return wrapFormComponent(abstractComponent, tabComponent);
    }

    /**
     * Puts the tab component under the first drawer button among the grid's column definitions, so
     * the tabs belong to that button rather than to the grid body.
     */
    private void fillDrawerButtonGroup(AbstractComponent abstractComponent, AbstractComponent tabComponent) {
        // 标签一般是按钮
        if (abstractComponent instanceof GridComponent) {
            GridComponent gridComponent = (GridComponent) abstractComponent;
            List<GridColumnDef> columnDefs = gridComponent.getColumnDefs();
            // Only the first entry of each column's columns is checked. A drawer button in second
            // place, for example, is not found.
            for (GridColumnDef columnDef : columnDefs) {
                AbstractComponent drawerButton = CollUtil.getFirst(columnDef.getColumns());
                if (drawerButton != null &&
                        "DRAWER_BUTTON".equals(drawerButton.getType())) {
                    // The drawer button's group is replaced with a new list that holds only the
                    // tab component.
                    GridColumnDef drawerButtonDef = (GridColumnDef) drawerButton;
                    drawerButtonDef.setGroup(Lists.newArrayList(tabComponent));
                    // Stops at the first match, so at most one drawer button gets the tabs.
                    break;
                }
            }
        }
    }

    /**
     * A form result becomes the wrapper's first child, with the tab component as its second child.
     */
    private AbstractComponent wrapFormComponent(AbstractComponent abstractComponent, AbstractComponent tabComponent) {
        if (abstractComponent instanceof FormComponent) {
            // BeanUtil.copyProperties creates a new FormComponent and copies over the properties
            // with matching names. The group set on the next line overrides any group that was
            // copied.
            FormComponent formComponentWrapper = BeanUtil.copyProperties(abstractComponent, FormComponent.class);
            formComponentWrapper.setGroup(Lists.newArrayList(abstractComponent, tabComponent));
            return formComponentWrapper;
        }

        // Non-form results, including null, are returned without a wrapper.
        return abstractComponent;
    }
}
