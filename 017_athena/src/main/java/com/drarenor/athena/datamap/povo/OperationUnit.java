/*
 * Holds an operation unit as company, site and region ids plus an optional V2 mapping, and turns
 * it into MongoDB query conditions on the operationUnit field. isEmpty reports whether nothing is
 * set. addOperationToCriteria ANDs the caller's criteria with either the V2 mapping id or all
 * three ids, choosing by a tenant flag read from the current context.
 */
package com.drarenor.athena.datamap.povo;

import com.alibaba.fastjson.annotation.JSONField;
import com.drarenor.athena.kg.domain.OperationUnitV2;
import com.drarenor.athena.kmservice.utils.IAMUtils;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.mongodb.core.query.Criteria;

@Data
public class OperationUnit {
    private String eoc_company_id;
    private String eoc_site_id;
    private String eoc_region_id;
    private OperationUnitV2 operation_unit_v2;

    /**
     * Excluded from fastjson serialization so this boolean getter is not written out as an extra
     * empty property.
     */
    @JSONField(serialize = false)
    public boolean isEmpty() {
        // True only when all three ids are null or empty and the V2 mapping id is absent; for
        // example, setting only a site id of S1 gives false.
        return StringUtils.isEmpty(eoc_company_id)
                && StringUtils.isEmpty(eoc_site_id)
                && StringUtils.isEmpty(eoc_region_id)
                && (operation_unit_v2 == null || StringUtils.isEmpty(operation_unit_v2.getEoc_mapping_id()));
    }

    /**
     * Narrows the criteria to this operation unit: by the V2 mapping id when the tenant uses V2 operation units,
     * otherwise by company, site and region, each matched against null when not set.
     *
     * @param criteria the criteria to extend
     * @return the extended criteria
     */
    public Criteria addOperationToCriteria(Criteria criteria) {
        if (IAMUtils.isTenantOperationUnitV2FromContext()) {
            // V2 tenants match on the mapping id alone and ignore the three ids. With no V2 object
            // the condition is is(null), which matches documents whose mapping id is null or
            // missing.
            criteria = new Criteria().andOperator(
                    criteria,
                    Criteria.where("operationUnit.operation_unit_v2.eoc_mapping_id")
                            .is(operation_unit_v2 != null ? operation_unit_v2.getEoc_mapping_id() : null)
                    );
        } else {
            String companyId = null;
            String siteId = null;
            String regionId = null;

            if (this != null && !isEmpty()) {
                companyId = getEoc_company_id();
                siteId = getEoc_site_id();
                regionId = getEoc_region_id();
            }

            // Each step wraps the previous criteria in a new AND, giving AND(AND(AND(criteria,
            // company), site), region). An unset or empty id becomes is(null), so it matches null
            // or missing fields but not stored empty strings.
            if (StringUtils.isNotEmpty(companyId)) {
                criteria = new Criteria().andOperator(
                        criteria,
                        Criteria.where("operationUnit.eoc_company_id").is(companyId)
                );
            } else {
                criteria = new Criteria().andOperator(
                        criteria,
                        Criteria.where("operationUnit.eoc_company_id").is(null)
                );
            }

            if (StringUtils.isNotEmpty(siteId)) {
                criteria = new Criteria().andOperator(
                        criteria,
                        Criteria.where("operationUnit.eoc_site_id").is(siteId)
                );
            } else {
                criteria = new Criteria().andOperator(
                        criteria,
                        Criteria.where("operationUnit.eoc_site_id").is(null)
                );
            }

            if (StringUtils.isNotEmpty(regionId)) {
                criteria = new Criteria().andOperator(
                        criteria,
                        Criteria.where("operationUnit.eoc_region_id").is(regionId)
                );
            } else {
                criteria = new Criteria().andOperator(
                        criteria,
                        Criteria.where("operationUnit.eoc_region_id").is(null)
                );
            }
        }
        // The result is a new Criteria object, so callers must use this return value.
        return criteria;
    }
}
