/*
 * Looks up project versions by id, and merges the project binding rows of APIs into one summary
 * per API id. buildProjectInfoMap folds each row from the relation DAO into the entry of its API.
 * An API bound to several versions therefore yields several rows that merge into one object
 * holding a list of version names.
 */
package com.drarenor.athena.apimgmt.services;

import cn.hutool.core.collection.CollUtil;

import com.drarenor.athena.apimgmt.dao.ApiMgmtProjectVersionDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtProjectVersionRelationDao;
import com.drarenor.athena.apimgmt.dto.ApiProjectInfoBo;
import com.drarenor.athena.apimgmt.dto.ApiProjectInfoDTO;
import com.drarenor.athena.apimgmt.model.ProjectVersion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ApiMgmtProjectVersionService {

    @Autowired
    private ApiMgmtProjectVersionDao projectVersionDao;
    @Autowired
    private ApiMgmtProjectVersionRelationDao projectVersionRelationDao;

    public List<ProjectVersion> queryProjectVersionByIdList(List<Long> pIdList) {
        // A null or empty id list returns an immutable empty list without querying.
        if (CollUtil.isEmpty(pIdList)) {
            return Collections.emptyList();
        }
        return projectVersionDao.queryProjectVersionByIdList(pIdList);
    }

    /**
     * Project name, whether the project has versions, and the bound version names, per API id.
     */
    public Map<Long, ApiProjectInfoBo> buildProjectInfoMap(List<Long> pApiIds) {
        Map<Long, ApiProjectInfoBo> tMap = new HashMap<>();
        if (CollUtil.isEmpty(pApiIds)) {
            return tMap;
        }
        for (ApiProjectInfoDTO tRow : projectVersionRelationDao.selectApiProjectInfoByApiIds(pApiIds)) {
            // The first row of an API creates its entry with an empty, mutable name list, so the
            // add below can append to it.
            ApiProjectInfoBo tInfo = tMap.computeIfAbsent(tRow.getApiId(), k -> {
                ApiProjectInfoBo bo = new ApiProjectInfoBo();
                bo.setProjectVersionNameList(new ArrayList<>());
                return bo;
            });
            // Each row overwrites the project name and flag, so the last row of an API wins. A
            // null flag counts as false.
            tInfo.setProjectName(tRow.getProjectName());
            tInfo.setProjectHasVersion(Boolean.TRUE.equals(tRow.getProjectHasVersion()));
            // Rows without a version name add nothing. For example, rows (7, P, v1) and (7, P, v2)
            // give {7: P, [v1, v2]}.
            if (tRow.getProjectVersionName() != null) {
                tInfo.getProjectVersionNameList().add(tRow.getProjectVersionName());
            }
        }
        return tMap;
    }
}
