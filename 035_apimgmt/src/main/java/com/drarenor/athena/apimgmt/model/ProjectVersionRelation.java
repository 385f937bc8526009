package com.drarenor.athena.apimgmt.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * An API bound to a project version (or to the whole project when projectVersionId is null).
 */
@Data
@TableName("project_version_relation")
public class ProjectVersionRelation implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Long relationId;

    @TableField("api_id")
    private Long apiId;

    @TableField("project_id")
    private Long projectId;

    @TableField("project_version_id")
    private Long projectVersionId;

    @TableField("created_by")
    private String createdBy;

    @TableField("created_time")
    private Date createdTime;

    /**
     * StandardApi also lists its relations, so this back-reference in toString, equals or hashCode
     * would recurse without end.
     */
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    @TableField(exist = false)
    private StandardApi standardApi;

    /**
     * Keeps apiId in step with the API it belongs to.
     */
    public void setStandardApi(StandardApi standardApi) {
        this.standardApi = standardApi;
        // Setting null keeps the current apiId.
        if (standardApi != null) {
            this.apiId = standardApi.getId();
        }
    }
}
