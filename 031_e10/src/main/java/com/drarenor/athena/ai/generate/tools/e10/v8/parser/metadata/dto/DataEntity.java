package com.drarenor.athena.ai.generate.tools.e10.v8.parser.metadata.dto;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 数据实体定义
 */
@Data
@ToString
@EqualsAndHashCode(of = "name")
public class DataEntity {

    /**
     * 数据实体名称
     */
    private String name;
    /**
     * 数据实体别名
     */
    private String alias;
    /**
     * 数据实体显示名称
     */
    @JSONField(serialize = false, deserialize = false)
    private String displayName;
    /**
     * 数据实体描述
     */
    private String description;
    /**
     * 数据实体主键名称
     */
    private String primaryKey;
    /**
     * 领域
     */
    @JSONField(serialize = false, deserialize = false)
    private String domain;
    /**
     * 数据实体类型
     */
    @JSONField(serialize = false, deserialize = false)
    private String dataEntityTypeType;
    /**
     * 业务主键属性名称
     */
    private String businessPrimaryKey;
    /**
     * 数据属性列表
     */
    private List<DataProperty> columns = new ArrayList<>();
    /**
     * 父级数据实体id
     */
    private Long parentId;
    /**
     * 数据实体id
     */
    private Long id;
    /**
     * 数据实体编码
     */
    private String businessCode;
    /**
     * 明细数据实体类型名称列表
     */
    private List<String> itemDataEntityTypeNames = new ArrayList<>();
}
