/*
 * Single-method contract that decides access from the authenticated user together with the
 * incoming message event, returning a boxed Boolean.
 */
package com.drarenor.athena.adt.agileReport.service;

import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

public interface ModulePermissionService {

    /**
     * 檢查敏捷分析使用權限
     * @param user
     * @param messageEvent
     * @return
     */
    Boolean checkModulePermission(AuthoredUser user, AthenaMessageEvent messageEvent);
}
