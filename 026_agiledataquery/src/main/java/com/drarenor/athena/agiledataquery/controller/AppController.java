/*
 * Exposes one GET endpoint that forwards a key to IamService.getUserPermissionByKey2 and returns
 * its result unchanged.
 */
package com.drarenor.athena.agiledataquery.controller;

import com.drarenor.athena.agiledataquery.clients.IamService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/restful/service/application")
public class AppController {

    @Autowired
    private IamService iamService;

    @GetMapping("/userPermission")
    public Object userPermission(String key) {
        // No check is made on key here; whatever is bound, null included, reaches the service.
        return iamService.getUserPermissionByKey2(key);
    }
}
