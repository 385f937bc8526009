/*
 * Maps one row of common_menu_top through MyBatis-Plus, holding moduleNo, userId, tenantId and an
 * Integer isTop value; Lombok supplies accessors, chainable setters and a builder.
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
 * 通用逻辑类模型-导航菜单置顶
 */
@Data
@Accessors(chain = true)
@AllArgsConstructor
@NoArgsConstructor
@Builder
@TableName(value = "common_menu_top", autoResultMap = true)
public class MenuTopData extends BaseEntity<MenuTopData> implements Serializable {

    @TableId
    private Long id;

    private String moduleNo;

    private String userId;

    private String tenantId;

    /**
     * Kept as an Integer, so an unset value stays null rather than defaulting to zero.
     */
    private Integer isTop;

}
