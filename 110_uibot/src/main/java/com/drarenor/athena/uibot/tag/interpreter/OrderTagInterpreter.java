/*
 * Reorders the sub-fields of object fields by the numeric value of each field's ORDER tag, then
 * calls TagUtil.removeTag on every field for that code. analysisTag walks the top-level show
 * fields, and sort recurses depth-first, so the deepest sub-field lists are ordered before their
 * parents. Each list is sorted by sortTag, which then runs removeTag over it. analysisTag leaves
 * the top-level show-field list itself in its original order.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.domain.ShowMetadata;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.util.TagUtil;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;

@Service("orderTagInterpreter")
public class OrderTagInterpreter {
    /**
     * Expects a non-null show-field list; only object fields that have sub-fields are entered, and
     * a non-object field with sub-fields is left untouched.
     */
    public void analysisTag(ShowMetadata showMetadata) {
        List<MetadataField> showFields = showMetadata.getShowFields();
        for (MetadataField showField : showFields) {
            if ("object".equals(showField.getDataType()) && CollectionUtils.isNotEmpty(showField.getSubFields())) {
                sort(showField.getSubFields());
            }
        }
    }

    /**
     * Children are sorted before the list that holds them, so every nested level is ordered by the
     * time this list is sorted.
     */
    private void sort(List<MetadataField> metadataFields) {
        for (MetadataField metadataField : metadataFields) {
            if ("object".equals(metadataField.getDataType()) && CollectionUtils.isNotEmpty(metadataField.getSubFields())) {
                sort(metadataField.getSubFields());
            }
        }
        sortTag(metadataFields);
    }

    public void sortTag(List<MetadataField> fields) {
        // Each comparison re-reads both fields' tags. A field with no ORDER tag that has a
        // theme-map tag ranks as 10000. A value that fails to parse, null included, ranks as 0.
        // When several ORDER tags match, the last one wins. E.g. values "2", none and "x" sort as
        // "x" (0), "2", then the untagged field (10000).
        fields.sort((field1, field2) -> {
            List<TagDefinition> tagDefinitions1 = field1.getTagDefinitions();
            Integer a= 10000;
            if(!CollectionUtils.isEmpty(tagDefinitions1)){
                for (TagDefinition tagDefinition : tagDefinitions1) {
                    if(tagDefinition.getThemeMapTag()!=null&&"ORDER".equals(tagDefinition.getCode())){
                        try {
                            a = Integer.parseInt(tagDefinition.getThemeMapTag().getValue());
                        }catch (Exception e){
                            a = 0;
                        }
                    }
                }
            }
            List<TagDefinition> tagDefinitions2 = field2.getTagDefinitions();
            Integer  b=10000;
            if(!CollectionUtils.isEmpty(tagDefinitions2)){
                for (TagDefinition tagDefinition : tagDefinitions2) {
                    if(tagDefinition.getThemeMapTag()!=null&&"ORDER".equals(tagDefinition.getCode())){
                        try {
                            b = Integer.parseInt(tagDefinition.getThemeMapTag().getValue());
                        }catch (Exception e){
                            b = 0;
                        }
                    }
                }
            }
            return a - b;
        });
        // removeTag runs only after the sort, because the comparator reads the ORDER tags it
        // targets.
        removeTag(fields);
    }

    private void removeTag(List<MetadataField> fields) {
        for(MetadataField field: fields){
            TagUtil.removeTag(field,"ORDER");
        }
    }
}
