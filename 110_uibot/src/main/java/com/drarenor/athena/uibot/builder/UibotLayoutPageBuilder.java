/*
 * Wraps a dynamic form's flat layout in a single layout container and returns a new form holding
 * only that container, its execute context and its rules. Two cases skip the wrapping: an empty
 * layout and a style that already marks a grid layout. The container comes from the inherited
 * buildLayoutContainComponent. buildHeader and buildContent are overridden hooks of that base
 * builder: the header gathers TOOLBAR entries and the content copies the form's properties.
 */
package com.drarenor.athena.uibot.builder;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;

import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.GeneralContainComponent;
import com.drarenor.athena.uibot.component.domain.LayoutContainComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

@Component
public class UibotLayoutPageBuilder extends LayoutPageBuilderBase {

    @Override
    public String supportKey() {
        return "UibotLayoutPageBuilder";
    }

    @Override
    public DynamicForm convertFromDynamicForm(DynamicForm dynamicForm) {
        List<AbstractComponent> layoutList = dynamicForm.getLayout();


        // A null or empty layout yields a fresh empty form, so the input's execute context and
        // rules are dropped as well.
        if (CollectionUtils.isEmpty(layoutList)) {
            return new DynamicForm();
        }
        Map<String, Object> style = dynamicForm.getStyle();
        // A style holding the grid_layout key means the form is already laid out, so the input
        // object itself is returned unwrapped.
        if (style != null && style.containsKey("grid_layout")) {
            return dynamicForm;
        }

        BuildContext buildContext = new BuildContext();
        buildContext.setDynamicForm(dynamicForm);

        LayoutContainComponent layoutContainComponent = buildLayoutContainComponent(buildContext);
        // The output keeps only execute context and rules from the input, and its layout is a
        // one-element list holding the container.
        DynamicForm dynamicFormLast = new DynamicForm();
        dynamicFormLast.setExecuteContext(dynamicForm.getExecuteContext());
        dynamicFormLast.setRules(dynamicForm.getRules());
        dynamicFormLast.setLayout(Lists.newArrayList(layoutContainComponent));
        return dynamicFormLast;
    }

    @Override
    protected GeneralContainComponent buildHeader(List<AbstractComponent> layoutList) {

        // removeWithAddIf moves every TOOLBAR entry out of layoutList into the returned list, so
        // the caller's list is changed and no longer holds its toolbars.
        List<AbstractComponent> toolBarComponentList = CollUtil.removeWithAddIf(layoutList, layout -> "TOOLBAR".equals(layout.getType()));
        // Stays null when no toolbar was found, so no header container is produced.
        GeneralContainComponent header = null;
        if (CollectionUtils.isNotEmpty(toolBarComponentList)) {
            header = new GeneralContainComponent();
            header.setGroup(toolBarComponentList);
        }
        return header;
    }

    @Override
    protected GeneralContainComponent buildContent(DynamicForm dynamicForm) {
        // 复制一份属性
        GeneralContainComponent content = new GeneralContainComponent();
        // BeanUtil matches properties by name, so only properties that the form and the container
        // share are carried over.
        BeanUtil.copyProperties(dynamicForm, content);
        return content;
    }
}
