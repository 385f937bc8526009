package com.drarenor.athena.adt.agileReport.service;

import com.drarenor.athena.adt.domain.dto.AgileDataScreenModelDTO;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

/*
    敏捷数据筛选模型
 */
public interface AgileDataScreenModelService {

    /**
     * 存储敏捷数据筛选模型
     * @param user
     * @param agileDataScreenModelDTO
     */
    Boolean createAgileDataScreenModel(AuthoredUser user, AgileDataScreenModelDTO agileDataScreenModelDTO);


    /**
     * 查询敏捷数据筛选模型
     * @param user
     * @param id
     */
    AgileDataScreenModelDTO queryAgileDataScreenModel(AuthoredUser user, String id);


}
