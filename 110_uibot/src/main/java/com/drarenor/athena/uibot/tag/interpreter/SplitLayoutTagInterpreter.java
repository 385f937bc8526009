/*
 * Builds a vertical split layout for a metadata field whose own tags lack a SPLIT_LAYOUT tag but
 * one of whose direct sub-fields carries one. The caller's tag groups are split by the first field
 * of each group into main groups and SPLIT_LAYOUT groups. The main part becomes a master grid for
 * array fields or a form otherwise, and the tagged part becomes a row-detail or form-group
 * component. Each helper writes its group list onto the shared MetadataField and the API metadata
 * onto the shared BuildContext before calling its factory, so later calls overwrite what earlier
 * ones set.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.FormGroupComponentImpl;
import com.drarenor.athena.uibot.component.GridComponentImpl;
import com.drarenor.athena.uibot.component.SelectRowDetailComponentImpl;
import com.drarenor.athena.uibot.component.SplitLayoutComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.FormGroupComponent;
import com.drarenor.athena.uibot.component.domain.GridComponent;
import com.drarenor.athena.uibot.component.domain.SelectRowDetailComponent;
import com.drarenor.athena.uibot.component.domain.SplitLayoutComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.GroupMetadataField;
import com.drarenor.athena.uibot.interpreter.FormInterpreter;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.util.TagUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 分割布局组件标签解释器
 */
@Service("splitLayoutTagInterpreter")
public class SplitLayoutTagInterpreter {

    @Autowired
    SplitLayoutComponentImpl splitLayoutComponentFactory;

    @Autowired
    SelectRowDetailComponentImpl selectRowDetailComponentFactory;

    @Autowired
    FormGroupComponentImpl formGroupComponentFactory;

    @Autowired
    private FormInterpreter formInterpreter;

    @Autowired
    private GridComponentImpl gridComponentFactory;

    /**
     * 获取分割布局组件
     *
     * @param metadataField     字段元数据
     * @param tagGroupList      字段元组
     * @param buildContext      构建上下文
     * @param apiMetaData       API元数据
     * @return 分割布局组件
     */
    public AbstractComponent splitLayoutComponent(MetadataField metadataField, List<GroupMetadataField> tagGroupList, BuildContext buildContext, ApiMetadata apiMetaData) {
        // Returns null unless isRenderSplitLayoutComponent passes; a null field fails that check.
        if (isRenderSplitLayoutComponent(metadataField)) {
            List<TagDefinition> tagDefinitions = metadataField.getTagDefinitions();
            TagDefinition tagDefinition = TagUtil.getTagDefByStartCode(tagDefinitions, "SPLIT_LAYOUT");
            // A field that carries SPLIT_LAYOUT itself also ends with null, so a layout is built
            // only when the tag sits on a direct sub-field, e.g. a head field with an object
            // sub-field tagged SPLIT_LAYOUT.
            if (tagDefinition == null) {
                // The factory gets a null tag definition; the group, disabled flag, schema and
                // orientation set below replace whatever values it produced.
                SplitLayoutComponent splitLayoutComponent = (SplitLayoutComponent) splitLayoutComponentFactory.createComponent(metadataField, null, buildContext);
                List<Object> group = new ArrayList<>();
                List<GroupMetadataField> tagGroupListMain = new ArrayList<>();
                List<GroupMetadataField> tagGroupListSub = new ArrayList<>();
                List<String> splitLayoutName = new ArrayList<>();
                for (GroupMetadataField tagGroup : tagGroupList) {
                    // Groups with no fields are left out of both lists, and only the first field
                    // of each group decides whether the group is main or split.
                    if(CollectionUtils.isNotEmpty(tagGroup.getMetadataFields()) && tagGroup.getMetadataFields().size() > 0){
                        List<TagDefinition> subTagDefinitions = tagGroup.getMetadataFields().get(0).getTagDefinitions();
                        TagDefinition tagDefinitionSub = TagUtil.getTagDefByStartCode(subTagDefinitions, "SPLIT_LAYOUT");
                        if (tagDefinitionSub == null) {
                            tagGroupListMain.add(tagGroup);
                        }else{
                            tagGroupListSub.add(tagGroup);
                            // The first field's name is kept so that sub-fields of the head field
                            // can later be matched to the split groups by name.
                            splitLayoutName.add(tagGroup.getMetadataFields().get(0).getName());
                        }
                    }
                }
                // With no main groups, the full list is used, split groups and empty groups
                // included. E.g. two groups both led by tagged fields go to the main grid or form
                // and also stay in the sub list.
                if(CollectionUtils.isEmpty(tagGroupListMain)){
                    tagGroupListMain = tagGroupList;
                }
                // Array fields get a master grid at index 0, followed by one row-detail component
                // for each object sub-field whose name matches a split group. Each match calls the
                // factory again with the same sub list.
                if(metadataField.isArray()){
                    group.add(0, girdMasterComponent(metadataField, tagGroupListMain, buildContext, apiMetaData));
                    if(metadataField.getSubFields() != null && metadataField.getSubFields().size() > 0) {
                        for (MetadataField subField: metadataField.getSubFields()){
                            if("object".equals(subField.getDataType()) && splitLayoutName.contains(subField.getName())){
                                group.add(selectRowDetailComponent(metadataField, tagGroupListSub, buildContext, apiMetaData));
                            }
                        }
                    }
                }else{
                    // Non-array fields get a form built by FormInterpreter from the main groups,
                    // placed at index 0.
                    AbstractComponent formComponent = formInterpreter.createComponent(metadataField, tagGroupListMain, buildContext, apiMetaData);
                    // Fewer than ten main groups sets the form to height "30", and below, the form
                    // group to "70". With 4 main groups both are set; with 10 or more, neither is,
                    // and the components keep the heights they were built with.
                    if(CollectionUtils.isNotEmpty(tagGroupListMain) && tagGroupListMain.size() < 10){
                        formComponent.setHeight("30");
                    }
                    group.add(0, formComponent);
                    if(metadataField.getSubFields() != null && metadataField.getSubFields().size() > 0) {
                        // only the first matching object sub field gets a form group
                        for (MetadataField subField: metadataField.getSubFields()){
                            if("object".equals(subField.getDataType()) && splitLayoutName.contains(subField.getName())){
                                AbstractComponent formGroupComponent = formGroupComponent(metadataField, tagGroupListSub, buildContext, apiMetaData);
                                if(CollectionUtils.isNotEmpty(tagGroupListMain) && tagGroupListMain.size() < 10){
                                    formGroupComponent.setHeight("70");
                                }
                                group.add(formGroupComponent);
                                break;
                            }
                        }
                    }
                }
                // Index 0 always holds the main grid or form, and any detail components follow in
                // sub-field order.
                splitLayoutComponent.setGroup(group);
                splitLayoutComponent.setDisabled(false);
                splitLayoutComponent.setSchema(null);
                splitLayoutComponent.setOrientation("vertical");
                return splitLayoutComponent;
            }
        }
        return null;
    }

    /**
     * 判断是否渲染分割布局组件
     *
     * @param originalMetadata 字段元数据
     * @return 是否渲染分割布局组件
     */
    private boolean isRenderSplitLayoutComponent(MetadataField originalMetadata) {
        // A null field returns false. Otherwise the field's own tags are checked first, then each
        // direct sub-field's, returning true on the first hit.
        if (originalMetadata != null) {
            List<TagDefinition> tagDefinitions = originalMetadata.getTagDefinitions();
            TagDefinition tagDefinition = TagUtil.getTagDefByStartCode(tagDefinitions, "SPLIT_LAYOUT");
            if (tagDefinition != null) {
                return true;
            }
            // Only direct sub-fields are checked, so a tag nested deeper does not trigger the
            // layout.
            if(originalMetadata.getSubFields() == null || originalMetadata.getSubFields().size() == 0){
                return false;
            }
            for (MetadataField subField : originalMetadata.getSubFields()){
                List<TagDefinition> tagDefinitionsSub = subField.getTagDefinitions();
                TagDefinition tagDefinitionSub = TagUtil.getTagDefByStartCode(tagDefinitionsSub, "SPLIT_LAYOUT");
                if (tagDefinitionSub != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 主表
     */
    private AbstractComponent girdMasterComponent(MetadataField headMetadataField, List<GroupMetadataField> tagGroupList, BuildContext buildContext, ApiMetadata apiMetaData) {
        // Overwrites the head field's group list with the main groups and the context's API
        // metadata before the grid factory runs; both changes stay on the shared objects after
        // this returns.
        headMetadataField.setGroupMetadataFields(tagGroupList);
        buildContext.setApiMetadata(apiMetaData);
        GridComponent gridComponent = (GridComponent)gridComponentFactory.createComponent(headMetadataField, null, buildContext);
        // Marks the grid as the main table of the split, set apart from the row-detail components
        // added after it.
        gridComponent.setIsMainTable(true);
        return gridComponent;
    }

    /**
     * 表单组组件
     */
    private AbstractComponent formGroupComponent(MetadataField metadataField, List<GroupMetadataField> tagGroupListSub, BuildContext buildContext, ApiMetadata apiMetaData) {
        // Replaces whatever group list the field held with the split groups, ahead of the factory
        // call.
        metadataField.setGroupMetadataFields(tagGroupListSub);
        buildContext.setApiMetadata(apiMetaData);
        FormGroupComponent formGroupComponent = (FormGroupComponent)formGroupComponentFactory.createComponent(metadataField, null, buildContext);
        // The form group's schema is the head field's name.
        formGroupComponent.setSchema(metadataField.getName());
        // The title is taken from the first split group. In this flow that list is never empty,
        // because the helper only runs when a sub-field name matched a split group.
        if(CollectionUtils.isNotEmpty(tagGroupListSub) && tagGroupListSub.size() > 0) {
            formGroupComponent.setTitle(tagGroupListSub.get(0).getTitle());
        }
        return formGroupComponent;
    }

    /**
     * 选中行明细组件
     */
    private AbstractComponent selectRowDetailComponent(MetadataField metadataField, List<GroupMetadataField> tagGroupList, BuildContext buildContext, ApiMetadata apiMetaData) {
        // Makes the same shared-state writes as the other helpers, here with the split groups, so
        // the array branch leaves the head field holding the sub list instead of the main one.
        metadataField.setGroupMetadataFields(tagGroupList);
        buildContext.setApiMetadata(apiMetaData);
        SelectRowDetailComponent selectRowDetailComponent = (SelectRowDetailComponent) selectRowDetailComponentFactory.createComponent(metadataField, null, buildContext);
        // The null check lets a null factory result pass back to the caller, which then adds null
        // to the layout group.
        if(selectRowDetailComponent != null){
            selectRowDetailComponent.setSchema(null);
        }
        return selectRowDetailComponent;
    }
}
