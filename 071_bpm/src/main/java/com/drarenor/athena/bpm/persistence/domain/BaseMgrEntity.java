package com.drarenor.athena.bpm.persistence.domain;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;

import java.io.Serializable;
import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 带租户与管理栏位的 entity 基类，栏位由 EntityMetaObjectHandler 填入
 */
@Getter
@Setter
public abstract class BaseMgrEntity<T extends BaseEntity<T>> extends BaseEntity<T> {
    private static final long serialVersionUID = 1L;

    @TableField(value = F_SQL_TENANT_ID, fill = FieldFill.INSERT)
    protected String tenantId;

    @TableField(value = F_SQL_CREATED_BY, fill = FieldFill.INSERT)
    protected String createdBy;

    @TableField(value = F_SQL_CREATED_TIME, fill = FieldFill.INSERT)
    protected Date createdTime;

    @TableField(value = F_SQL_UPDATED_BY, fill = FieldFill.INSERT_UPDATE)
    protected String updatedBy;

    @TableField(value = F_SQL_UPDATED_TIME, fill = FieldFill.INSERT_UPDATE)
    protected Date updatedTime;

    public abstract void setPK(Serializable pk);
}
