/*
 * Maps one row of common_menu_unfold through MyBatis-Plus, pairing moduleNo, userId and tenantId
 * with an Integer unfold value, in the same shape as the menu-top entity.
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
 * 通用逻辑类模型-导航菜单展开
 */
@Data
@Accessors(chain = true)
@AllArgsConstructor
@NoArgsConstructor
@Builder
@TableName(value = "common_menu_unfold", autoResultMap = true)
public class MenuUnfoldData extends BaseEntity<MenuUnfoldData> implements Serializable {

    @TableId
    private Long id;

    private String moduleNo;

    private String userId;

    private String tenantId;

    /**
     * Boxed, so a row built with the no-argument constructor or the builder leaves it null until
     * set.
     */
    private Integer unfold;

}
