/*
 * Fills key and audit fields automatically when MyBatis-Plus inserts or updates an entity. On
 * insert, an IdEntity gets a generated id if it has none, and a BaseMgrEntity gets tenant, creator
 * and updater from the current user profile, with one shared timestamp. On update, only the
 * updater and update time change. Both checks also accept a parameter map that holds such an
 * entity among its values.
 */
package com.drarenor.athena.bpm.persistence.handler;

import com.baomidou.mybatisplus.core.handlers.MetaObjectHandler;
import com.drarenor.athena.bpm.common.generator.SnowflakeWorker;
import com.drarenor.athena.bpm.common.security.SecurityUtil;
import com.drarenor.athena.bpm.common.security.UserProfile;
import com.drarenor.athena.bpm.common.util.DateUtils;
import com.drarenor.athena.bpm.persistence.domain.BaseMgrEntity;
import com.drarenor.athena.bpm.persistence.domain.IdEntity;

import java.util.Date;
import java.util.Map;
import java.util.Objects;

import org.apache.ibatis.reflection.MetaObject;

public class EntityMetaObjectHandler implements MetaObjectHandler {
    @Override
    public void insertFill(MetaObject metaObject) {
        if (this.checkIdEntityObject(metaObject)) {
            // Fills only a missing id, so an id the caller set is kept.
            this.setFieldValByNameForNull("id", SnowflakeWorker.nextId(), metaObject);
        }
        if (this.checkMetaObject(metaObject)) {
            UserProfile userProfile = SecurityUtil.getUserProfile();
            // The tenant is kept if already set, while creator and updater are always overwritten
            // with the current user.
            this.setFieldValByNameForNull("tenantId", userProfile.getTenantId(), metaObject);
            this.setFieldValByName("createdBy", userProfile.getUserId(), metaObject);
            // Reading the clock once makes createdTime and updatedTime identical on a new row.
            Date date = DateUtils.getDateTimeNow();
            this.setFieldValByName("createdTime", date, metaObject);
            this.setFieldValByName("updatedBy", userProfile.getUserId(), metaObject);
            this.setFieldValByName("updatedTime", date, metaObject);
        }
    }

    /**
     * True for a BaseMgrEntity itself, or for a Map, such as a mapper parameter map, whose values
     * include one.
     */
    private boolean checkMetaObject(MetaObject metaObject) {
        boolean isDataEntity = false;
        if (metaObject.getOriginalObject() instanceof Map) {
            Map<String, Object> map = (Map) metaObject.getOriginalObject();
            for (String key : map.keySet()) {
                if (map.get(key) instanceof BaseMgrEntity) {
                    isDataEntity = true;
                    break;
                }
            }
        }
        return isDataEntity || metaObject.getOriginalObject() instanceof BaseMgrEntity;
    }

    private boolean checkIdEntityObject(MetaObject metaObject) {
        boolean isIdEntity = false;
        if (metaObject.getOriginalObject() instanceof Map) {
            Map<String, Object> map = (Map) metaObject.getOriginalObject();
            for (String key : map.keySet()) {
                if (map.get(key) instanceof IdEntity) {
                    isIdEntity = true;
                    break;
                }
            }
        }
        return isIdEntity || metaObject.getOriginalObject() instanceof IdEntity;
    }

    /**
     * Reads the current value first and writes only when it is null.
     */
    private void setFieldValByNameForNull(String fieldName, Object fieldVal, MetaObject metaObject) {
        Object val = metaObject.getValue(fieldName);
        if (Objects.nonNull(val)) {
            return;
        }
        this.setFieldValByName(fieldName, fieldVal, metaObject);
    }

    /**
     * 更新填充
     */
    @Override
    public void updateFill(MetaObject metaObject) {
        // createdBy and createdTime are left untouched on update.
        if (this.checkMetaObject(metaObject)) {
            UserProfile userProfile = SecurityUtil.getUserProfile();
            this.setFieldValByName("updatedBy", userProfile.getUserId(), metaObject);
            this.setFieldValByName("updatedTime", DateUtils.getDateTimeNow(), metaObject);
        }
    }
}
