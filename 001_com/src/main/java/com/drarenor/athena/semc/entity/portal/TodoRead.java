/*
 * Records that a user has read a to-do, as one row in semc_todo_read. It uses the same app, to-do
 * id, user and account column names as semc_todo.
 */
package com.drarenor.athena.semc.entity.portal;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;

import lombok.Data;

import java.io.Serializable;

@Data
@TableName(value = "semc_todo_read")
public class TodoRead extends BaseEntity<TodoRead> implements Serializable {

    private static final long serialVersionUID = 966867023071645835L;

    @TableId(type = IdType.AUTO)
    private Long id;

    @TableField("app_id_code")
    private String appIdCode;

    @TableField(value = "app_id")
    private String appId;

    /**
     * With appIdCode or appId and the user or account, this matches a read row to its to-do.
     */
    @TableField("to_do_id")
    private String toDoId;

    @TableField(value = "to_do_user")
    private String toDoUser;

    @TableField("account_id")
    private String accountId;
}
