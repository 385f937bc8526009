/*
 * Both methods search the body's top-level fields for one named parameter and then read only that
 * field's first child, whose own children are the business fields.
 */
package com.drarenor.athena.athena_deployer_service.domain.esp;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class EspResponseSuccess {
    private EspResponseSuccessBody body;

    /**
     * Returns the children of parameter's first child, or a new empty list when no top-level field
     * is named parameter; if several match, findAny may pick any one.
     */
    public List<EspResponseField> getBusinessFields(){
        List<EspResponseField> fields = this.body.getField();
        EspResponseField parameterField = fields.stream()
                .filter(subField -> "parameter".equals(subField.getData_name()))
                .findAny()
                .orElse(null);
        if (parameterField != null) {
            List<EspResponseField> businessFieldsCollection = parameterField.getField();
            // An empty child list under parameter makes get(0) throw instead of returning an empty
            // result.
            List<EspResponseField> businessFields = businessFieldsCollection.get(0).getField();
            return businessFields;
        }
        return new ArrayList<>();
    }

    public String getDatasourceKey(){
        List<EspResponseField> fields = this.body.getField();
        EspResponseField parameterField = fields.stream()
                .filter(subField -> "parameter".equals(subField.getData_name()))
                .findAny()
                .orElse(null);
        if (parameterField != null) {
            List<EspResponseField> businessFieldsCollection = parameterField.getField();
            // Returns the name of that same first child, so for parameter -> [orders -> [...]] the
            // key is orders.
            return businessFieldsCollection.get(0).getData_name();
        }
        return null;
    }
}
