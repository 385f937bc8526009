/*
 * Maps one row of table t_manage_menu_auth, tying a menu key to an auth id, name and type within a
 * tenant; Lombok supplies getters, setters, equals, a builder and both constructors.
 */
package com.drarenor.athena.semc.entity.menu.manage;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@TableName("t_manage_menu_auth")
@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ManageMenuAuth extends BaseEntity<ManageMenuAuth> implements Serializable {
    private static final long serialVersionUID = 2055371351146417189L;
    /**
     * The database assigns this key on insert through auto-increment, so new rows should leave it
     * null.
     */
    @TableId(type = IdType.AUTO)
    private Long id;
    @TableField("menu_key")
    private String menuKey;
    @TableField("all_menu_auth_flag")
    private Integer allMenuAuthFlag;
    @TableField("auth_id")
    private Long authId;
    @TableField("auth_name")
    private String authName;
    @TableField("auth_type")
    private Integer authType;
    private String tenantId;
}
