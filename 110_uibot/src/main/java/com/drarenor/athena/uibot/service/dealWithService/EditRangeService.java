/*
 * Sets the canEdit flag across a field tree, either to one value everywhere or by submit actions
 * and key rules.
 */
package com.drarenor.athena.uibot.service.dealWithService;

import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;

/**
 * 字段可编辑范围
 */
@Service
public class EditRangeService {

    /**
     * 全部字段统一为同一个编辑状态
     */
    public void allEidtToSingle(List<MetadataField> fields, boolean canEdit) {
        if (fields == null) {
            return;
        }
        for (MetadataField field : fields) {
            field.setCanEdit(canEdit);
            // Recurses into the children, so the whole subtree gets the same value.
            allEidtToSingle(field.getSubFields(), canEdit);
        }
    }

    /**
     * 有提交动作时字段可编辑；业务主键仅在允许时可编辑
     */
    public void tagEditRange(List<SubmitAction> submitActions, List<MetadataField> fields, boolean allowBizKeyEdit) {
        if (fields == null) {
            return;
        }
        boolean canSubmit = CollectionUtils.isNotEmpty(submitActions);
        for (MetadataField field : fields) {
            {
                boolean isBizKey = Boolean.TRUE.equals(field.getBusinessKey()) || Boolean.TRUE.equals(field.getDataKey());
                // Either businessKey or dataKey being TRUE counts as a key. For example, a
                // data-key field with submit actions but allowBizKeyEdit false is not editable,
                // and with no submit actions no field is.
                field.setCanEdit(canSubmit && (allowBizKeyEdit || !isBizKey));
            }
            // Children are judged by their own flags, not by their parent's.
            tagEditRange(submitActions, field.getSubFields(), allowBizKeyEdit);
        }
    }
}
