/*
 * Adds a Long primary key to managed entities and ties the active-record key methods and equality
 * to it.
 */
package com.drarenor.athena.bpm.persistence.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import java.io.Serializable;
import java.util.Objects;

/**
 * <p>
 * 主键ID entity基类
 * </p>
 */
public class IdEntity<T extends BaseEntity<T>> extends BaseMgrEntity<T> {

    private static final long serialVersionUID = 1L;

    /**
     * 主键ID
     */
    @TableId(value = F_SQL_ID, type = IdType.INPUT)
    protected Long id;

    /**
     * With IdType.INPUT the database does not generate the key; EntityMetaObjectHandler fills a
     * null id on insert.
     */
    @Override
    public Serializable pkVal() {
        return this.getId();
    }

    /**
     * Casts the key, so a non-Long value throws ClassCastException.
     */
    @Override
    public void setPK(Serializable pk) {
        this.setId((Long) pk);
    }
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Requires the exact same class and two non-null ids, so two entities without ids are equal
     * only when they are the same object; hashCode is 0 for a null id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        IdEntity idEntity = (IdEntity) o;
        if (idEntity.getId() == null || getId() == null) {
            return false;
        }
        return Objects.equals(getId(), idEntity.getId());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getId());
    }

}
