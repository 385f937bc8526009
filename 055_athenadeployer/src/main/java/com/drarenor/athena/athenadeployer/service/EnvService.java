package com.drarenor.athena.athenadeployer.service;

import com.drarenor.athena.athenadeployer.domain.Env;

import java.util.List;
import java.util.Map;

/**
 * Looks up environment services by environment, module, app or service id.
 */
public interface EnvService {

    /**
     * Returns every service for one environment.
     */
    List<Env> queryByEnv(String env);

    /**
     * Returns a single service for the given environment and module.
     */
    Env queryByEnvAndModule(String env, String module);

    /**
     * 具体应用场景查询服务
     * private String module;
     * private String url;
     * private String serviceId;
     * 服务 ID
     * 组装部署服务
     *
     */
    List<Env> queryEnvs(String appCode);

    /**
     * 以此获取服务url地址映射
     * <p>
     * key: module 的名字
     * value: module 的url地址
     */
    Map<String, String> getAllEnvMap();

    /**
     * 公共应用程序
     * 获取所有跨越服务 ID
     *
     * @return
     */
    List<Env> queryEnvsWithoutAuth(String serviceId);

    /**
     * @return 公共跨服务标识
     */
    Map<String, String> getAllEnvNameMap();

    /**
     * 查询具有权限的域名信息
     *
     * @param appCode
     * @return
     */
    List<Env> queryWithAuth(String appCode);

    /**
     * Returns the formal zones.
     */
    List<String> queryFormalZone();

    /**
     * 通过 env env_mall 和 env_service_id 查询service list
     *
     * @param env
     * @param serviceId
     * @return 已知 serviceId 拿到 Service
     */
    Env queryEnvsByOperateAndServiceId(String env, String serviceId);

    /**
     * 保存服务
     *
     * @param env
     * @return
     */
    Env insertEnv(Env env);

    /**
     * Updates a service entry; insertEnv is the matching create.
     */
    Env updateEnv(Env env);

    /**
     * 根据 serviceId 删除环境
     *
     * @param serviceId
     */
    void deleteEnvByServiceId(String serviceId);

    /**
     * Returns all services sharing one service id.
     */
    List<Env> queryEnvsByServiceId(String serviceId);

    /**
     * Takes the same argument type as queryByEnv; check which of the two a caller needs.
     */
    List<Env> queryEnv(String env);

}
