/*
 * Carries one card's id, page code and tenant id, plus a list of field-value maps in which each
 * key points to an ordered set of values; each setter returns the object so calls can be chained.
 */
package com.drarenor.athena.atmc.http.domain;

import lombok.Getter;
import lombok.Setter;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * 卡片欄位值的傳遞物件
 */
@Setter
@Getter
public class BacklogCardField {
    private Long cardId;

    private String pageCode;

    private String tenantId;

    /**
     * LinkedHashSet keeps values in the order they were first added and drops a repeated value
     * under the same key.
     */
    private List<Map<String, LinkedHashSet<Object>>> valueList;

    /**
     * Lombok does not generate a setter whose name is already declared, so these chaining versions
     * are the ones callers get.
     */
    public BacklogCardField setCardId(Long cardId) {
        this.cardId = cardId;
        return this;
    }

    public BacklogCardField setPageCode(String pageCode) {
        this.pageCode = pageCode;
        return this;
    }

    public BacklogCardField setTenantId(String tenantId) {
        this.tenantId = tenantId;
        return this;
    }

    public BacklogCardField setValueList(List<Map<String, LinkedHashSet<Object>>> valueList) {
        this.valueList = valueList;
        return this;
    }

}
