/*
 * Adds a soft-delete flag to the general entity base, stored in the deleted column and hidden from
 * JSON output.
 */
package com.drarenor.athena.bpm.persistence.domain;

import com.baomidou.mybatisplus.annotation.TableField;
import com.fasterxml.jackson.annotation.JsonIgnore;

public abstract class BaseEntity<T extends GeneralEntity<T>> extends GeneralEntity<T> {
    private static final long serialVersionUID = 1L;

    /**
     * New entities start at FLAG_NOT_DELETED (0); FLAG_DELETED (1) marks removal.
     */
    @TableField(F_SQL_DELETED_FLAG)
    @JsonIgnore
    protected Integer deleted = FLAG_NOT_DELETED;

    public Integer getDeleted() {
        return deleted;
    }

    public void setDeleted(Integer deleted) {
        this.deleted = deleted;
    }

    protected BaseEntity() {
        super();
    }
}
