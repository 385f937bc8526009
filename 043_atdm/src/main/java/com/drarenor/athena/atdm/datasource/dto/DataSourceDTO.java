/*
 * Serializable description of one data source: its name, type, backend query action, result limit,
 * field metadata and processors. The left, rightList and unionItems fields hold further
 * DataSourceDTO objects, so one instance can be the root of a tree of related sources. Of the
 * Boolean flags, only override starts with a value (false); notArray and mergeQuery stay null
 * until set.
 */
package com.drarenor.athena.atdm.datasource.dto;

import com.drarenor.athena.atdm.datasource.domain.DataSourceProcessor;
import com.drarenor.athena.atdm.datasource.domain.MetadataField;
import com.drarenor.athena.atdm.datasource.domain.QueryAction;
import lombok.Data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

@Data
public class DataSourceDTO implements Serializable {
    /**
     * 数据源名称
     */
    private String name;

    /**
     * 匹配数据key
     */
    private List<String> dataKeys;
    /**
     * 数据源类型
     */
    private String type;

    /**
     * 后端查询Id
     */
    private String actionId;

    /**
     * 后端Action信息
     */
    private QueryAction action;


    /**
     * 查询条数限制，top-N查询
     */
    private Integer limit;

    /**
     * 是否非数组数据
     */
    private Boolean notArray;

    /**
     * 数据表字段信息
     */
    private List<MetadataField> metadataFields;

    /**
     * 数据处理描述
     */
    List<DataSourceProcessor> dataSourceProcessors;

    /**
     * 查询关联数据源对象信息（左）
     */
    private DataSourceDTO left;

    /**
     * 查询关联数据源对象信息(右)
     */
    private List<DataSourceDTO> rightList;

    /**
     * 数据是否覆盖原有记录
     */
    private Boolean override = false;

    /**
     * 原始数据
     */
    private HashMap<String,Object> rawData;

    /**
     * 多个数据源相关处理
     */
    private List<DataSourceDTO> unionItems;

    /**
     * 是否合并查询
     */
    private Boolean mergeQuery;

    /**
     * 拓展参数
     */
    private HashMap<String,Object> extendedData;
}
