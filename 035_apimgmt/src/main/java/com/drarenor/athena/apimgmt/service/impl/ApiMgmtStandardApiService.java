/*
 * Changes which project standard APIs are bound to. Each method passes its call to the DAO and
 * returns the DAO's count of updated rows.
 */
package com.drarenor.athena.apimgmt.service.impl;

import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiDao;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
public class ApiMgmtStandardApiService {

    @Lazy
    @Autowired
    private ApiMgmtStandardApiDao standardApiDao;

    /**
     * Unbinds every API of the deleted project.
     */
    public int removeProjectId(Long pProjectId) {
        return standardApiDao.updateProjectIdToNull(pProjectId);
    }

    public int updateProjectId(Long pApiId, Long pProjectId) {
        return standardApiDao.updateProjectId(pApiId, pProjectId);
    }
}
