package com.drarenor.athena.service.user;

import com.drarenor.athena.domain.user.UserDO;

/**
 * Declares tenant-related user operations: switching a user to another tenant, returning that
 * user's record, and seeding Fx tenant users.
 */
public interface UserService {

    /**
     * 切换租户时添加用户
     * 根据目标租户编号和域账号查询以及添加用户信息
     */
    public UserDO switchTenant(String userId,String toTenantId);

    /**
     * 初始化Fx租户用户
     */
    public void initFxTenantUser();
}
