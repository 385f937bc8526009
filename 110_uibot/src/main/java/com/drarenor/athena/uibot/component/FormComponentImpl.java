/*
 * Builds the FORM_LIST container for an object field, turning its metadata groups into a tree of
 * nested form groups and leaf field components. initComponent strips scriptFilter operations from
 * the field, handleNOGroupTagGroupList merges runs of consecutive single ungrouped fields into
 * synthetic GROUP_FORM_UIBOT groups, and handleTagGroupList decides per group whether its
 * components are delegated to the name-code or inline builders, wrapped in a nested FormComponent,
 * or flattened into the top form. getSingleGroup turns each field into a component, and
 * appenFormOperations attaches the page operations aimed at a group's tag code. The BuildContext
 * is shared state: its parent component type is set to FORM before children are built.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.OperationDTO;
import com.drarenor.athena.uibot.activity.domain.ScriptFilterDTO;
import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.CommonComponent;
import com.drarenor.athena.uibot.component.domain.FormComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.component.domain.SplitLayoutComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.GroupMetadataField;
import com.drarenor.athena.uibot.interpreter.FieldInterpreter;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.service.dealWithService.AllFieldsService;
import com.drarenor.athena.uibot.service.dealWithService.OperationService;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.tag.interpreter.ContainExplicitMergeInterpreter;
import com.drarenor.athena.uibot.tag.interpreter.TagInterpreter;
import com.drarenor.athena.uibot.tag.service.TagMergeService;
import com.drarenor.athena.uibot.util.CommonComponentUtil;
import com.drarenor.athena.uibot.util.TagUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("formComponent")
public class FormComponentImpl extends AbstractTopComponentService implements ComponentService {

	@Autowired
	public GroupComponentImpl groupComponentFactoy;

	@Autowired
	public FieldInterpreter fieldInterpreter;

	@Autowired
	public OperationService operationService;

	@Autowired
	public TagMergeService tagMergeService;

	@Autowired
	public AllFieldsService allFieldsService;

	@Resource
	public CommonComponentUtil commonComponentUtil;
	@Resource
	private GroupInlineComponentImpl groupInlineComponent;

	@Override
	public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
		MetadataField metadataField = new MetadataField();
		metadataField.setFieldType("object");
		metadataField.setName("formComponent");
		metadataField.setDescription("分组动态排版组件");
		metadataField.setDataType("object");
		metadataField.setArray(false);
		metadataField.setCanEdit(true);
		metadataField.setSubFields(new ArrayList<>());
		responseFields.add(metadataField);
		return createComponent(metadataField, null, null, buildContext);
	}

	@Override
	public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
		FormComponent formComponent = new FormComponent();
		// Each call gets a fresh random id; the COLUMN direction is only a default that the group
		// handling may clear.
		formComponent.setId(UUID.randomUUID().toString());
		formComponent.setType("FORM_LIST");
		List<AbstractComponent> group = new ArrayList<>();
		formComponent.setGroup(group);
		formComponent.setDirection("COLUMN");

		formComponent.setDataType("object");

		// A null field yields the bare container with an empty group list and no schema or
		// allFields.
		if (metadataField != null) {
			formComponent.setSchema(metadataField.getName());
			handleOperation(metadataField, formComponent);
			this.handleTagGroupList(formComponent, handleNOGroupTagGroupList(metadataField.getGroupMetadataFields()), buildContext);

			List<String> dataKeys = null;
			// dataKeys stays null unless the page define, its data source set and its first data
			// query all exist.
			if (buildContext.getPageDefine() != null && buildContext.getPageDefine().getDataSourceSet() != null && buildContext.getPageDefine().getDataSourceSet().getFirstDataQuery() != null) {
				dataKeys = buildContext.getPageDefine().getDataSourceSet().getFirstDataQuery().getDataKeys();
			}

			formComponent.setAllFields(allFieldsService.showAllFields(buildContext, metadataField, buildContext.getApiMetadata(),
					null, null, dataKeys));
		}

		return formComponent;
	}

	public void handleOperation(MetadataField metadataField, FormComponent formComponent) {
		// Removes scriptFilter entries from the field's own operations list in place through the
		// iterator, so the caller's MetadataField is changed; a null or empty list is left alone.
		if (CollectionUtils.isEmpty(metadataField.getOperations())) {
			return;
		}
		Iterator<OperationDTO> iteratorOper = metadataField.getOperations().iterator();
		while (iteratorOper.hasNext()) {
			OperationDTO operationDTO = iteratorOper.next();
			if (Objects.equals(operationDTO.getOperate(), "scriptFilter")) {
				iteratorOper.remove();
			}
		}
	}

	/**
	 * Example: groups [A (one plain field), B (one plain field), C (tag GROUP, three fields), D
	 * (one plain field)] become [GROUP_FORM_UIBOT{A,B}, C, GROUP_FORM_UIBOT{D}]: A and B
	 * accumulate, C sets isEnd which flushes A and B before C is appended, and D is flushed after
	 * the loop.
	 */
	private List<GroupMetadataField> handleNOGroupTagGroupList(List<GroupMetadataField> groupMetadataFields) {
		List<GroupMetadataField> newGroupMetadataFields = new ArrayList();
		if (CollectionUtils.isEmpty(groupMetadataFields)) {
			return newGroupMetadataFields;
		}
		List<MetadataField> groupFields = new ArrayList<>();
		boolean isEnd = false;
		for (GroupMetadataField groupField : groupMetadataFields) {
			//处理连着相邻的标签为空的list
			List<GroupMetadataField> newGroupMetadataObjectField = new ArrayList<>();

			if (groupField.getMetadataFields().size() == 1 && checkNeedNewGroup(groupField)) {
				isEnd = false;
				groupFields.addAll(groupField.getMetadataFields());
			} else {
				isEnd = true;
				newGroupMetadataObjectField.add(groupField);
			}
			// Flushing before the current group is appended keeps the input order; groupFields is
			// replaced rather than cleared because the flushed group keeps a reference to the old
			// list.
			if (isEnd && !groupFields.isEmpty()) {
				getNewGroup(newGroupMetadataFields, groupFields);
				groupFields = new ArrayList<>();

			}
			if (!newGroupMetadataObjectField.isEmpty()) {
				newGroupMetadataFields.addAll(newGroupMetadataObjectField);
			}

		}
		// isEnd is false only when the last group was accumulated, so this flushes a trailing run;
		// an empty input returns an empty list.
		if (!isEnd && !groupFields.isEmpty()) {
			getNewGroup(newGroupMetadataFields, groupFields);
		}
		return newGroupMetadataFields;
	}

	private List<GroupMetadataField> getNewGroup(List<GroupMetadataField> newGroupMetadataFields, List<MetadataField> groupFields) {
		GroupMetadataField groupMetadataField = new GroupMetadataField();
		groupMetadataField.setTagCode("GROUP_FORM_UIBOT");
		groupMetadataField.setMetadataFields(groupFields);
		newGroupMetadataFields.add(groupMetadataField);
		return newGroupMetadataFields;
	}

	/**
	 * A single field joins a merge run only when its group tag is neither GROUP nor contains
	 * GROUP_ (which also covers GROUP_FORM_UIBOT and GROUP_INLINE) and it is not an object field
	 * carrying objectData; a null tag code passes the tag test.
	 */
	private Boolean checkNeedNewGroup(GroupMetadataField groupField) {
		boolean isNewGroup = true;
		if ("GROUP".equals(groupField.getTagCode()) || (groupField.getTagCode() != null && groupField.getTagCode().contains("GROUP_"))) {
			isNewGroup = false;
		}
		if ("object".equals(groupField.getMetadataFields().get(0).getDataType()) && groupField.getMetadataFields().get(0).getObjectData() != null) {
			isNewGroup = false;
		}
		return isNewGroup;
	}

	private void handleTagGroupList(FormComponent formComponent, List<GroupMetadataField> groupMetadataFields, BuildContext buildContext) {
		// Set on the shared context once for the whole loop and not restored afterwards.
		buildContext.setParentComponentType("FORM");
		for (GroupMetadataField groupMetadataField : groupMetadataFields) {
			if (groupMetadataField.getMetadataFields().size() > 1) {
				if ("NAME_CODE".equals(groupMetadataField.getTagType())) {
					FormComponent groupComponent = (FormComponent) createComponent(null, null, null, buildContext);
					groupComponent.setDirection(null);
					if (StringUtils.isNotEmpty(groupMetadataField.getTitle())) {
						groupComponent.setTitle(groupMetadataField.getTitle());
					}
					List<AbstractComponent> formColumns = commonComponentUtil.createFormColumns(groupMetadataField.getMetadataFields(), buildContext);
					groupComponent.getGroup().addAll(formColumns);
					formComponent.getGroup().add(groupComponent);
					continue;
				}
				if ("GROUP_INLINE".equals(groupMetadataField.getTagType())) {
					AbstractComponent groupInline = groupInlineComponent.createComponent(groupMetadataField, buildContext);
					formComponent.getGroup().add(groupInline);
					continue;
				}
				// When this is the only group, its components are flattened into the top form and
				// the COLUMN direction is cleared instead of nesting one wrapper.
				if (groupMetadataFields.size() == 1) {
					formComponent.getGroup().addAll(getSingleGroup(groupMetadataField, buildContext));
					formComponent.setDirection(null);
				} else {
					FormComponent formComponentGroupForm = (FormComponent) createComponent(null, null, null, buildContext);
					formComponentGroupForm.setDirection(null);
					// Synthetic groups from handleNOGroupTagGroupList are not marked as user
					// groups; every other tag code is.
					if (!"GROUP_FORM_UIBOT".equals(groupMetadataField.getTagCode())) {
						formComponentGroupForm.setUserGroup(true);
					}
					if (StringUtils.isNotEmpty(groupMetadataField.getTitle())) {
						formComponentGroupForm.setTitle(groupMetadataField.getTitle());
					}
					formComponentGroupForm.getGroup().addAll(getSingleGroup(groupMetadataField, buildContext));
					if (buildContext.getPageDefine() != null) {
						this.appenFormOperations(groupMetadataField, buildContext.getPageDefine().getOperations(), formComponentGroupForm);
					}
					formComponent.getGroup().add(formComponentGroupForm);
				}
			} else if (groupMetadataField.getMetadataFields().size() == 1) {
				// A prebuilt FormComponent is reused as a child and its group title moves onto the
				// outer form; operations are attached to the outer form only when no earlier group
				// already gave it some.
				if (groupMetadataField.getMetadataFields().get(0).getObjectData() instanceof FormComponent) {
					formComponent.getGroup().add(groupMetadataField.getMetadataFields().get(0).getObjectData());
					if (StringUtils.isNotEmpty(groupMetadataField.getTitle())) {
						formComponent.setTitle(groupMetadataField.getTitle());
					}
					if (CollectionUtils.isEmpty(formComponent.getOperations())) {
						if (buildContext.getPageDefine() != null) {
							this.appenFormOperations(groupMetadataField, buildContext.getPageDefine().getOperations(), formComponent);
						}
					}
				} else if (groupMetadataField.getMetadataFields().get(0).getObjectData() instanceof SplitLayoutComponent) {
					// Split layouts, and single fields on the basic-data, browse-page and
					// condition-detail pages, flatten into the outer form; each
					// appenFormOperations call that passes its guard replaces the outer form's
					// operations, so a later group overwrites an earlier one's.
					formComponent.getGroup().addAll(getSingleGroup(groupMetadataField, buildContext));
					if (buildContext.getPageDefine() != null) {
						this.appenFormOperations(groupMetadataField, buildContext.getPageDefine().getOperations(), formComponent);
					}
				} else if (checkOneFromGroup(buildContext.getExecuteContext())) {
					formComponent.getGroup().addAll(getSingleGroup(groupMetadataField, buildContext));
					if (buildContext.getPageDefine() != null) {
						this.appenFormOperations(groupMetadataField, buildContext.getPageDefine().getOperations(), formComponent);
					}
				} else {
					FormComponent formComponentGroupForm = (FormComponent) createComponent(null, null, null, buildContext);
					formComponentGroupForm.setDirection(null);
					if (StringUtils.isNotEmpty(groupMetadataField.getTitle())) {
						formComponentGroupForm.setTitle(groupMetadataField.getTitle());
					}
					formComponentGroupForm.getGroup().addAll(getSingleGroup(groupMetadataField, buildContext));
					if (buildContext.getPageDefine() != null) {
						this.appenFormOperations(groupMetadataField, buildContext.getPageDefine().getOperations(), formComponentGroupForm);
					}
					// A wrapper holding exactly one component gets the COLUMN direction back.
					if (CollectionUtils.isNotEmpty(formComponentGroupForm.getGroup()) && formComponentGroupForm.getGroup().size() == 1) {
						formComponentGroupForm.setDirection("COLUMN");
					}
					formComponent.getGroup().add(formComponentGroupForm);
				}
			}
			// Runs after every group and drops null children, such as a null merge-display
			// component that getSingleGroup adds before checking it.
			formComponent.getGroup().removeAll(Collections.singleton(null));
		}
	}

	private Boolean checkOneFromGroup(ExecuteContext executeContext) {
		// Requires a non-null execute context; any other page code, including null, returns false.
		if ("basic-data".equals(executeContext.getPageCode()) ||
				"browse-page".equals(executeContext.getPageCode()) ||
				"condition-detail".equals(executeContext.getPageCode())
		) {
			return true;
		}
		return false;
	}


	/**
	 * Each field takes the first matching route: the field interpreter when
	 * TagUtil.renderObjectMetadataField is true; for other object fields, their objectData or an
	 * interpreter bean named by the merged tag definition (the field is skipped when no name is
	 * given); a GridColumnDef for merge-display field types; otherwise the field interpreter.
	 * Components are only ever switched to editable, when the field has operations and canEdit is
	 * set.
	 */
	private List<AbstractComponent> getSingleGroup(GroupMetadataField groupMetadataField, BuildContext buildContext) {
		AbstractComponent componentObject = null;
		List<AbstractComponent> group = new ArrayList();
		if (groupMetadataField.getMetadataFields() != null) {
			for (MetadataField metadataField : groupMetadataField.getMetadataFields()) {
				if (TagUtil.renderObjectMetadataField(metadataField)) {
					componentObject = fieldInterpreter.interpreterTag(metadataField, buildContext);
					if (componentObject != null) {
						if (CollectionUtils.isNotEmpty(metadataField.getOperations())) {
							CommonComponent commonComponentObj = (CommonComponent) componentObject;
							if (metadataField.isCanEdit()) {
								commonComponentObj.setEditable(true);
							}
						}
						group.add(componentObject);
					}
					continue;
				}
				if ("object".equals(metadataField.getDataType())) {
					if (metadataField.getObjectData() != null) {
						group.add(metadataField.getObjectData());
					} else {
						TagDefinition tagDefinitionDTO = tagMergeService.mergeTagAttributes(metadataField);
						if (tagDefinitionDTO != null && org.springframework.util.StringUtils.hasText(tagDefinitionDTO.getInterpreterServiceName())) {
							TagInterpreter tagInterpreter = (TagInterpreter) SpringUtil.getBean(tagDefinitionDTO.getInterpreterServiceName());
							componentObject = tagInterpreter.interpreter(metadataField, tagDefinitionDTO, buildContext);
							if (componentObject != null) {
								if (CollectionUtils.isNotEmpty(metadataField.getOperations())) {
									CommonComponent commonComponentObj = (CommonComponent) componentObject;
									if (metadataField.isCanEdit()) {
										commonComponentObj.setEditable(true);
									}
								}
								group.add(componentObject);
							}
						}
					}
					continue;
				}
				if (ContainExplicitMergeInterpreter.isMergeDisplay(metadataField.getFieldType())) {
					// The result is added before the null check, so a null column enters the group
					// and is removed later by handleTagGroupList.
					GridColumnDef containExplicitFormComponent = (GridColumnDef) ContainExplicitMergeInterpreter.createMergeDisplayComponent(metadataField, null, buildContext);
					group.add(containExplicitFormComponent);
					if (containExplicitFormComponent != null) {
						// OPERATION_EDITOR columns keep their own columns; others get form columns
						// built from the sub-fields, and path and schema come from the first
						// sub-field when there is one.
						if (!"OPERATION_EDITOR".equals(containExplicitFormComponent.getType())) {
							List<AbstractComponent> formColumns = commonComponentUtil.createFormColumns(metadataField.getSubFields(), buildContext);
							containExplicitFormComponent.setColumns(formColumns);
						}
						if (CollectionUtils.isNotEmpty(metadataField.getSubFields())) {
							containExplicitFormComponent.setPath(metadataField.getSubFields().get(0).getPath());
							containExplicitFormComponent.setSchema(metadataField.getSubFields().get(0).getName());
						}
					}
				} else {
					componentObject = fieldInterpreter.interpreterTag(metadataField, buildContext);
					if (componentObject != null) {
						if (CollectionUtils.isNotEmpty(metadataField.getOperations()) && (componentObject instanceof CommonComponent)) {
							CommonComponent commonComponentObj = (CommonComponent) componentObject;
							if (metadataField.isCanEdit()) {
								commonComponentObj.setEditable(true);
							}
						}
						group.add(componentObject);
					}
				}
			}
		}
		return group;
	}

	private void appenFormOperations(GroupMetadataField groupMetadataField, List<OperationDTO> operations, FormComponent formComponent) {
		// Runs only with page operations and a group tag code; otherwise the form's operations and
		// script filters stay as they were. Example: tag G1 with page operations submit→G1,
		// scriptFilter→G1 and save→G2 gives operations [submit] and scriptFilters [the
		// scriptFilter's condition].
		if (CollectionUtils.isNotEmpty(operations) && groupMetadataField != null && groupMetadataField.getTagCode() != null) {
			List<OperationDTO> groupDefOperations = new ArrayList<>();
			List<ScriptFilterDTO> groupScriptFilters = new ArrayList<>();
			for (OperationDTO operationDTO : operations) {
				if (operationDTO.getAttach() != null && operationDTO.getAttach().getTarget() != null
						&& groupMetadataField.getTagCode().equals(operationDTO.getAttach().getTarget())) {
					if (Objects.equals(operationDTO.getOperate(), "scriptFilter")) {
						groupScriptFilters.add(operationDTO.getScriptCondition());
					} else {
						groupDefOperations.add(operationDTO);
					}
				}
			}
			// Both lists are replaced, with empty lists when nothing targets this tag code.
			formComponent.setOperations(groupDefOperations);
			formComponent.setScriptFilters(groupScriptFilters);
		}
	}
}
