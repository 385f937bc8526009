/*
 * Builds an "ATTACHMENT" column component for object-typed fields. Its header list comes from the
 * field's export table fields. addAttachmentFields fills those export fields: when the source
 * field carries a TABLE_DATA_ATTACHMENT theme tag, the new field's export table fields are set
 * from the source's sub-fields.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.AttachmentComponent;
import com.drarenor.athena.uibot.component.domain.AttachmentHeader;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;

@Service(value = "tableDataAttachmentInterpreter")
public class TableDataAttachmentInterpreter implements TagInterpreter {

    /**
     * table_data与附件组合的组件
     */
    @Override
    public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        // Null is returned for non-object fields, for fields with no tag definitions, and when no
        // tag definition is passed. The tag definition is only checked for null; its content is
        // not read.
        if ("object".equals(metadataField.getDataType())) {
            if(CollectionUtils.isEmpty(metadataField.getTagDefinitions())) {
                return null;
            }
            if (tagDefinition != null) {
                AttachmentComponent girdColumnDef = new AttachmentComponent();
                girdColumnDef.setSchema(metadataField.getName());
                girdColumnDef.setHeaderName(metadataField.getDescription());
                girdColumnDef.setType("ATTACHMENT");
                // Headers are read from the field's export table fields, which are normally set by
                // addAttachmentFields.
                girdColumnDef.setAttachmentHeader(addAttachmentHeader(metadataField, buildContext));
                return girdColumnDef;
            }
        }
        return null;
    }

    /**
     * Makes one header per export field, in list order. The header name comes from the field
     * description and the schema from the field name.
     */
    private List<AttachmentHeader> addAttachmentHeader(MetadataField metadataField, BuildContext buildContext) {
        List<AttachmentHeader> attachmentHeaderList = new ArrayList<>();
        List<MetadataField> metadataFieldList = metadataField.getExportTableFields();
        for (MetadataField field : metadataFieldList) {
            AttachmentHeader attachmentHeader = new AttachmentHeader();
            attachmentHeader.setAttachmentHeaderName(field.getDescription());
            attachmentHeader.setSchema(field.getName());
            attachmentHeaderList.add(attachmentHeader);
        }
        return attachmentHeaderList;
    }


    /**
     * Marks the new field as an attachment table by giving it the source field's sub-fields as its
     * export table fields. It does this only when a TABLE_DATA_ATTACHMENT tag is found.
     */
    public void  addAttachmentFields(MetadataField newMetadataField, MetadataField metadataField){
        if (CollectionUtils.isEmpty(metadataField.getTagDefinitions())) {
            return;
        }
        // The loop does not stop at a match, so duplicate matching tags give the same result as
        // one.
        Boolean add = false;
        for (TagDefinition tagDefinition : metadataField.getTagDefinitions()) {
            if (tagDefinition.getThemeMapTag() != null
                    && "TABLE_DATA_ATTACHMENT".equals(tagDefinition.getThemeMapTag().getCode())) {
                add = true;
            }
        }
        // Without a matching tag, the new field is left untouched.
        if (add){
            newMetadataField.setExportTableFields(metadataField.getSubFields());
        }
    }

}
