/*
 * Declares the queries for the sub-projects under a project. The first query takes the SDK request
 * type, and the other two take SubProjectRequestV2DTO. Each call is made on behalf of an
 * AuthoredUser.
 */
package com.drarenor.athena.atmc.project.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmProjectRecordBO;
import com.drarenor.athena.atmc.sdk.meta.dto.request.SubProjectRequestDTO;
import com.drarenor.athena.atmc.project.model.SubProjectRequestV2DTO;

import java.util.HashMap;
import java.util.List;

/**
 * Two methods return rows as name-to-value maps, and the third returns typed PtmProjectRecordBO
 * records.
 */
public interface SubProjectQueryService {

    /**
     * 根据项目id获取子项目
     *
     * @param user
     * @param subProjectRequestDTO
     * @return
     */
    List<HashMap<String, Object>> getSubProject(AuthoredUser user, SubProjectRequestDTO subProjectRequestDTO);

    /**
     * 获取子项目数据记录
     *
     * @param user
     * @param subProjectRequestV2DTO
     * @return
     */
    List<PtmProjectRecordBO> getSubProjectRecord(AuthoredUser user, SubProjectRequestV2DTO subProjectRequestV2DTO);

    /**
     * 查询子项目list
     *
     * @param user
     * @param subProjectRequestV2DTO
     * @return
     */
    List<HashMap<String, Object>> getSubProjectV2(AuthoredUser user, SubProjectRequestV2DTO subProjectRequestV2DTO);
}
