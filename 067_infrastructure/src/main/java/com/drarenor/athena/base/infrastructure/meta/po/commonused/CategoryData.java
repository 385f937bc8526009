/*
 * MyBatis-Plus entity for the common_category table, with chained setters, a builder and both
 * constructors generated by Lombok.
 */
package com.drarenor.athena.base.infrastructure.meta.po.commonused;

import com.baomidou.mybatisplus.annotation.TableField;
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
 * autoResultMap makes MyBatis-Plus build a result map for this entity, so field type handlers also
 * apply when selecting rows.
 */
@TableName(autoResultMap = true, value = "common_category")
@Data
@Accessors(chain = true)
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class CategoryData extends BaseEntity<CategoryData> implements Serializable {
    @TableId
    private Long id;
    private String cateName;
    private Long parentId;
    private String userId;
    private String userName;
    private String modifyUserId;
    private String modifyUserName;
    private Integer plat;
    private Integer isShow;
    /**
     * The column name is backtick-quoted because rank is a reserved word in MySQL, so unquoted it
     * would break the generated SQL.
     */
    @TableField("`rank`")
    private Integer rank;
    private String tenantId;
    private Integer isTop;
    private Integer unfold;
}
