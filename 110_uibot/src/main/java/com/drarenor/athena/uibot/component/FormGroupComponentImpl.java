/*
 * Builds a form-group component whose group list holds detail grid components taken from a field's
 * grouped metadata. initDemoComponent makes a sample object field, appends it to the caller's
 * response fields and passes it to the inherited createComponent with no tag arguments.
 * initComponent creates the FORMGROUP component with a random id and fills its group through
 * handleDetailList. handleDetailList walks each group's fields and reuses grid components already
 * attached to object fields. For array-valued object fields without one, it builds new grids
 * through the injected grid factory, changing those metadata fields and the build context as it
 * goes.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.FormGroupComponent;
import com.drarenor.athena.uibot.component.domain.GridComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.GroupMetadataField;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("formGroupComponent")
public class FormGroupComponentImpl extends AbstractTopComponentService implements ComponentService {
    private static final String TYPE = "FORMGROUP";

    /**
     * Builds a nested grid for each array-valued object field that has no ready component; its
     * result is cast to GridComponent.
     */
    @Autowired
    private GridComponentImpl gridComponentFactory;

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("object");
        metadataField.setName("formGroupComponent");
        metadataField.setDescription("分组组件");
        metadataField.setDataType("object");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);

        // The caller's list is changed here: the sample field is appended before the component is
        // built.
        responseFields.add(metadataField);
        return createComponent(metadataField, null, null, buildContext);
    }

    @Override
    public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        FormGroupComponent formGroupComponent = new FormGroupComponent();
        formGroupComponent.setId(UUID.randomUUID().toString());
        formGroupComponent.setType(FormGroupComponentImpl.TYPE);
        // The context's ApiMetadata is passed on separately so that handleDetailList can set it
        // back on the context before each nested grid build.
        formGroupComponent.setGroup(handleDetailList(metadataField.getGroupMetadataFields(),buildContext, buildContext.getApiMetadata()));
        return formGroupComponent;
    }

    /**
     * Returns an empty list for a null or empty group list; only fields whose dataType is "object"
     * can add entries, and all other fields are ignored.
     */
    private List<Object> handleDetailList(List<GroupMetadataField> tagGroupList, BuildContext buildContext, ApiMetadata apiMetadata) {
        List<Object> details = new ArrayList<>();
        if(CollectionUtils.isEmpty(tagGroupList)){
            return details;
        }
        //详情中表格处理
        for(GroupMetadataField tagGroup:tagGroupList){
            for(MetadataField metadataField:tagGroup.getMetadataFields()){
                if("object".equals(metadataField.getDataType())){
                    //已生成的组件直接复用
                    if(metadataField.getObjectData()!=null){
                        // A prebuilt object that is not a GridComponent adds nothing. A grid is
                        // changed in place: it is marked as not the main table and given the
                        // group's title. It is added only when it has column defs, and its own
                        // details are cleared first.
                        if(metadataField.getObjectData() instanceof GridComponent) {
                            GridComponent gridComponent = (GridComponent)metadataField.getObjectData();
                            gridComponent.setIsMainTable(false);
                            gridComponent.setTitle(tagGroup.getTitle());
                            if(CollectionUtils.isNotEmpty(gridComponent.getColumnDefs())) {
                                if(CollectionUtils.isNotEmpty(gridComponent.getDetails())){
                                    gridComponent.setDetails(null);
                                }
                                details.add(metadataField.getObjectData());
                            }
                        }
                        // A field that already carries objectData never gets a new grid, even when
                        // it is an array.
                        continue;
                    }
                    // The wrapper group holds the field's sub-fields under the parent group's tag
                    // code; a non-array object field without objectData adds nothing.
                    List<GroupMetadataField> subTagGroupList = new ArrayList<>();
                    GroupMetadataField subGroupMetadataField = new GroupMetadataField();
                    subGroupMetadataField.setMetadataFields(metadataField.getSubFields());
                    subGroupMetadataField.setTagCode(tagGroup.getTagCode());
                    subTagGroupList.add(subGroupMetadataField);
                    if (metadataField.isArray()) {
                        // This overwrites the field's own groupMetadataFields, so the change is
                        // visible to anyone holding the field.
                        metadataField.setGroupMetadataFields(subTagGroupList);
                        buildContext.setApiMetadata(apiMetadata);
                        GridComponent gridComponent = (GridComponent) gridComponentFactory.createComponent(metadataField, null, null, buildContext);
                        // A null grid from the factory is skipped, and the loop goes on.
                        if(gridComponent != null) {
                            gridComponent.setIsMainTable(false);
                            gridComponent.setTitle(tagGroup.getTitle());
                            details.add(gridComponent);
                        }
                    }
                }
            }
        }
        // Example: a group titled "Items" with fields name (string) and lines (object, array, with
        // sub-fields) gives a list with one non-main grid titled "Items".
        return details;
    }
}
