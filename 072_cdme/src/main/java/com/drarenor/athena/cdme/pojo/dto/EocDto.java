/*
 * Identifies an operating unit by company, site and region ids. It derives a weight that ranks
 * levels and a snake_case map that keeps only the non-blank ids.
 */
package com.drarenor.athena.cdme.pojo.dto;

import com.drarenor.athena.cdme.core.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 运营单元: 公司、工厂、区域; 都为空时为租户层级
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EocDto {

    private String eocCompanyId;

    private String eocSiteId;

    private String eocRegionId;

    /**
     * 层级权重: 租户 0, 公司 3, 工厂 5, 公司&工厂 8
     */
    public int calculateWeight() {
        // Region is not weighted, so company c1 with site s1 scores 3 + 5 = 8, while a unit with
        // only a region id scores 0, the same as the tenant level.
        return (StringUtil.isBlank(eocCompanyId) ? 0 : 3) + (StringUtil.isBlank(eocSiteId) ? 0 : 5);
    }

    /**
     * 下划线形式的 eoc map (eoc_company_id, eoc_site_id, eoc_region_id), 只含有值的项
     */
    public Map<String, String> toUnderLineMap() {
        // Blank ids are left out rather than mapped to empty strings, so a unit with all ids blank
        // gives an empty map.
        Map<String, String> map = new HashMap<>(4);
        if (StringUtil.isNotBlank(eocCompanyId)) {
            map.put("eoc_company_id", eocCompanyId);
        }
        if (StringUtil.isNotBlank(eocSiteId)) {
            map.put("eoc_site_id", eocSiteId);
        }
        if (StringUtil.isNotBlank(eocRegionId)) {
            map.put("eoc_region_id", eocRegionId);
        }
        return map;
    }
}
