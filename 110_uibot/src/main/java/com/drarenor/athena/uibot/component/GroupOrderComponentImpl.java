/*
 * Builds a "GROUP_ORDER" component whose schema and setting come from the "project-settings" entry
 * of the page definition's settings JSON. initComponent reads the page define from the build
 * context. When present, it copies the row size type for task pages and pulls schema and setting
 * through getGroupOrderSettings. The static helpers let other code look up the same settings block
 * and test whether its "target" equals a header name.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.GroupOrderComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.service.dealWithService.GroupSettingService;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.List;
import java.util.UUID;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("groupOrderComponent")
public class GroupOrderComponentImpl extends AbstractTopComponentService implements ComponentService {
    @Autowired
    GroupSettingService groupSettingService;

    private static final String TYPE = "GROUP_ORDER";

    /**
     * The key under which the group-order block sits inside a page's settings JSON.
     */
    public static final String GROUP_ORDER_SETTING_KEY = "project-settings";

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("object");
        metadataField.setDescription("分组组件");
        metadataField.setName(GroupOrderComponentImpl.TYPE);
        metadataField.setDataType("object");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        responseFields.add(metadataField);
        return createComponent(metadataField, null, null, buildContext);
    }

    @Override
    public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        GroupOrderComponent groupOrderComponent = new GroupOrderComponent();
        groupOrderComponent.setId(UUID.randomUUID().toString());
        groupOrderComponent.setDescription("");
        groupOrderComponent.setType(GroupOrderComponentImpl.TYPE);
        // With no page define, schema, setting and rowSizeType stay unset; dataType is "array" in
        // every case.
        if(buildContext.getPageDefine()!=null) {
            // Only a TaskPageDefine carries a row size type; other page defines leave it unset.
            if(buildContext.getPageDefine() instanceof TaskPageDefine){
                groupOrderComponent.setRowSizeType(((TaskPageDefine)buildContext.getPageDefine()).getRowSizeType());
            }
            groupOrderComponent.setSchema(getSchema(buildContext.getPageDefine().getSettings()));
            groupOrderComponent.setSetting(getSetting(buildContext.getPageDefine().getSettings()));
        }
        groupOrderComponent.setDataType("array");
        return groupOrderComponent;

    }

    private JSONObject getSetting(JSONObject settings) {
        JSONObject groupOrderSetting = getGroupOrderSettings(settings);
        // Returns the settings block itself, or null when it is missing.
        return null != groupOrderSetting ?  groupOrderSetting : null;
    }

    /**
     * Example: settings {"project-settings":{"schema":"a"}} gives "a"; a block without a "schema"
     * key, or no block at all, gives null.
     */
    private String getSchema(JSONObject settings) {
       JSONObject groupOrderSettings = getGroupOrderSettings(settings);
       if ( null != groupOrderSettings && groupOrderSettings.containsKey("schema") ){
           return groupOrderSettings.getString("schema");
       }
       else {
           return null;
       }
    }

    /**
     * False when settings is null, the block is missing or it has no "target" key. Otherwise the
     * comparison uses StringUtils.equals, so {"target":"qty"} with headerName "qty" gives true.
     */
    public static boolean isContainGroupOrderSettings(JSONObject settings, String headerName) {
        JSONObject groupSetting = getGroupOrderSettings(settings);
        if ( null != groupSetting && groupSetting.containsKey("target") ){
            return StringUtils.equals(headerName, groupSetting.getString("target"));
        } else {
            return false;
        }
    }

    /**
     * Only the key's presence is checked; its value is read as a JSON object.
     */
    public static JSONObject getGroupOrderSettings(JSONObject settings) {
        if (null != settings && settings.containsKey(GROUP_ORDER_SETTING_KEY)){
            return settings.getJSONObject(GROUP_ORDER_SETTING_KEY);
        } else {
            return null;
        }
    }
}
