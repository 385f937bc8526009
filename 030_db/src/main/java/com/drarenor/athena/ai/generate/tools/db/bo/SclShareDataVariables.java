package com.drarenor.athena.ai.generate.tools.db.bo;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * SCL_SHARE_DATA_VARIABLE
 */
@Data
@TableName(value = "scl_share_data_variable")
public class SclShareDataVariables {
    /**
     * 变量id
     */
    @TableId(value = "id", type = IdType.INPUT)
    private Long id;
    /**
     * 业务对象id
     */
    private Long businessObjectId;

    /**
     * 变量代码
     */
    private String code;
    /**
     * 变量名称
     */
    private String name;
    /**
     * 变量实体名称
     */
    private String entityName;

    /**
     * 变量实体全名
     */
    private String entityFullName;

    /**
     * 变量实体定义内容
     */
    private String content;
    /**
     * 变量产品版本id
     */
    private Long productVersionId;

    /**
     * 类全名
     */
    private String classFullName;

    /**
     * 变量翻译
     */
    private String translate;
    /**
     * 变量依赖表
     */
    private String dependencyItems;

}
