package com.drarenor.athena.ai.generate.tools.db.bo;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import java.io.Serializable;

import lombok.Data;

/**
 * 自定义查询案例
 */
@Data
public class SclQueryCase implements Serializable{
    /**
     * 主键
     */
    @TableId(value = "id", type = IdType.INPUT)
    private Long id;

    /**
     * 业务对象ID
     */
    private Long businessObjectId;

    /**
     * 名称	查询条件名称（如 “查询订单”）
     */
    private String name;

    /**
     * 描述	功能说明（如 “根据客户状态和订单日期查询订单”）
     */
    private String description;

    /**
     * 主要内容	SQL 语句中使用的实体、表名、字段名等（如 ["Order", "Order.orderDate", "Customer.status"]）
     */
    private String relatedEntities;

    /**
     * sql语句案例
     */
    private String sqlExample;

    /**
     * 产品版本ID
     */
    private Long productVersionId;

    /**
     * 编码
     */
    private String code;

    /**
     * 主实体
     */
    private String mainEntity;

    /**
     * 扩展字段
     */
    private String ex1;

    /**
     @Description 序列化版本号
     */
    private static final long serialVersionUID = 1L;
}
