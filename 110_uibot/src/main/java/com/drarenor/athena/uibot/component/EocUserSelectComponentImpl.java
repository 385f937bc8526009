/*
 * Builds the UI component for an EOC employee-select field, choosing a selectable form control, a
 * read-only label or a grid column from the build context and the field's edit flag. initComponent
 * picks the form or table builder through isBelongToFormComponent, then appendCommonFiled sets the
 * focus-display flag from the current page code. Both builders copy the field name into schema and
 * its description into the header, and read an optional backFills list from the tag definition.
 * initDemoComponent creates a sample editable string field, appends it to responseFields and
 * passes it to createComponent.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.EmployeeSelectComponent;
import com.drarenor.athena.uibot.component.domain.EmployeeSelectFormComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.component.domain.LabelTitleComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.tag.service.DefaultTagUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component("eocUserSelectComponent")
public class EocUserSelectComponentImpl extends AbstractComponentService implements ComponentService {

	/**
	 * Type written onto every component built here; COMPONENT_TYPE_LABEL holds the same text but
	 * is used as the tag type when the demo field's tag definitions are generated.
	 */
	private static final String COMPONENTTYPE = "EOC_USER_SELECT";
	private static final String COMPONENT_TYPE_LABEL = "EOC_USER_SELECT";
	/**
	 * Extended-info key for the backFills list; when the tag definition, its extended info or this
	 * key is missing, no backFills are set.
	 */
	private static final String EXTENDEDKEY = "backFills";

	@Override
	public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
		MetadataField metadataField = new MetadataField();
		metadataField.setFieldType("string");
		metadataField.setDescription("eoc员工组件");
		metadataField.setName("eocUserSelectComponent");
		metadataField.setDataType("string");
		metadataField.setArray(false);
		metadataField.setCanEdit(true);
		metadataField.setPath(path);
		// The generated tag definition names employeeSelectInterpreter, so the demo field is
		// tagged for the same interpreter as a real employee-select field.
		metadataField.setTagDefinitions(DefaultTagUtils.createDefinitionByType(COMPONENT_TYPE_LABEL, metadataField.getDescription(), "employeeSelectInterpreter"));
		responseFields.add(metadataField);
		return createComponent(metadataField, null, null, buildContext);
	}

	@Override
	public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
		AbstractComponent component = null;
		if (AbstractComponentService.isBelongToFormComponent(buildContext)) {
			component = createFormComponent(metadataField, tagDefinition);
		} else {
			component = createTableComponent(metadataField, tagDefinition);
		}

		this.appendCommonFiled(component, buildContext);

		return component;
	}

	private AbstractComponent createFormComponent(MetadataField metadataField, TagDefinition tagDefinition) {
		// Editable fields get the selector; read-only fields become a label whose header, title
		// and description all repeat the field description.
		if (metadataField.isCanEdit()) {
			EmployeeSelectFormComponent commonComponent = new EmployeeSelectFormComponent();
			commonComponent.setId(metadataField.getName());
			commonComponent.setType(COMPONENTTYPE);
			commonComponent.setSchema(metadataField.getName());
			commonComponent.setHeaderName(metadataField.getDescription());
			if (tagDefinition != null && tagDefinition.getExtendedInfo() != null && tagDefinition.getExtendedInfo().containsKey(EXTENDEDKEY)) {
				// The value goes through a raw List cast, so a non-List value stored under
				// backFills raises ClassCastException here.
				commonComponent.setBackFills((List) tagDefinition.getExtendedInfo().get(EXTENDEDKEY));
			}
			commonComponent.setEditable(Boolean.TRUE);
			return commonComponent;
		} else {
			LabelTitleComponent titleComponent = new LabelTitleComponent();
			titleComponent.setId(metadataField.getName());
			titleComponent.setType(COMPONENTTYPE);
			titleComponent.setSchema(metadataField.getName());
			titleComponent.setHeaderName(metadataField.getDescription());
			titleComponent.setTitle(metadataField.getDescription());
			titleComponent.setDescription(metadataField.getDescription());
			titleComponent.setEditable(Boolean.FALSE);
			return titleComponent;
		}
	}

	private AbstractComponent createTableComponent(MetadataField metadataField, TagDefinition tagDefinition) {
		GridColumnDef gridColumnDef = new GridColumnDef();
		gridColumnDef.setHeaderName(metadataField.getDescription());
		gridColumnDef.setSchema(metadataField.getName());
		gridColumnDef.setType(COMPONENTTYPE);
		// Grid columns use a fixed width of 120, and the employee selector is attached as the
		// column's editor.
		gridColumnDef.setWidth(120);

		EmployeeSelectComponent editor = new EmployeeSelectComponent();
		editor.setSchema(metadataField.getName());
		editor.setType(COMPONENTTYPE);
		if (tagDefinition != null && tagDefinition.getExtendedInfo() != null && tagDefinition.getExtendedInfo().containsKey(EXTENDEDKEY)) {
			editor.setBackFills((List) tagDefinition.getExtendedInfo().get(EXTENDEDKEY));
		}
		gridColumnDef.setEditor(editor);
		return gridColumnDef;
	}

	private void appendCommonFiled(AbstractComponent component, BuildContext buildContext) {
		// Without an execute context the focus-display flag is left unset; buildContext itself
		// must be non-null because it is dereferenced.
		if (component == null || buildContext.getExecuteContext() == null) {
			return;
		}
		// True only for the condition-detail page; any other page code, including null, gives
		// false.
		component.setIsFocusDisplay(StringUtils.equals("condition-detail", buildContext.getExecuteContext().getPageCode()));
	}

}
