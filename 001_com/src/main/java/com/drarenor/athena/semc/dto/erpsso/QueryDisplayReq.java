/*
 * Carries an ERP application name and a map of string parameters for a page query; Lombok
 * generates the accessors, equality and both constructors.
 */
package com.drarenor.athena.semc.dto.erpsso;

import java.io.Serializable;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Description erp免密登录-查询页面请求类
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class QueryDisplayReq implements Serializable {
    private static final long serialVersionUID = -1391567936094582733L;

    /**
     * erp名称
     */
    private String erpAppName;

    /**
     * 参数
     */
    private Map<String, String> dynamicParams;
}
