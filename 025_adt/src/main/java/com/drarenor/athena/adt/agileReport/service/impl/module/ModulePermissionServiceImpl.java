/*
 * Answers module-permission checks for agile report messages by granting every request.
 */
package com.drarenor.athena.adt.agileReport.service.impl.module;

import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.agileReport.service.ModulePermissionService;
import com.drarenor.athena.adt.domain.knowledge.KmService;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 模块权限
 *
 */
@Service
public class ModulePermissionServiceImpl implements ModulePermissionService {

    @Autowired
    private KmService kmService;

    /**
     * Neither the user nor the event is inspected and the knowledge service is not used, so every
     * caller receives true.
     */
    @Override
    public Boolean checkModulePermission(AuthoredUser authoredUser, AthenaMessageEvent event){
       return true;
    }
}
