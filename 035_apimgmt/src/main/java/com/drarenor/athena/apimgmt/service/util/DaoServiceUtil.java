/*
 * Exposes the DAOs of ApiMgmtDaoService through static getters. When Spring creates the bean it
 * calls the autowired instance setter, which stores the service in a static field. A getter called
 * before that finds the field null and throws NullPointerException.
 */
package com.drarenor.athena.apimgmt.service.util;

import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiDataNameDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiVersionDao;
import com.drarenor.athena.apimgmt.services.ApiMgmtDaoService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DaoServiceUtil extends GenericServiceUtil<ApiMgmtDaoService> {

    private static ApiMgmtDaoService service;

    @Override
    @Autowired
    public void setService(ApiMgmtDaoService pService) {
        service = pService;
    }

    public static ApiMgmtStandardApiDataNameDao getStandardApiDataNameDao() {
        return service.getStandardApiDataNameDao();
    }

    public static ApiMgmtStandardApiVersionDao getStandardApiVersionDao() {
        return service.getStandardApiVersionDao();
    }
}
