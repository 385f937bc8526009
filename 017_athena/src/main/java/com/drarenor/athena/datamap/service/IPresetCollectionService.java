package com.drarenor.athena.datamap.service;

import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;

import java.util.Map;

/**
 * 预设资源集合服务(PUT/DELETE/GET)
 */
@DWRestfulService
public interface IPresetCollectionService extends DWService {

    /**
     * put 预设资源信息
     * @param key 资源集合标识符 (一般是执行器key)
     * @throws Exception
     */
    @AllowAnonymous
    @DWRequestMapping(path = "/presetCollection", method = DWRequestMethod.PUT)
    void put(String key) throws Exception;

    /**
     * delete 预设资源信息
     * @param key 资源集合标识符 (一般是执行器key)
     * @throws Exception
     */
    @AllowAnonymous
    @DWRequestMapping(path = "/presetCollection", method = DWRequestMethod.DELETE)
    void delete(String key) throws Exception;

    /**
     * getList 获取预设资源集合的资源列表信息(不包含：删除标记资源、执行details内容)
     * @param key 是资源集合标识符 (一般是执行器key)
     * @param includeExecutionDetails 是否执行details内容
     * @param excludeDeletePresets 是否不包含删除标记资源
     * @return
     * @throws Exception
     */
    @AllowAnonymous
    @DWRequestMapping(path = "/presetCollection/list", method = DWRequestMethod.GET)
    Object getList(String key, Map<String,Object> excludeDeletePresets, int includeExecutionDetails) throws Exception;

    /**
     * getList 获取预设资源集合的资源列表信息(不包含：删除标记资源、执行details内容)
     * @param key 是资源集合标识符 (一般是执行器key)
     * @param includeExecutionDetails 是否执行details内容
     * @param excludeDeletePresets 是否不包含删除标记资源 (可自定义标记字段)
     * @param extraKeys 过滤自定义标记字段
     * @return
     * @throws Exception
     */
    @AllowAnonymous
    @DWRequestMapping(path = "/presetCollection/list", method = DWRequestMethod.GET)
    Object getList(String key, Map<String,Object> excludeDeletePresets, int includeExecutionDetails, String... extraKeys) throws Exception;
}
