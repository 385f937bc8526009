package com.drarenor.athena.domain.core;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.domain.common.TenantObject;
import com.drarenor.athena.domain.definition.FieldDescription;
import com.drarenor.athena.domain.definition.features.Condition;
import lombok.Getter;
import lombok.Setter;

import java.util.List;
import java.util.Objects;

@Getter
@Setter
public class DataState extends TenantObject {
    private String dataCode;

    private String projectCode;

    private String parentStateCode;
    private List<FieldDescription> extendFields;
    private Boolean isComposite;
    private Condition condition;
    private List<String> dataFeatureSets;
    private List<JSONObject> variables;

    //提供 DataState 等价的ly条件
    @Override
    public boolean equals(Object other) {
        // Equality rests only on getCode; two null codes are treated as equal.
        // hashCode is derived from the same code, so equal states share a hash bucket.
        if(other instanceof DataState){
            DataState oth = (DataState)other;
            return Objects.equals(this.getCode(), oth.getCode());
        }else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.getCode());
    }
}
