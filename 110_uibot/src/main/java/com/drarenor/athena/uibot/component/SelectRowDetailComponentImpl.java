/*
 * Builds a SELECT_ROW_DETAIL component whose group is the first detail grid derived from the
 * field's grouped subfields. handleDetailList walks each group's fields of data type "object". It
 * reuses a GridComponent already stored in objectData, or, for array fields without one, asks
 * GridComponentImpl to build a grid from the subfields. Each grid it keeps is marked as a non-main
 * table and titled with its group's title; initComponent then keeps only the first.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.GridComponent;
import com.drarenor.athena.uibot.component.domain.SelectRowDetailComponent;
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

@Service("selectRowDetailComponent")
public class SelectRowDetailComponentImpl extends AbstractComponentService implements ComponentService {

    private static final String TYPE="SELECT_ROW_DETAIL";
    @Autowired
    private GridComponentImpl gridComponentFactory;

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext,String path,List<MetadataField> responseFields) {
        MetadataField metadataField=new MetadataField();
        metadataField.setFieldType("object");
        metadataField.setName("selectRowDetailComponent");
        metadataField.setDescription("显示行明细组件");
        metadataField.setDataType("object");
        metadataField.setArray(true);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        responseFields.add(metadataField);
        return createComponent(metadataField,null,null, buildContext);
    }

    @Override
    public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        SelectRowDetailComponent selectRowDetailComponent=new SelectRowDetailComponent();
        selectRowDetailComponent.setId(UUID.randomUUID().toString());
        selectRowDetailComponent.setType(TYPE);
        // Without group metadata fields the component has only an id and a type.
        if (metadataField != null && metadataField.getGroupMetadataFields() != null) {
            List<Object> group = handleDetailList(metadataField.getGroupMetadataFields(), buildContext, buildContext.getApiMetadata());
            // Only the first detail grid is used; any further grids found are dropped.
            if (CollectionUtils.isNotEmpty(group) && group.size() > 0) {
                selectRowDetailComponent.setGroup(group.get(0));
            }
        }

        return selectRowDetailComponent;
    }

    /**
     * 转换子表信息
     */
    private List<Object> handleDetailList(List<GroupMetadataField> tagGroupList,BuildContext buildContext,ApiMetadata apiMetadata){

        List<Object> details = new ArrayList<>();

        // Results follow group order, then field order within each group, so the first match
        // decides the group.
        for (GroupMetadataField tagGroup:tagGroupList) {
            for (MetadataField metadataField: tagGroup.getMetadataFields()) {
                if("object".equals(metadataField.getDataType())){
                    if(null!=metadataField.getObjectData()){
                        //已经转换好的组件
                        if(metadataField.getObjectData() instanceof GridComponent){
                            // The stored grid is changed in place, so these changes also show
                            // wherever else the same object is used.
                            GridComponent gridComponent=(GridComponent) metadataField.getObjectData();
                            //子表标记为isMainTable=false
                            gridComponent.setIsMainTable(false);
                            gridComponent.setTitle(tagGroup.getTitle());
                            // A reused grid without column definitions is left out; its flags and
                            // title have still been changed above.
                            if(CollectionUtils.isNotEmpty(gridComponent.getColumnDefs())){
                                //子表不保留details
                                if(CollectionUtils.isNotEmpty(gridComponent.getDetails())){
                                    // Nested details are dropped from a reused sub table.
                                    gridComponent.setDetails(null);
                                }

                                details.add(metadataField.getObjectData());
                            }
                        }
                    }else{
                        List<GroupMetadataField> subTagGroupList = new ArrayList<>();
                        GroupMetadataField subGroupMetadataField = new GroupMetadataField();
                        subGroupMetadataField.setMetadataFields(metadataField.getSubFields());
                        subGroupMetadataField.setTagCode(tagGroup.getTagCode());

                        subTagGroupList.add(subGroupMetadataField);
                        // Only array fields produce a grid here.
                        if(metadataField.isArray()){
                            // Overwrites the field's own group list with the single new subgroup,
                            // so createComponent sees the subfields as one group carrying the
                            // parent group's tag code.
                            metadataField.setGroupMetadataFields(subTagGroupList);
                            // Puts back the API metadata that was read when initComponent started,
                            // so each grid build starts from the same metadata.
                            buildContext.setApiMetadata(apiMetadata);
                            // No tag definition is passed; a null result is skipped below rather
                            // than added.
                            GridComponent gridComponent = (GridComponent) gridComponentFactory.createComponent(metadataField, null,null, buildContext);

                            if(gridComponent!=null){
                                gridComponent.setIsMainTable(false);
                                gridComponent.setTitle(tagGroup.getTitle());
                                details.add(gridComponent);
                            }

                        }
                    }
                }
            }
        }
        return details;
    }


}
