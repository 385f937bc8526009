/*
 * Keeps the sync service in a static field, filled by Spring through setService or, while still
 * null, by getService fetching the bean from the root web application context.
 */
package com.drarenor.athena.apimgmt.service.util;

import com.drarenor.athena.apimgmt.services.ApiMgmtSyncMdcService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.context.ContextLoader;

@Service
public class SyncMdcServiceUtil extends GenericServiceUtil<ApiMgmtSyncMdcService> {
	
    private static ApiMgmtSyncMdcService service;

    @Override
    @Autowired
    public void setService(ApiMgmtSyncMdcService pService) {
        service = pService;
    }

    public static ApiMgmtSyncMdcService getService(){
        if(service == null){
            service = (ApiMgmtSyncMdcService) ContextLoader.getCurrentWebApplicationContext().getBean(ApiMgmtSyncMdcService.class.getAnnotation(Service.class).value());
        }
        return service;
    }
    
}
