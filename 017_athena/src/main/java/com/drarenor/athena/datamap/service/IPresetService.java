package com.drarenor.athena.datamap.service;

import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.preset.dto.PresetDTO;

import java.util.Map;

/**
 * 预设资源服务(PUT/DELETE/GET)
 */
@DWRestfulService
public interface IPresetService extends DWService {

    /**
     * put 资源
     * @param key 资源集合标识符 (一般是执行器key)
     * @param presetDto 资源信息
     * @throws Exception
     */
    @AllowAnonymous
    @DWRequestMapping(path = "/preset", method = DWRequestMethod.PUT)
    void put(String key, PresetDTO presetDto) throws Exception;

    /**
     * delete 资源
     * @param key 资源集合标识符 (一般是执行器key)
     * @param id 资源id
     * @param templateId 资源模板id
     * @throws Exception
     */
    @AllowAnonymous
    @DWRequestMapping(path = "/preset", method = DWRequestMethod.DELETE)
    void delete(String key, String id, String templateId) throws Exception;

    /**
     * get 资源信息
     * @param key 资源集合标识符 (一般是执行器key)
     * @param id 资源id
     * @return PresetDTO
     * @throws Exception
     */
    @AllowAnonymous
    @DWRequestMapping(path = "/preset", method = DWRequestMethod.GET)
    Object get(String key, String id) throws Exception;

    /**
     * query 资源信息
     * @param key 资源集合标识符 (一般是执行器key)
     * @param params tagCld=705&tagIssuerId=00000000-0000-0000-0000-000000000000&execParams_xxx=1&execParams_xxx1=11
     * @return List<PresetDTO>
     * @throws Exception
     */
    @AllowAnonymous
    @DWRequestMapping(path = "/preset/query", method = DWRequestMethod.GET)
    Object getQuery(String key, Map<String,Object> params) throws Exception;

    /**
     * delete 平台标签 对抽象组件租户级别不展示
     * @param key 资源集合标识符 (一般是执行器key)
     * @param id 资源id
     * @param tenantId 租户id
     * @throws Exception
     */
    @AllowAnonymous
    @DWRequestMapping(path = "/preset/tanentRule", method = DWRequestMethod.DELETE)
    void deleteTanentRule(String key, String id, String tenantId) throws Exception;
}
