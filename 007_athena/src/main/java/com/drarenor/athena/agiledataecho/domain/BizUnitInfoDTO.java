/*
 * Holds a company and an optional factory, and derives a joined code, a joined name and a unit
 * type from them. The derived getters are JSON-ignored, so only the four raw fields serialize.
 */
package com.drarenor.athena.agiledataecho.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.commons.lang.StringUtils;

/**
 * 公司/工厂业务单元信息.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class BizUnitInfoDTO {
    /*
        公司id（如公司代码Code）
     */
    private String companyId;
    /*
        公司名称
     */
    private String companyName;
    /*
        工厂id（如工厂代码Code）
     */
    private String factoryId;
    /*
        工厂名称
     */
    private String factoryName;

    /*
        构建拼接code.
     */
    @JsonIgnore
    public String getEocCode() {
        // A blank company yields no code, even when a factory id is set.
        if (StringUtils.isBlank(this.companyId)) {
            return null;
        }
        // Example: companyId C01 with factoryId F02 gives C01-F02. A blank factoryId gives just
        // C01.
        return StringUtils.isNotBlank(this.factoryId) ? this.companyId + "-" + this.factoryId : this.companyId;
    }

    /*
        构建拼接的name
     */
    @JsonIgnore
    public String getEocName() {
        // Names follow the same rule as codes, but they are checked independently of the ids.
        if (StringUtils.isBlank(this.companyName)) {
            return null;
        }
        return StringUtils.isNotBlank(this.factoryName) ? this.companyName + "-" + this.factoryName : this.companyName;
    }

    /*
        null...未知, 1...公司, 2...工厂; 根据公司id, 工厂id判定type.
     */
    @JsonIgnore
    public Integer getEocType() {
        // No company gives UNKNOWN, whose type is null. A company alone gives 1. A company plus a
        // factory gives 2.
        if (StringUtils.isBlank(this.companyId)) {
            return BizUnitTypeEnum.UNKNOWN.getType();
        }
        return StringUtils.isNotBlank(this.factoryId) ? BizUnitTypeEnum.FACTORY.getType() : BizUnitTypeEnum.COMPANY.getType();
    }
}
