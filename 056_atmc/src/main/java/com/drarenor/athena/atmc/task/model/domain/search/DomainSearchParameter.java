/*
 * Search criteria for document indexes: a required document type, an optional code, a free-form
 * search map, and a flag that skips the person-in-charge check, false by default.
 */
package com.drarenor.athena.atmc.task.model.domain.search;

import lombok.Data;

import java.util.HashMap;

import javax.validation.constraints.NotBlank;

/**
 * 单据索引查询条件
 */
@Data
public class DomainSearchParameter {
    /**
     * 单据类型
     */
    @NotBlank
    private String domainType;
    /**
     * 单据编号
     */
    private String domainCode;
    /**
     * 单据索引查询参数
     */
    private DomainSearch domainSearch;
    /**
     * 是否跳过负责人的校验
     */
    private Boolean unCheckPersonInCharge = false;

    public static class DomainSearch extends HashMap<String,Object>{
        public String getMethod() {
            // Returns the method entry as text, or null when it is absent.
            return null != get("method") ? get("method").toString() : null;
        }
    }
}
