/*
 * Converts a field into a drawer-button descriptor, whatever the parent component type. The demo
 * path builds one from the path alone, using the path as both header name and path, with
 * switchData on. initComponent takes switchData from the first operation, copies the field's
 * description and path, and then clears the field's operations and tag definitions, so later
 * processing of the same field object sees neither.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.activity.domain.OperationDTO;
import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.DrawerButtonComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

/**
 * 抽屉按钮组件转换器
 */
@Component(value = "drawerButtonComponent")
public class DrawerButtonComponentImpl extends AbstractComponentService implements ComponentService {
    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        DrawerButtonComponent drawerButtonComponent = new DrawerButtonComponent();
        drawerButtonComponent.setType("DRAWER_BUTTON");
        drawerButtonComponent.setHeaderName(path);
        drawerButtonComponent.setSwitchData(true);
        drawerButtonComponent.setPath(path);
        return drawerButtonComponent;
    }

    @Override
    public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        List<OperationDTO> operations = metadataField.getOperations();
        // switchData defaults to true when there are no operations; only the first operation is
        // consulted even if several exist.
        boolean switchData = true;
        if (CollectionUtils.isNotEmpty(operations)) {
            switchData = operations.get(0).getSwitchData();
        }
        DrawerButtonComponent drawerButtonComponent = new DrawerButtonComponent();
        drawerButtonComponent.setType("DRAWER_BUTTON");
        drawerButtonComponent.setHeaderName(metadataField.getDescription());
        drawerButtonComponent.setSwitchData(switchData);
        drawerButtonComponent.setPath(metadataField.getPath());
        drawerButtonComponent.setGroup(Lists.newArrayList());
        drawerButtonComponent.setSchema("");
        // Clearing must come after switchData is read above; in the other order, getOperations
        // would return null and switchData would always fall back to true.
        metadataField.setOperations(null);
        metadataField.setTagDefinitions(null);
        return drawerButtonComponent;
    }
}
