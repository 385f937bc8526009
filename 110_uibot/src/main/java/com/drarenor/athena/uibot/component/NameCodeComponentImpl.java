/*
 * Builds NAME_CODE_COMPONENT columns that show a field through its subfields. createGirdColumn and
 * createEditFormComponent both return a GridColumnDef bound to the first subfield and as wide as
 * the widest subfield. The grid version is also filterable and, through grantNavigateAttribute,
 * copies navigation from the subfields onto the parent field. No grid editor exists:
 * createGirdColumnEditor returns null.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.activity.domain.OperationDTO;
import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.metadata.domain.Precision;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

/**
 * 代号名称显示组件
 */
@Component("nameCodeComponent")
public class NameCodeComponentImpl extends AbstractComponentService implements ComponentService {

	private static final String COMPONENT_TYPE = "NAME_CODE_COMPONENT";

	/**
	 * 返回参数定义
	 */
	@Override
	public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
		MetadataField metadataField = new MetadataField();
		metadataField.setFieldType("string");
		metadataField.setName(COMPONENT_TYPE);
		metadataField.setDescription("nameCode组件");
		metadataField.setDataType("string");
		metadataField.setArray(false);
		metadataField.setCanEdit(true);
		metadataField.setPath(path);
		Precision precision = new Precision();
		precision.setLength(80);
		metadataField.setPrecision(precision);
		responseFields.add(metadataField);
		AbstractComponent component = this.createComponent(metadataField, null, null, buildContext);
		return component;
	}

	@Override
	public AbstractComponent createGirdColumn(MetadataField metadataField, TagDefinition tagDefinition, BuildContext context){
		GridColumnDef component = new GridColumnDef();
		component.setColumns(new ArrayList<>());
		component.setHeaderName(metadataField.getDescription());
		component.setType(COMPONENT_TYPE);
		component.setFilterable(Boolean.TRUE);
		// Without subfields the column keeps only its header, type and empty column list; schema,
		// width and navigation are left unchanged.
		if (CollectionUtils.isNotEmpty(metadataField.getSubFields())) {
			component.setSchema(metadataField.getSubFields().get(0).getName());
			// The width is the largest subfield display width: 80, 120 and 100 give 120. If no
			// width exceeds zero, the width stays 0.
			int maxWidth = 0;
			for (MetadataField subField : metadataField.getSubFields()) {
				if (subField.getDisplayWidth() > maxWidth) {
					maxWidth = subField.getDisplayWidth();
				}
			}
			component.setWidth(maxWidth);

			// This changes the metadataField passed in, not the returned column.
			grantNavigateAttribute(metadataField);
		}
		return component;
	}

	/**
	 * When any subfield is navigable, the parent field is marked navigable and takes that
	 * subfield's operations. With several navigable subfields, the last one's operations are kept.
	 * A field with no navigable subfield is left unchanged.
	 */
	private void grantNavigateAttribute(MetadataField metadataField){
		// 处理表头是否支持跳转属性: 列跳转属性赋予表头跳转属性
		Boolean isCanNavigate = Boolean.FALSE;
		List<OperationDTO> operationDTOs = new ArrayList<>();
		List<MetadataField> subFields = metadataField.getSubFields();
		for (MetadataField subField : subFields){
			if (subField.getIsNavigate()){
				isCanNavigate = Boolean.TRUE;
				operationDTOs = subField.getOperations();
			}
		}
		if(isCanNavigate){
			metadataField.setIsNavigate(Boolean.TRUE);
			metadataField.setOperations(operationDTOs);
		}
	}

	@Override
	public AbstractComponent createGirdColumnEditor(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
		return null;
	}

	@Override
	public AbstractComponent createEditFormComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
		// Follows the same layout rules as createGirdColumn, but the result is not marked
		// filterable and the field's navigation is not touched.
		GridColumnDef component = new GridColumnDef();
		component.setColumns(new ArrayList<>());
		component.setHeaderName(metadataField.getDescription());
		component.setType(COMPONENT_TYPE);
		if (CollectionUtils.isNotEmpty(metadataField.getSubFields())) {
			component.setSchema(metadataField.getSubFields().get(0).getName());
			int maxWidth = 0;
			for (MetadataField subField : metadataField.getSubFields()) {
				if (subField.getDisplayWidth() > maxWidth) {
					maxWidth = subField.getDisplayWidth();
				}
			}
			component.setWidth(maxWidth);
		}
		return component;
	}

}
