/*
 * Decides whether the current user is a manager by looking the user's name up through
 * ManageBackgroundUserMongoDao.
 */
package com.drarenor.athena.service.impl;

import com.drarenor.athena.dao.ManageBackgroundUserMongoDao;
import com.drarenor.athena.mysql.domain.user.UserPO;
import com.drarenor.athena.service.ManageBackgroundUserService;
import com.drarenor.athena.utils.user.UserHelper;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * 登录用户在后台管理用户（manageBackgroundUser）中即为管理员
 */
@Service
@RequiredArgsConstructor
public class ManageBackgroundUserServiceImpl implements ManageBackgroundUserService {

    private final ManageBackgroundUserMongoDao manageBackgroundUserMongoDao;

    @Override
    public Boolean isManager() {
        UserPO user = UserHelper.getCurrentUser();
        // With no current user it returns false without a query. Otherwise any record found for
        // the name gives true, so the match is by name alone.
        return user != null && manageBackgroundUserMongoDao.selectByName(user.getName()) != null;
    }
}
