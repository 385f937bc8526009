package com.drarenor.athena.knowledgegraph.domain.mechanism;

import lombok.Data;

import java.util.List;

/**
 * API調用參數描述
 */
@Data
public class ApiParamDescription {

    /**
     * API代號
     */
    private String api;

    /**
     * 對象簡稱或規則API代號
     */
    private String type;

    /**
     * 參數描述
     */
    private List<ApiActionParam> actionParams;

}
