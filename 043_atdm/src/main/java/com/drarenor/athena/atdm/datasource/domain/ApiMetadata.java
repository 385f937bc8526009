/*
 * Describes an action's request and response fields. The two add methods merge extra response
 * fields under the first response field, or into the top-level list when there is nothing to nest
 * under.
 */
package com.drarenor.athena.atdm.datasource.domain;

import lombok.Data;
import org.apache.commons.collections.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@Data
public class ApiMetadata {

    private String actionId;

    private String serviceName;

    private String invokeType;

    private List<MetadataField> requestFields;

    private List<MetadataField> responseFields;

    /**
     * 把字段并入第一个出参字段的子字段，同名字段以新的为准
     */
    public void addResponseFields(List<MetadataField> fields) {
        // This runs before the empty-input check, so even a null or empty argument leaves
        // responseFields non-null.
        if (this.responseFields == null) {
            this.responseFields = new ArrayList<>();
        }
        if (CollectionUtils.isEmpty(fields)) {
            return;
        }
        if (this.responseFields.isEmpty()) {
            this.responseFields.addAll(fields);
            return;
        }
        MetadataField first = this.responseFields.get(0);
        if (first.getSubFields() == null) {
            first.setSubFields(new ArrayList<>());
        }
        for (MetadataField field : fields) {
            // Removing before adding lets a later field replace an earlier one with the same name,
            // including one from the same input list.
            first.getSubFields().removeIf(f -> Objects.equals(f.getName(), field.getName()));
            first.getSubFields().add(field);
        }
    }

    /**
     * 数据源上配置的虚拟字段，只补充元数据中没有的字段
     */
    public void addVirtuallyResponseFields(List<MetadataField> fields) {
        if (CollectionUtils.isEmpty(fields)) {
            return;
        }
        if (CollectionUtils.isEmpty(this.responseFields)) {
            this.responseFields = new ArrayList<>(fields);
            return;
        }
        MetadataField first = this.responseFields.get(0);
        // Unlike addResponseFields, a first field without sub-fields makes the top-level list the
        // target, and no sub-field list is created.
        List<MetadataField> target = first.getSubFields() != null ? first.getSubFields() : this.responseFields;
        for (MetadataField field : fields) {
            // Existing names win: existing [a, b] plus [b, c] gives [a, b, c] with the original b
            // kept.
            if (target.stream().noneMatch(f -> Objects.equals(f.getName(), field.getName()))) {
                target.add(field);
            }
        }
    }
}
