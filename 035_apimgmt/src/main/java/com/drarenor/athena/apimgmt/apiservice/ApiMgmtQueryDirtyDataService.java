/*
 * Asks the version DAO for its dirty-data rows and returns only their ids, in the DAO's order.
 */
package com.drarenor.athena.apimgmt.apiservice;

import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiVersionDao;
import com.drarenor.athena.apimgmt.model.DirtyData;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 脏数据查询: the ids of API versions with inconsistent data.
 */
@Service
public class ApiMgmtQueryDirtyDataService {

    @Autowired
    private ApiMgmtStandardApiVersionDao standardApiVersionDao;

    public List<Long> queryDirtyData() {
        // Duplicate ids are kept, and an empty DAO result gives an empty list.
        return standardApiVersionDao.queryDirtyData().stream().map(DirtyData::getId).collect(Collectors.toList());
    }
}
