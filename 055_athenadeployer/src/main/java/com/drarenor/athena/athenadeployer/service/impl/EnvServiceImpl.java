/*
 * Reads and writes environment records in a Mongo collection, where each record ties an env name
 * to a module, URI, region, operate type, serviceId and optional third-module URIs. Most queries
 * filter the "env" collection by these fields. Two methods fold all records into lookup maps keyed
 * by env-module or by env. queryWithAuth limits results to the test region unless the current user
 * holds a publish admin role reported by the designer API. Inserts and updates stamp the user from
 * AthenaUserLocal.
 */
package com.drarenor.athena.athenadeployer.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.dao.mongo.EnvDao;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.Env;
import com.drarenor.athena.athenadeployer.domain.base.BusinessException;
import com.drarenor.athena.athenadeployer.http.DesignerApiHelper;
import com.drarenor.athena.athenadeployer.service.EnvService;
import com.drarenor.athena.auth.metadata.domain.ResourceRole;

import jakarta.annotation.Resource;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class EnvServiceImpl implements EnvService {

    @Value("${environment}")
    private String environment;

    @Resource(name = "deployerMongoTemplate")
    private MongoTemplate mongoTemplate;
    @Autowired
    private DesignerApiHelper designerApiHelper;

    private EnvDao envDao;

    @Autowired
    public void setEnvDao(EnvDao envDao) {
        this.envDao = envDao;
    }

    @Override
    public List<Env> queryByEnv(String env) {
        Query query = new Query(Criteria.where("env").is(env));
        return mongoTemplate.find(query, Env.class, "env");
    }

    @Override
    public Env queryByEnvAndModule(String env, String module) {
        Query query = new Query(Criteria.where("env").is(env).and("module").is(module));
        return mongoTemplate.findOne(query, Env.class, "env");
    }

    @Override
    public List<Env> queryEnvs(String operate) {
        List<Env> envs = mongoTemplate.find(new Query(Criteria.where("operate").is(operate)), Env.class, "env");
        return envs;
    }

    @Override
    public Map<String, String> getAllEnvMap() {
        Map<String, String> re = new HashMap<>();
        try {
            List<Env> envList = mongoTemplate.findAll(Env.class, "env");
            envList.forEach(env -> {
                re.put(env.getEnv() + "-" + env.getModule(), env.getUri());
                JSONObject thirdModule = env.getThirdModule();
                if(null != thirdModule){
                    for (String thirdModuleName : thirdModule.keySet()) {
                        String thirdModuleUri = thirdModule.getString(thirdModuleName);
                        re.put(env.getEnv() + "-" +thirdModuleName, thirdModuleUri);
                    }
                }
            });
            log.info("获取环境信息成功！");
            return re;
        } catch (Exception e) {
            log.error("获取环境信息失败："+e.getMessage(),e);
            // On any failure this logs and returns an empty map, so callers cannot tell an error
            // from an empty collection.
            return new HashMap<>();
        }
    }

    @Override
    public List<Env> queryEnvsWithoutAuth(String operate) {
        Query query = new Query();
        // 添加query的条件
        if (StringUtils.isNotEmpty(operate)) {
            query.addCriteria(Criteria.where("operate").is(operate));
        }
        // 跳过env下面所有模块，只获取一个模块
        query.fields()
                .include("env")
                .include("envName")
                .include("region")
                .include("thirdModule");
        List<Env> envList = mongoTemplate.find(query, Env.class, "env");

        List<Env> uniqueEnvs = envList.stream()
                // 根据文档中的 env 值进行分组
                .collect(Collectors.groupingBy(Env::getEnv))
                .values()
                .stream()
                // 每组只获取一个模块
                .map(list -> list.get(0))
                .collect(Collectors.toList());
        return uniqueEnvs;
    }

    @Override
    public Map<String, String> getAllEnvNameMap() {
        Map<String, String> re = new HashMap<>();
        try {
            List<Env> env = mongoTemplate.findAll(Env.class, "env");
            env.forEach(e -> re.put(e.getEnv(), e.getEnvName()));
            return re;
        } catch (Exception e) {
            throw new BusinessException("获取环境信息失败："+e.getMessage(),e);
        }
    }

    @Override
    public List<Env> queryWithAuth(String operate) {
        List<ResourceRole> resourceRoles = designerApiHelper.queryResourceRole("publish");
        boolean present = resourceRoles.stream().filter(item -> item.getUserId().equals(AthenaUserLocal.getUser().getUserId()))
                .anyMatch(item -> "publish:mgr".equals(item.getRole()) || "tenant:super".equals(item.getRole()));
        if (present) {
            return mongoTemplate.find(new Query(Criteria.where("operate").is(operate).and("serviceId").ne(null)), Env.class, "env");
        } else {
            return mongoTemplate.find(new Query(Criteria.where("operate").is(operate).and("region").is("test").and("serviceId").ne(null)), Env.class, "env");
        }
    }

    @Override
    public List<String> queryFormalZone() {
        Query query = new Query(Criteria.where("operate").is("publish")
                .and("region").is("prod"));
        List<Env> envs = mongoTemplate.find(query, Env.class);
        return envs.stream().map(Env::getEnv).collect(Collectors.toList());
    }

    @Override
    public Env queryEnvsByOperateAndServiceId(String operate, String serviceId) {
        return mongoTemplate.findOne(new Query(Criteria.where("operate").is(operate).and("serviceId").is(serviceId)), Env.class, "env");
    }

    @Override
    public Env insertEnv(Env env) {
        String userId = AthenaUserLocal.getUser().getUserId();
        env.setCreateBy(userId).setCreateDate(new Date()).setEditBy(userId).setEditDate(new Date());
        env.setObjectId(null);
        return mongoTemplate.insert(env);
    }

    @Override
    public Env updateEnv(Env env) {
        String userId = AthenaUserLocal.getUser().getUserId();
        env.setEditBy(userId).setEditDate(new Date());
        return mongoTemplate.save(env);
    }

    @Override
    public void deleteEnvByServiceId(String serviceId) {
        Query query = new Query(Criteria.where("serviceId").is(serviceId));
        mongoTemplate.remove(query, Env.class);
    }

    @Override
    public List<Env> queryEnvsByServiceId(String serviceId) {
        Query query = new Query(Criteria.where("serviceId").is(serviceId));
        return mongoTemplate.find(query, Env.class);
    }

    @Override
    public List<Env> queryEnv(String serviceId) {
        return envDao.selectByServiceId(serviceId);
    }

}
