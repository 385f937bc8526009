/*
 * MyBatis-Plus entity for the project table. It holds an auto-increment id, code, name, remark,
 * description, creator, and the last editor with the edit time. ProjectDto extends it with version
 * data.
 */
package com.drarenor.athena.apimgmt.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@Data
@TableName("project")
public class Project implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The project APIs belong to when none is named (the "Athena" project).
     */
    public static final Long DEFAULT_PROJECT = 1L;

    /**
     * The database fills this in on insert (IdType.AUTO), so it is null on a new object until the
     * row is saved.
     */
    @TableId(type = IdType.AUTO)
    private Long projectId;

    @TableField("project_code")
    private String projectCode;

    @TableField("project_name")
    private String projectName;

    @TableField("project_remark")
    private String projectRemark;

    @TableField("project_desc")
    private String projectDesc;

    @TableField("create_by")
    private String createBy;

    @TableField("edit_by")
    private String editBy;

    @TableField("edit_time")
    private Date editTime;
}
