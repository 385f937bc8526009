/*
 * Root of the entity hierarchy: a MyBatis-Plus active-record model that holds the soft-delete flag
 * values and the Java property and SQL column names of the common audit fields.
 */
package com.drarenor.athena.bpm.persistence.domain;

import com.baomidou.mybatisplus.extension.activerecord.Model;

import java.io.Serializable;

/**
 * @Description: 通用实体基类
 */
public class GeneralEntity<T extends Model<T>> extends Model<T> implements Serializable {
    /**
     * Values of the soft-delete flag; BaseEntity starts each entity at FLAG_NOT_DELETED.
     */
    public static final Integer FLAG_NOT_DELETED = 0;
    public static final Integer FLAG_DELETED = 1;
    public static final String F_DELETED_FLAG = "deleted";

    // 实体字段
    public static final String F_ID = "id";
    /**
     * These property names match the strings the meta-object handler fills, such as tenantId and
     * createdTime.
     */
    public static final String F_TENANT_ID = "tenantId";
    public static final String F_CREATED_BY = "createdBy";
    public static final String F_CREATED_TIME = "createdTime";
    public static final String F_UPDATED_BY = "updatedBy";
    public static final String F_UPDATED_TIME = "updatedTime";
    public static final String F_VERSION = "version";
    // SQL字段
    public static final String F_SQL_ID = "id";
    /**
     * Column names are the snake_case forms of the property names above.
     */
    public static final String F_SQL_TENANT_ID = "tenant_id";
    public static final String F_SQL_CREATED_BY = "created_by";
    public static final String F_SQL_CREATED_TIME = "created_time";
    public static final String F_SQL_UPDATED_BY = "updated_by";
    public static final String F_SQL_UPDATED_TIME = "updated_time";
    public static final String F_SQL_VERSION = "version";
    public static final String F_SQL_DELETED_FLAG = "deleted";

    private static final long serialVersionUID = 1L;

    /**
     * No field is compared, so any two GeneralEntity instances are equal once each passes the
     * other's canEqual. hashCode returns 1 for every instance, which keeps the two consistent;
     * IdEntity overrides both to use the key.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof GeneralEntity)) return false;
        final GeneralEntity<?> other = (GeneralEntity<?>) o;
        if (!other.canEqual((Object) this)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof GeneralEntity;
    }

    @Override
    public int hashCode() {
        int result = 1;
        return result;
    }

    @Override
    public String toString() {
        return "GeneralEntity()";
    }
}
