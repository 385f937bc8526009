/*
 * MyBatis-Plus hook that stamps audit fields on entities. On insert it sets create and modify time
 * to the same formatted current-time string and, when a user is authenticated, fills the creator
 * and modifier ids. On update it refreshes the modify time and modifier id.
 */
package com.drarenor.athena.semc.configuration;

import com.baomidou.mybatisplus.core.handlers.MetaObjectHandler;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.semc.util.DateUtils;

import org.apache.ibatis.reflection.MetaObject;
import org.springframework.stereotype.Component;

/**
 * 统一在此填充公共字段
 */
@Component
public class CommonObjectHandler implements MetaObjectHandler {
    @Override
    public void insertFill(MetaObject metaObject) {
        String nowTime = DateUtils.getNowTime("yyyy-MM-dd HH:mm:ss");
        this.setFieldValByName("createTime", nowTime, metaObject);
        this.setFieldValByName("modifyTime", nowTime, metaObject);

        // Times are filled before this check, so inserts without a logged-in user still get both
        // timestamps but leave the user id fields as they were.
        AuthoredUser user = AppAuthContextHolder.getContext().getAuthoredUser();
        if(user == null){
            return;
        }
        this.setFieldValByName("createUserId", user.getUserId(), metaObject);
        this.setFieldValByName("modifyUserId", user.getUserId(), metaObject);
    }

    @Override
    public void updateFill(MetaObject metaObject) {
        this.setFieldValByName("modifyTime", DateUtils.getNowTime("yyyy-MM-dd HH:mm:ss"), metaObject);

        // As on insert, the modify time is always refreshed, while the modifier id changes only
        // when an authenticated user is present.
        AuthoredUser user = AppAuthContextHolder.getContext().getAuthoredUser();
        if(user == null){
            return;
        }
        this.setFieldValByName("modifyUserId", user.getUserId(), metaObject);

    }
}
