/*
 * Builds SELECT_MULTIPLE components, reusing option building from SelectComponentImpl through
 * createOptions. initDemoComponent creates a sample string field whose two fixed options are held
 * in a SelectDefinition passed to createComponent. initComponent chooses the shape from the parent
 * component type in the build context. Inside a TABLE or BASE_DATA_MANAGER_TABLE it returns a grid
 * column with a select editor; elsewhere it returns a standalone select component.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.component.domain.SelectComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.SelectDefinition;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 多选组件
 */
@Service
public class MultipleSelectComponentImpl extends SelectComponentImpl implements ComponentService {

	private static final String COMPONENT_TYPE = "SELECT_MULTIPLE";

	/**
	 * 返回参数定义
	 */
	@Override
	public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
		MetadataField metadataField = new MetadataField();
		metadataField.setFieldType("string");
		metadataField.setName(COMPONENT_TYPE);
		metadataField.setDescription("多选组件");
		metadataField.setDataType("string");
		metadataField.setArray(false);
		metadataField.setCanEdit(true);
		metadataField.setPath(path);
		// The subfield list stays empty; the choices travel in the SelectDefinition instead.
		metadataField.setSubFields(new ArrayList<>());
		SelectDefinition selectDefinition = new SelectDefinition();
		
		List<Map<String, Object>> options = new ArrayList<>();
		selectDefinition.setOptions(options);
		
		// Each option is a map with value and title keys; the demo options have values "1" and
		// "2".
		Map<String, Object> option = new HashMap<>();
		option.put("value", "1");
		option.put("title", "更换");
		options.add(option);
		
		Map<String, Object> option2 = new HashMap<>();
		option2.put("value", "2");
		option2.put("title", "维修");
		options.add(option2);
		
		responseFields.add(metadataField);
		AbstractComponent component = this.createComponent(metadataField, selectDefinition, null, buildContext);
		return component;
	}

	@Override
	public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
		AbstractComponent abstractComponent = null;
		// The standalone select is built only when the parent type differs from both table types.
		// A null parent type also takes this branch, since equals called on a constant does not
		// throw.
		if (!"TABLE".equals(buildContext.getParentComponentType()) && !"BASE_DATA_MANAGER_TABLE".equals(buildContext.getParentComponentType())) {
			SelectComponent selectComponent = new SelectComponent();
			abstractComponent = selectComponent;
			selectComponent.setId(metadataField.getName());
			selectComponent.setType(COMPONENT_TYPE);
			selectComponent.setSchema(metadataField.getName());
			List<Map<String, Object>> options = super.createOptions(metadataField, tagDefinition);
			selectComponent.setOptions(options);
			selectComponent.setHeaderName(metadataField.getDescription());
			// Focus display is on only on the "condition-detail" page; without an execute context
			// it is off.
			boolean isFocusDisplay = buildContext.getExecuteContext() != null && StringUtils.equals("condition-detail", buildContext.getExecuteContext().getPageCode()) ? true : false;
			selectComponent.setIsFocusDisplay(isFocusDisplay);
		} else {
			GridColumnDef gridColumnDef = new GridColumnDef();
			abstractComponent = gridColumnDef;
			gridColumnDef.setSchema(metadataField.getName());
			gridColumnDef.setHeaderName(metadataField.getDescription());
			// Columns start disabled and are enabled only for editable fields.
			gridColumnDef.setDisabled(true);
			gridColumnDef.setType(COMPONENT_TYPE);
			if (metadataField.isCanEdit()) {
				gridColumnDef.setDisabled(false);
			}
			SelectComponent selectComponent = new SelectComponent();
			gridColumnDef.setEditor(selectComponent);
			// A random editor id keeps editors distinct when several columns share a field name.
			selectComponent.setId(UUID.randomUUID().toString());
			selectComponent.setSchema(metadataField.getName());
			selectComponent.setType(COMPONENT_TYPE);
			// Options are built for the editor from the same field and tag as in the standalone
			// branch.
			List<Map<String, Object>> options = super.createOptions(metadataField, tagDefinition);
			selectComponent.setOptions(options);
			// Grid columns have a width of 200.
			gridColumnDef.setWidth(200);
		}
		return abstractComponent;
	}
}
