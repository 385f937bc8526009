/*
 * Describes one API's request and response fields, and Lombok generates accessors, equals and
 * hashCode. addResponseFields merges new fields in. The first non-empty batch becomes the
 * top-level response list. Each later batch is merged by name into the sub-fields of the first
 * top-level field, with a new field replacing an existing one of the same name.
 */
package com.drarenor.athena.uibot.metadata.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import lombok.Data;
import org.apache.commons.collections.CollectionUtils;

@Data
public class ApiMetadata implements Serializable {
    private String actionId;
    private String serviceName;
    private List<MetadataField> requestFields;
    private Map<String, MetadataField> requestFieldMap = new HashMap<>();
    private List<MetadataField> responseFields;
    private Map<String, MetadataField> responseFieldMap = new HashMap<>();

    public void addResponseFields(List<MetadataField> fields) {
        if (this.responseFields == null) {
            this.responseFields = new ArrayList<>();
        }

        // Even for null or empty input, responseFields is left non-null.
        if (CollectionUtils.isEmpty(fields)) {
            return;
        }
        // On the first non-empty call the fields are added at top level as given.
        if (this.responseFields.isEmpty()) {
            this.responseFields.addAll(fields);
        } else {
            // Later calls merge into element 0's sub-fields. Example: sub-fields [a,b] merged with
            // [b',c] become [a,b',c], because b is removed, then b' and c are appended.
            if (this.responseFields.get(0).getSubFields() == null) {
                this.responseFields.get(0).setSubFields(new ArrayList<>());
            }
            // The name set is built once before the loop, so two same-named fields in one batch
            // are both appended.
            Set<String> allFields = new HashSet<>();
            for (MetadataField subField : this.responseFields.get(0).getSubFields()) {
                allFields.add(subField.getName());
            }
            for (MetadataField field : fields) {
                if (!allFields.contains(field.getName())) {
                    this.responseFields.get(0).getSubFields().add(field);
                }
                else {
                    // Replacing a field removes the first sub-field with that name and appends the
                    // new one at the end, so the replaced field moves position.
                    Optional<MetadataField> existFieldOptional = this.responseFields.get(0).getSubFields().stream().filter(x -> Objects.equals(x.getName(), field.getName())).findFirst();
                    if (existFieldOptional.isPresent()) {
                        MetadataField existFiled = existFieldOptional.get();
                        this.responseFields.get(0).getSubFields().remove(existFiled);
                        this.responseFields.get(0).getSubFields().add(field);
                    }
                }
            }

        }

    }
}
