/*
 * Success response from esp whose body holds a field tree; both lookups find the top-level field
 * whose data_name is parameter and read its first child.
 */
package com.drarenor.athena.athenadeployer.domain.esp;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * esp成功响应数据模型
 */
@Data
@Accessors(chain = true)
public class EspResponseSuccess {

    private EspResponseSuccessBody body;

    /**
     * Returns the fields nested under parameter's first child, so parameter → [X → [a, b]] yields
     * [a, b]; gives a new empty list when no parameter field exists.
     */
    public List<EspResponseField> getBusinessFields() {
        List<EspResponseField> fields = body.getField();
        EspResponseField parameterField =fields.stream().filter(subField -> "parameter".equals(subField.getData_name())).findAny().orElse(null);
        if (parameterField != null) {
            List<EspResponseField> businessFieldsCollection = parameterField.getField();
            List<EspResponseField> businessFields = businessFieldsCollection.get(0).getField();
            return businessFields;
        }
        return new ArrayList<>();
    }

    /**
     * Returns the data_name of parameter's first child, X in the example above, or null when no
     * parameter field exists.
     */
    public String getDatasourceKey() {
        List<EspResponseField> fields = body.getField();
        EspResponseField parameterField =fields.stream().filter(subField -> "parameter".equals(subField.getData_name())).findAny().orElse(null);
        if (parameterField != null) {
            List<EspResponseField> businessFieldsCollection = parameterField.getField();
            return businessFieldsCollection.get(0).getData_name();
        }
        return null;
    }
}
