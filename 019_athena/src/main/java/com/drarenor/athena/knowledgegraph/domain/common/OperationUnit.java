/*
 * Identifies an organization either by V1 company, site and region ids or by a V2 mapping id.
 * isEmpty reports when neither is present. isRegion defers to the V2 object and falls back to
 * emptiness. addOperationToCriteria wraps a caller's MongoDB Criteria in AND clauses on the stored
 * operationUnit fields.
 */
package com.drarenor.athena.knowledgegraph.domain.common;

import com.alibaba.fastjson.annotation.JSONField;
import com.drarenor.athena.kg.domain.OperationUnitV2;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;
import org.springframework.data.mongodb.core.query.Criteria;

import java.util.Objects;

@Data
public class OperationUnit {

    private String eoc_company_id;

    private String eoc_site_id;

    private String eoc_region_id;

    private OperationUnitV2 operation_unit_v2;

    /**
     * Marked non-serialized so fastjson does not write the isEmpty getter out as an extra "empty"
     * property.
     */
    @JSONField(serialize = false)
    public boolean isEmpty() {
        // 如V1 组织架构 及 V2 ERID 的基本资料 都没有 说明为 空
        return StringUtils.isEmpty(this.eoc_company_id)
                && StringUtils.isEmpty(this.eoc_site_id)
                && StringUtils.isEmpty(this.eoc_region_id)
                && (operation_unit_v2 == null
                    ||(StringUtils.isEmpty(this.operation_unit_v2.getEoc_mapping_id())));
    }

    /**
     * 判断组织是否为大区
     * @return true 为 大区 ， false 为 小区
     */
    public boolean isRegion() {
        // Without a V2 object, a unit with no V1 ids at all counts as a region, and any V1 id
        // makes it not one.
        if(operation_unit_v2!=null) {
           return operation_unit_v2.isRegion();
        }
        return isEmpty();
    }
    /**
     * 添加组织内容
     * 1.先取eoc_mapping_id ，有的话以此为准
     * 2.无eoc_mapping_id 以组织架构为准，若没找到则使用空
     * @param criteria
     */
    public Criteria addOperationToCriteria(Criteria criteria) {
        // A present mapping id takes priority, and the V1 ids are then not matched at all.
        if(Objects.nonNull(operation_unit_v2) && Objects.nonNull(operation_unit_v2.getEoc_mapping_id())) {
            criteria=new Criteria().andOperator(criteria, Criteria.where("operationUnit.operation_unit_v2.eoc_mapping_id").is(this.operation_unit_v2.getEoc_mapping_id()));
        }else {
            String eoc_company_id = null;
            String eoc_site_id = null;
            String eoc_region_id = null;
            // For an empty unit the three ids stay null, so every clause below requires the stored
            // field to be null.
            if(!Objects.isNull(this) && !isEmpty()) {
                eoc_company_id = this.getEoc_company_id();
                eoc_site_id = this.getEoc_site_id();
                eoc_region_id = this.getEoc_region_id();
            }
            // Each id adds one more AND layer around the previous criteria. In MongoDB, an
            // is(null) match also accepts documents lacking the field. Example: company "C1" with
            // blank site and region yields company = C1 AND site null AND region null.
            if (StringUtils.isNotEmpty(eoc_company_id)) {
                criteria = new Criteria().andOperator(criteria, Criteria.where("operationUnit.eoc_company_id").is(eoc_company_id));
            }else{
                criteria = new Criteria().andOperator(criteria, Criteria.where("operationUnit.eoc_company_id").is(null));
            }
            if (StringUtils.isNotEmpty(eoc_site_id)) {
                criteria = new Criteria().andOperator(criteria, Criteria.where("operationUnit.eoc_site_id").is(eoc_site_id));
            }else{
                criteria = new Criteria().andOperator(criteria, Criteria.where("operationUnit.eoc_site_id").is(null));
            }
            if (StringUtils.isNotEmpty(eoc_region_id)) {
                criteria = new Criteria().andOperator(criteria, Criteria.where("operationUnit.eoc_region_id").is(eoc_region_id));
            }else{
                criteria = new Criteria().andOperator(criteria, Criteria.where("operationUnit.eoc_region_id").is(null));
            }
        }
        return criteria;
    }
}
