/*
 * Assembles a tab group: a TABS container whose tabs each wrap one already-built child component.
 * createComponent gathers tab definitions from the page definition and from every operation on it,
 * and indexes them by target. It then matches each target against the full names of the group's
 * sub-fields. A match whose field holds an AbstractComponent as object data becomes a tab, titled
 * by the tab definition or, failing that, by the field description. The no-argument initComponent
 * supplies the empty container for every entry point, so the demo and metadata entry points return
 * a group with no tabs.
 */
package com.drarenor.athena.uibot.component;

import cn.hutool.core.collection.CollUtil;

import com.drarenor.athena.uibot.activity.domain.OperationDTO;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.TmTab;
import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.TabComponent;
import com.drarenor.athena.uibot.component.domain.TabGroupComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.GroupMetadataField;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * <p>
 * Group控件组件实现
 * </p>
 */
@Component("tabGroupComponentImpl")
public class TabGroupComponentImpl extends AbstractTopComponentService implements ComponentService {


    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path,
                                                List<MetadataField> responseFields) {
        return initComponent();
    }

    @Override
    public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        return initComponent();
    }

    @Override
    public AbstractComponent initComponent() {
        TabGroupComponent tabGroupComponent = new TabGroupComponent();
        // Each call gets a new random id, so two groups built for the same page do not share an
        // id.
        tabGroupComponent.setId(UUID.randomUUID().toString());
        tabGroupComponent.setType("TABS");
        tabGroupComponent.setDataType("object");
        tabGroupComponent.setTabs(Lists.newArrayList());
        return tabGroupComponent;
    }

    @Override
    public AbstractComponent createComponent(GroupMetadataField groupMetadataField, BuildContext buildContext) {
        List<AbstractComponent> tabGroup = Lists.newArrayList();
        TabGroupComponent tabGroupComponent = (TabGroupComponent) initComponent();
        // The list is attached before any early return, so even an empty result carries a tab
        // list, which later additions fill in place.
        tabGroupComponent.setTabs(tabGroup);

        // A missing group or missing sub-field list yields the empty group without reading the
        // build context.
        if(null==groupMetadataField || null==groupMetadataField.getMetadataFields()){
            return tabGroupComponent;
        }
        PageDefine pageDefine = buildContext.getPageDefine();
        // Operations without a list count as none, but the page-level tab list must be non-empty
        // or the empty group is returned.
        List<OperationDTO> operations = Optional.ofNullable(pageDefine.getOperations()).orElse(Lists.newArrayList());
        List<TmTab> tabs = pageDefine.getTabs();
        if(CollectionUtils.isEmpty(tabs)) {
            return tabGroupComponent;
        }
        // Copied so that appending operation tabs leaves the page definition's own tab list
        // unchanged.
        List<TmTab> allTabs = Lists.newArrayList(tabs);
        for (OperationDTO operation : operations) {
            CollUtil.addAll(allTabs,operation.getTabs());
        }
        // key为tab的target，value为对应的tab对象
        Map<String, TmTab> tabTargetMap = allTabs.stream()
                .collect(Collectors
                        .toMap(TmTab::getTarget, Function.identity(), (v1, v2) -> v2, LinkedHashMap::new));

        // In the map built above, a repeated target keeps its first position but takes the last
        // tab seen. An operation tab therefore overrides a page tab with the same target, while
        // tab order still follows first appearance.
        List<MetadataField> subEleList = groupMetadataField.getMetadataFields();
        // Tabs come out in target order, and within a target in sub-field order; e.g. targets [b,
        // a] with fields [a, b] produce tab b, then tab a.
        tabTargetMap.forEach((target, tmTab) -> {
            for (MetadataField subEle : subEleList) {
                String fullName = subEle.getFullName();
                if (!fullName.equals(target)) {
                    continue;
                }
                TabComponent tabComponent = createTabComponent(subEle, tmTab);
                // addIfAbsent keeps the group from receiving an element equal to one already in
                // it.
                CollUtil.addIfAbsent(tabGroup, tabComponent);
            }
        });

        return tabGroupComponent;
    }

    private TabComponent createTabComponent(MetadataField subEle,
                                            TmTab tmTab) {
        // Returns null instead of throwing when there is no tab definition or the field holds no
        // built component.
        if(null==tmTab){
            return null;
        }
        Object componentObj = subEle.getObjectData();
        if(!(componentObj instanceof AbstractComponent)) {
            return null;
        }
        // 组件名称(自定义名称优先)
        String description = subEle.getDescription();
        String tabTitle = tmTab.getTitle();
        // Example: a tab title "Details" wins over the description "Order lines", while a blank or
        // null tab title falls back to "Order lines".
        String title = StringUtils.isBlank(tabTitle) ? description : tabTitle;

        TabComponent tabComponent = new TabComponent();
        tabComponent.setId(UUID.randomUUID().toString());
        tabComponent.setTitle(title);
        tabComponent.setIsDefault(tmTab.getIsDefault());

        // This is the same object checked above, now read through the typed getter; the tab's
        // group holds only this one component.
        AbstractComponent subComponent = subEle.getObjectData();
        tabComponent.setGroup(Lists.newArrayList(subComponent));
        return tabComponent;
    }

}
