package com.drarenor.athena.domain.core;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.domain.common.TenantObject;
import com.drarenor.athena.domain.definition.FieldDescription;
import com.drarenor.athena.domain.definition.features.Condition;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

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
        // Equality rests only on getCode, so a null code on this side throws NullPointerException.
        // hashCode is not overridden, so equal states can still land in different hash buckets and
        // fail as set or map keys.
        if(other instanceof DataState){
            DataState oth = (DataState)other;
            return this.getCode().equals(oth.getCode());
        }else {
            return false;
        }
    }
}
