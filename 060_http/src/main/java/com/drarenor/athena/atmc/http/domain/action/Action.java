/*
 * Serializable data holder for one configured action; Lombok generates accessors, equals,
 * hashCode, toString and both a no-argument and an all-fields constructor.
 */
package com.drarenor.athena.atmc.http.domain.action;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The all-fields constructor takes arguments in field declaration order, so reordering fields
 * changes its signature.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Action implements Serializable {

    /**
     * 配置名称
     */
    private String title;

    /**
     * 配置id
     */
    private String actionId;

    /**
     * 类型
     */
    private String type;

    /**
     * 调用方式
     */
    private String invokeType;

    /**
     * 执行类型
     */
    private String category;

    /**
     * 服务id
     */
    private Map serviceId;

    private Map<String, Object> paras;

    /**
     * 商业单元(客户编号,营运中心编号)
     */
    private Map<String, String> businessUnit;
    private List<Map> actionParams;
    private Map<String, Object> extendedFields;

}
