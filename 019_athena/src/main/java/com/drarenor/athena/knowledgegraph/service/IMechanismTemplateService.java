package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.service.DWService;

import java.util.Map;

/**
 * Every method declares plain Exception, so callers must catch or rethrow it. post has a
 * one-argument and a two-argument overload, the latter adding tenantId.
 */
public interface IMechanismTemplateService extends DWService {
    /**
     * 通过code查询机制模板 逻辑和知识图谱视图数据
     *
     * @param code
     * @return
     * @throws Exception
     */
    Object getQuery(String code) throws Exception;

    /**
     * 通过code查询机制实例 逻辑和知识图谱视图数据
     *
     * @param code
     * @param instanceRequest
     * @return
     * @throws Exception
     */
    Object put(String code, Map<String,Object> instanceRequest) throws Exception;

    /**
     * 通过code查询机制实例
     *
     * @param code
     * @return
     * @throws Exception
     */
    Object delete(String code) throws Exception;

    /**
     * 查询机制逻辑和知识图谱视图数据 可用fastjson serialize后发送给前端
     *
     * @param machismConfig
     * @return
     * @throws Exception
     */
    Object post(Map<String,Object> machismConfig) throws Exception;

    /**
     * 新增或修改机制实例并返回结果
     * @param tenantId
     * @param request
     * @return
     * @throws Exception
     */
    Object post(String tenantId,Map<String,Object> request) throws Exception;
}
