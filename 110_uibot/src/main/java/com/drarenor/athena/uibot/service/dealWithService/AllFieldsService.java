/*
 * Lists a root field's direct children as AllFields entries. Each entry is marked as data key,
 * shown, sortable and required, based on the given groups, keys and the field's own flags.
 */
package com.drarenor.athena.uibot.service.dealWithService;

import com.drarenor.athena.uibot.component.domain.AllFields;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.GroupMetadataField;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;

/**
 * 表格/表单的全部字段(含未显示的)，供前端个性化与导出
 */
@Service
public class AllFieldsService {

    public List<AllFields> showAllFields(BuildContext buildContext, MetadataField rootField, ApiMetadata apiMetadata, Object setting,
                                         List<GroupMetadataField> tagGroupList, List<String> dataKeys) {
        List<AllFields> allFields = new ArrayList<>();
        // No root or no children gives an empty list.
        if (rootField == null || CollectionUtils.isEmpty(rootField.getSubFields())) {
            return allFields;
        }
        Set<String> shownNames = new HashSet<>();
        if (tagGroupList != null) {
            for (GroupMetadataField group : tagGroupList) {
                if (group.getMetadataFields() != null) {
                    // Collects the names of every field placed in any tag group; shown status is
                    // matched by name only.
                    group.getMetadataFields().forEach(field -> shownNames.add(field.getName()));
                }
            }
        }
        for (MetadataField field : rootField.getSubFields()) {
            AllFields allField = new AllFields();
            allField.setName(field.getName());
            allField.setDataType(field.getDataType());
            allField.setHeaderName(field.getDescription());
            // Every entry is top level: its path is the root's name and its level is 0.
            allField.setPath(rootField.getName());
            allField.setLevel(0);
            allField.setIsDataKey(dataKeys != null && dataKeys.contains(field.getName()));
            // A null group list shows all fields, while an empty one shows none.
            allField.setIsShow(tagGroupList == null || shownNames.contains(field.getName()));
            // Sortable only when canSort is TRUE; null counts as false.
            allField.setSort(Boolean.TRUE.equals(field.getCanSort()));
            allField.setIsRequired(field.isRequired());
            allFields.add(allField);
        }
        return allFields;
    }
}
