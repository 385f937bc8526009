/*
 * Saves and reads one presentation-preference row per tenant and user through a MyBatis-Plus
 * mapper. Save looks the row up with getUserHabitual. If none exists, it inserts one stamped with
 * create and update time. Otherwise it overwrites only probe and updateTime by primary key.
 * Success in both branches is read from the affected-row count.
 */
package com.drarenor.athena.agiledataecho.service.imp;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.drarenor.athena.agiledataecho.dao.AgileDataUserDefineMapper;
import com.drarenor.athena.agiledataecho.domain.AgileDataUserDefine;
import com.drarenor.athena.agiledataecho.dto.UserDefineHabitualDTO;
import com.drarenor.athena.agiledataecho.service.UserDefineHabitualStorage;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.Date;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 用户呈现习惯：每个租户下的用户一条记录
 */
@Service
public class UserDefineHabitualStorageImpl implements UserDefineHabitualStorage {
    @Resource
    private AgileDataUserDefineMapper agileDataUserDefineMapper;

    @Override
    public boolean saveUserHabitual(UserDefineHabitualDTO userDefineHabitualDTO, AuthoredUser user) {
        AgileDataUserDefine userDefine = getUserHabitual(user);
        Date now = new Date();
        // No row yet, so tenant and user come from the authenticated user, not from the DTO.
        if (userDefine == null) {
            userDefine = new AgileDataUserDefine();
            userDefine.setTenantId(user.getTenantId());
            userDefine.setUserId(user.getUserId());
            userDefine.setProbe(userDefineHabitualDTO.getProbe());
            userDefine.setCreateTime(now);
            userDefine.setUpdateTime(now);
            return agileDataUserDefineMapper.insert(userDefine) > 0;
        }
        userDefine.setProbe(userDefineHabitualDTO.getProbe());
        userDefine.setUpdateTime(now);
        // Relies on the id loaded by getUserHabitual; createTime is left untouched.
        return agileDataUserDefineMapper.updateById(userDefine) > 0;
    }

    @Override
    public AgileDataUserDefine getUserHabitual(AuthoredUser user) {
        // Returns null when no row matches, which save uses to choose insert. MyBatis-Plus
        // selectOne throws when the query returns several rows.
        return agileDataUserDefineMapper.selectOne(new LambdaQueryWrapper<AgileDataUserDefine>()
                .eq(AgileDataUserDefine::getTenantId, user.getTenantId())
                .eq(AgileDataUserDefine::getUserId, user.getUserId()));
    }
}
