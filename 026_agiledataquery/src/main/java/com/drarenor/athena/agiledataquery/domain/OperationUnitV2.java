/*
 * Carries the mapping id that alone selects records under the newer organization isolation, plus a
 * region flag kept out of JSON output.
 */
package com.drarenor.athena.agiledataquery.domain;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.Data;

@Data
public class OperationUnitV2 {
    /**
     * 组织隔离升级，灵活组合eoc_company_id,eoc_site_id,eoc_region_id,oid的规则，不再依赖eoc_region_id等建模字段
     */
    private String eoc_mapping_id;
    /**
     * 是否是地区层级，不参与序列化
     */
    @JSONField(serialize = false)
    private boolean region;
}
