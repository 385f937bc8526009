/*
 * Maps one row of the common_item_log table to an object for MyBatis-Plus, with Lombok generating
 * accessors, chainable setters, a builder and both constructors.
 */
package com.drarenor.athena.base.infrastructure.meta.po.commonused;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.base.sdk.db.infrastructure.meta.po.BaseEntity;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.io.Serializable;

/**
 * 通用逻辑类模型-常被使用(点赞、收藏)
 */
@Data
@Accessors(chain = true)
@AllArgsConstructor
@NoArgsConstructor
@Builder
@TableName(value = "common_item_log", autoResultMap = true)
public class ItemLogData extends BaseEntity<ItemLogData> implements Serializable {

    /**
     * Marks id as the primary key; with no IdType given, MyBatis-Plus falls back to its global id
     * strategy.
     */
    @TableId
    private Long id;

    private Integer plat;

    private String itemCode;

    private String itemCate;

    private String userId;

    private String tenantId;

    //点赞/收藏
    private Integer type;
}
