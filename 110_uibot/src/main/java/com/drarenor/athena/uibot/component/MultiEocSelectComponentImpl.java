/*
 * Builds MULTI_EOC_SELECT components. The demo field comes from
 * EocSelectInterpreter.createEocField and is appended to responseFields before being passed to
 * createComponent. initComponent turns a field into a MultiEocSelectComponent of width 120 whose
 * id and schema are the field name.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.MultiEocSelectComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.tag.interpreter.EocSelectInterpreter;

import java.util.List;

import org.apache.commons.collections4.MapUtils;
import org.springframework.stereotype.Component;

/**
 * EOC多选组件
 */
@Component
public class MultiEocSelectComponentImpl extends AbstractComponentService implements ComponentService {

	private static final String COMPONENT_TYPE = "MULTI_EOC_SELECT";

	@Override
	public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
		// The demo reuses the interpreter's field factory with this component's type code; only
		// the description is changed here.
		MetadataField metadataField = EocSelectInterpreter.createEocField(path, COMPONENT_TYPE, true);
		metadataField.setDescription("EOC多选组件");
		responseFields.add(metadataField);
		AbstractComponent component = this.createComponent(metadataField, null, null, buildContext);
		return component;
	}

	@Override
	public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
		AbstractComponent abstractComponent = null;
		MultiEocSelectComponent component = new MultiEocSelectComponent();
		abstractComponent = component;
		component.setId(metadataField.getName());
		component.setType(COMPONENT_TYPE);
		component.setSchema(metadataField.getName());
		component.setHeaderName(metadataField.getDescription());
		component.setWidth(120);
		// attribute is copied from extended info only when a tag with non-empty extended info is
		// given. If the key is missing, null is stored.
		if (tagDefinition != null && MapUtils.isNotEmpty(tagDefinition.getExtendedInfo())) {
			Object attribute = tagDefinition.getExtendedInfo().get("attribute");
			component.setAttribute(attribute);
		}
		return abstractComponent;
	}

}
