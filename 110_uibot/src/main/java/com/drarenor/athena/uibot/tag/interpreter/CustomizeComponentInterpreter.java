/*
 * Turns a tag whose extended info carries a "component" map into either a table column definition
 * or a standalone customized component. The interpreter method picks the shape from the build
 * context: a parent component type of TABLE yields a GridColumnDef, anything else a
 * CustomizeComponent. In both shapes the metadata field, when given, supplies header, schema, data
 * type and path, and the component map's keys then override or extend them. A theme title marked
 * as custom is applied last and replaces the header.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.uibot.component.api.CapableComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.CustomizeComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.IconDefinition;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

@Service("customizeComponentInterpreter")
public class CustomizeComponentInterpreter implements TagInterpreter, CapableComponentService {


    /**
     * Returns null, so no component is built, when the tag has no extended info, has no
     * "component" entry, or has a component map without a "type" key.
     */
    @Override
    public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {

        if (tagDefinition.getExtendedInfo() == null || !tagDefinition.getExtendedInfo().containsKey("component")) {
            return null;
        }

        // 组件定义
        Map component = (Map) tagDefinition.getExtendedInfo().get("component");

        // 强制 type 为必须参数
        if (!component.containsKey("type")) {
            return null;
        }

        // 组件定义为空时返回null
        if (component == null) {
            return null;
        }

        // 拼接表格column
        if (buildContext.getParentComponentType() != null && buildContext.getParentComponentType().equals("TABLE")) {
            GridColumnDef gridColumnDef = new GridColumnDef();

            // 获取字段信息
            if (metadataField != null) {
                gridColumnDef.setHeaderName(metadataField.getDescription());
                gridColumnDef.setSchema(metadataField.getName());

                // 此处获取关联表信息 重要
                if(component.containsKey("relationSchemas") && null != component.get("relationSchemas")){
                    gridColumnDef.setRelationSchemas((List)component.get("relationSchemas"));
                }


                // 文字类型
                gridColumnDef.setDataType(metadataField.getDataType());
                gridColumnDef.setPath(metadataField.getPath()); //转成定制组件时, 赋值path , 新增数据时返回

                // Column editability mirrors the field's canEdit flag in both directions.
                if (metadataField.isCanEdit()) {
                    gridColumnDef.setEditable(true);
                } else {
                    // 非编辑字段
                    gridColumnDef.setEditable(false);
                }

                // Object fields and fields whose name contains "remark" (e.g. "remark_text") start
                // at width 230; a positive "width" in the component map replaces this further
                // down.
                if (metadataField.isObjectField()) {
                    gridColumnDef.setWidth(230);
                } else if (metadataField.getName() != null && metadataField.getName().contains("remark")) {
                    gridColumnDef.setWidth(230);
                }
            }

            // 组件类型
            gridColumnDef.setType(component.get("type").toString());

            // 定义扩展参数
            if (component.containsKey("setting") && component.get("setting") != null) {
                // The setting value is written to JSON text with JsonUtils and parsed back into a
                // net.sf.json JSONObject, which is the type the column stores.
                String json = JsonUtils.objectToString(component.get("setting"));
                gridColumnDef.setSetting(JSONObject.fromObject(json));
            }


            // Runs before the explicit "disabled" key, so a component value "disabled": "false"
            // clears the disabled flag set here but leaves editable false.
            if(isComponentReadOnlyAfterInit(buildContext)){
                gridColumnDef.setDisabled(true);
                gridColumnDef.setEditable(false);
            }

            // 是否禁用
            if (component.containsKey("disabled")) {
                // Boolean.valueOf(String) gives true only for "true" in any letter case, so values
                // such as "yes" or "1" leave the column enabled.
                gridColumnDef.setDisabled(Boolean.valueOf(component.get("disabled").toString()));
            }

            // 图标
            if (component.containsKey("icon")) {
                // The single icon name is wrapped in a one-element IconDefinition list because the
                // column holds a list of icons.
                List<IconDefinition> iconDefinitions = new ArrayList<>();
                IconDefinition iconDefinition = new IconDefinition();
                iconDefinition.setName(component.get("icon").toString());
                iconDefinitions.add(iconDefinition);
                gridColumnDef.setIcon(iconDefinitions);
            }

            // 样式
            if (component.containsKey("className")) {
                gridColumnDef.setClassName(component.get("className").toString());
            }

            // 描述
            if (component.containsKey("description")) {
                gridColumnDef.setDescription(component.get("description").toString());
            }

			// scope标记行内
			if (component.containsKey("scope")) {
				gridColumnDef.setScope(component.get("scope").toString());
			}


            // 表扩展参数
            if (component.containsKey("extendParas") && component.get("extendParas") instanceof Map) {
                // Taken only when the value is a Map; any other value type is ignored instead of
                // failing the cast.
                gridColumnDef.setExtendParas((Map) component.get("extendParas"));
            }

			if(component.containsKey("width")){
				// Integer.parseInt throws NumberFormatException for a value such as "120px"; zero
				// or negative widths keep the earlier width (230 or unset).
				int width = Integer.parseInt(component.get("width").toString());
				if(width > 0) {
					gridColumnDef.setWidth(width);
				}
			}

            if(component.containsKey("rowCount")){
				// Same parsing rule as width: a non-integer throws, and only a positive count is
				// applied.
				int rowCount = Integer.parseInt(component.get("rowCount").toString());
				if(rowCount > 0) {
					gridColumnDef.setRowCount(rowCount);
				}
            }


            // getCustomTitle is a Boolean checked for null before unboxing; when it is true the
            // theme title replaces the field description as the header.
            if (tagDefinition.getThemeMapTag() != null && tagDefinition.getThemeMapTag().getCustomTitle() != null && tagDefinition.getThemeMapTag().getCustomTitle()) {
                gridColumnDef.setHeaderName(tagDefinition.getThemeMapTag().getTitle());
            }
            if (metadataField != null) {
                gridColumnDef.setPath(metadataField.getPath());
            }
            return gridColumnDef;
        } else {

            // 定义自定义组件
            CustomizeComponent customizeComponent = new CustomizeComponent();
            // Outside a table the component's id and schema both take the field name.
            customizeComponent.setType(component.get("type").toString());

            if (metadataField != null) {
                customizeComponent.setId(metadataField.getName());
                customizeComponent.setSchema(metadataField.getName());
                // 此处获取关联表信息 重要
                if(component.containsKey("relationSchemas") && null != component.get("relationSchemas")){
                    customizeComponent.setRelationSchemas((List)component.get("relationSchemas"));
                }
                customizeComponent.setHeaderName(metadataField.getDescription());

                customizeComponent.setDataType(metadataField.getDataType());
                customizeComponent.setPath(metadataField.getPath()); //转成定制组件时, 赋值path , 新增数据时返回

                // Only a true canEdit sets editable here; otherwise the component keeps the
                // editable value it was created with.
                if (metadataField.isCanEdit()) {
                    customizeComponent.setEditable(true);
                }
            }

            if(isComponentReadOnlyAfterInit(buildContext)){
                customizeComponent.setDisabled(true);
                customizeComponent.setEditable(false);
            }

            // 是否禁用
            if (component.containsKey("disabled")) {
                customizeComponent.setDisabled(Boolean.valueOf(component.get("disabled").toString()));
            }

            // 图标
            if (component.containsKey("icon")) {
                List<IconDefinition> iconDefinitions = new ArrayList<>();
                IconDefinition iconDefinition = new IconDefinition();
                iconDefinition.setName(component.get("icon").toString());
                iconDefinitions.add(iconDefinition);
                customizeComponent.setIcon(iconDefinitions);
            }

            // 样式
            if (component.containsKey("className")) {
                customizeComponent.setClassName(component.get("className").toString());
            }

            // 描述
            if (component.containsKey("description")) {
                customizeComponent.setDescription(component.get("description").toString());
                // An empty description clears the header taken from the field, while a non-empty
                // one replaces it, e.g. "" gives null and "Amount" gives "Amount".
                if (StringUtils.isEmpty(component.get("description").toString())) {
                    customizeComponent.setHeaderName(null);
                } else {
                    customizeComponent.setHeaderName(component.get("description").toString());
                }
            }

            // 扩展参数
            if (component.containsKey("extendParas") && component.get("extendParas") instanceof Map) {
                customizeComponent.setExtendParas((Map) component.get("extendParas"));
            }

            // Checked after the description step, so a custom theme title wins over both the field
            // description and the component description.
            if (tagDefinition.getThemeMapTag() != null && tagDefinition.getThemeMapTag().getCustomTitle() != null && tagDefinition.getThemeMapTag().getCustomTitle()) {
                customizeComponent.setHeaderName(tagDefinition.getThemeMapTag().getTitle());
            }

            // 定义扩展参数
            if (component.containsKey("setting") && component.get("setting") != null) {
                String json = JsonUtils.objectToString(component.get("setting"));
                customizeComponent.setSetting(JSONObject.fromObject(json));
            }


            return customizeComponent;
        }

    }


}
