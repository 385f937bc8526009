package com.drarenor.athena.uibot.support.esp;

import java.util.List;

/**
 * Calls to getTenantProductListGet are cached by EspCache.
 */
public interface ESPService {
    /**
     * 根据租户id，获取有权限的启动档列表
     * @param tenantId
     * @return
     */
    List<String> getTenantProductListGet(String tenantId);

    /**
     * The apiName value forms part of the cache key.
     */
    List<String> getTenantProductListGet(String tenantId, String apiName);

    /**
     * 根据API名 获取相关API信息及操作符前置dto
     * @param apiName
     * @return
     */
    EspOperationDTO getEspApiData(String apiName);

}
