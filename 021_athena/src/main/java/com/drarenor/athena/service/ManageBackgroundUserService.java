package com.drarenor.athena.service;

/**
 * Reports whether the current user counts as a manager.
 */
public interface ManageBackgroundUserService {
    /**
     * 判断用户是否为管理员
     * @return 用户为管理员 true, else false
     */
    Boolean isManager();
}
