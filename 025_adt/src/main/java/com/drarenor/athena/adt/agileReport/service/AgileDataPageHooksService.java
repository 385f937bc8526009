package com.drarenor.athena.adt.agileReport.service;

import com.drarenor.athena.adt.domain.dto.AgileDataPageViewDTO;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.Map;

/*
    敏捷数据页面钩子方案
 */
public interface AgileDataPageHooksService {

    /**
     * 编辑页存储视图对象参数和配置对象参数
     * @param user
     * @param paramsDTO
     */
    Boolean createAgileDataPageHooks(AuthoredUser user, Map<String, Object> paramsDTO);

    /**
     * 编辑页查询视图对象参数和配置对象参数
     * @param user
     * @param id
     */
    AgileDataPageViewDTO queryAgileDataPageHooks(AuthoredUser user, String id);
}
