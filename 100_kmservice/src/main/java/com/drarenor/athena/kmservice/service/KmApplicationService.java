package com.drarenor.athena.kmservice.service;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.domain.core.app.Application;

import java.util.List;

/**
 * Contract for looking up applications by code and version; both methods may throw
 * DWBusinessException, so callers must handle that checked business error.
 */
public interface KmApplicationService {

    /**
     * 根据应用code和版本获取应用信息
     *
     * @param applicationCode 应用code
     * @param applicationVersion 应用版本
     * @return 返回应用信息
     */
    Application applicationByCodeAndVersion(String applicationCode,String applicationVersion) throws DWBusinessException;

    /**
     * 根据类型获取应用的code列表
     *
     * @param appType 应用类型
     * @param notAppCode 不需要返回的应用code
     * @param appVersion 应用版本
     * @return 返回应用的code列表
     */
    List<String> getCodeByTypeAndAppCodeAndVersion(String appType, String notAppCode, String appVersion) throws DWBusinessException;
}
