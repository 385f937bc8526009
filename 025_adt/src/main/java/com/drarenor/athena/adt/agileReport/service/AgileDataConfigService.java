package com.drarenor.athena.adt.agileReport.service;

import com.drarenor.athena.adt.domain.po.AgileDataConfig;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

/*
     消费事件 敏捷数据设置数据
 */
public interface AgileDataConfigService {

    /**
     * 新增数据
     * @param agileDataConfig
     * @param user
     */
    Object insert(AgileDataConfig agileDataConfig, AuthoredUser user);

    /**
     * 更新数据
     * @param agileDataConfig
     * @param user
     */
    Object update(AgileDataConfig agileDataConfig, AuthoredUser user);

    /**
     * 删除数据
     * @param agileDataConfig
     * @param user
     */
    Object delete(AgileDataConfig agileDataConfig, AuthoredUser user);

    /**
     * 按用户获取设置数据
     * @param user
     */
    Object getUserValue(AuthoredUser user);

    /**
     * 按用户及设置类型获取设置数据
     * @param user
     * @param configType
     */
    Object getUserValueByType(AuthoredUser user, String configType);
}
