/*
 * Holds the field list of one form for a tenant; the setter keeps the caller's list reference and
 * the getter returns that same list.
 */
package com.drarenor.athena.domain.erp;

import com.drarenor.athena.domain.common.TenantObject;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

public class Erp2FormInfo extends TenantObject {

    @ApiModelProperty("表单字段列表")
    private List<Erp2FormField> fields;

    public List<Erp2FormField> getFields() {
        return fields;
    }

    public void setFields(List<Erp2FormField> fields) {
        this.fields = fields;
    }
}
