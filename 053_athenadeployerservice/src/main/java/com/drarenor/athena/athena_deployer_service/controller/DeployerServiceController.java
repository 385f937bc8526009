/*
 * Exposes HTTP endpoints under /deploy that push deployment work into backing stores and remote
 * services. A file is fetched from DMC and written to disk, Cypher statements run against one or
 * two Neo4j drivers, and BSON documents are bulk-inserted into a named Mongo database and
 * collection. The remaining calls forward their parameters to the KM, IAM or designer helper
 * beans. The controller keeps no state of its own beyond the injected beans and the configured zip
 * path. Except for the file download, every handler wraps its call in a try block and turns any
 * exception into a fail result with code -1 and the exception message, so callers must inspect the
 * result body rather than expect an exception.
 */
package com.drarenor.athena.athena_deployer_service.controller;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.io.FileUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.neo4j.Cql;
import com.drarenor.athena.athena_deployer_service.domain.param.ExecuteBsonParam;
import com.drarenor.athena.athena_deployer_service.domain.param.Tenant2NodeRelationParam;
import com.drarenor.athena.athena_deployer_service.http.designer.DeployerServiceDesignerApiHelper;
import com.drarenor.athena.athena_deployer_service.http.iam.DeployerServiceIamApiHelper;
import com.drarenor.athena.athena_deployer_service.http.km.KmApiHelper;
import com.drarenor.athena.athena_deployer_service.http.km.dto.KmRevokeAppParamDto;
import com.drarenor.athena.athena_deployer_service.http.km.dto.SyncPushDataDto;
import com.drarenor.athena.athena_deployer_service.http.km.dto.TenantDeployParamDto;
import com.drarenor.athena.athena_deployer_service.http.km.dto.TenantVersionUpdateReqDto;
import com.drarenor.athena.athena_deployer_service.util.Neo4jMultipleUtil;
import com.drarenor.athena.base.ResultBean;
import com.drarenor.athena.athena_deployer_service.service.dmc.DmcService;
import com.mongodb.client.model.InsertOneModel;
import com.mongodb.client.model.WriteModel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.bson.Document;
import org.neo4j.driver.Driver;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("/deploy")
public class DeployerServiceController {

    @Autowired
    private DmcService dmcService;

    @Autowired
    private KmApiHelper kmApiHelper;

    /**
     * Injected by type with no qualifier; it is always passed first to the Neo4j helper.
     */
    @Autowired
    private Driver driver1;

    /**
     * Optional second Neo4j driver bound by the bean name domain2Driver. With required=false it
     * stays null when no such bean exists, and executeCqlTrans passes it on as is.
     */
    @Autowired(required = false)
    @Qualifier("domain2Driver")
    private Driver driver2;

    @Autowired
    private MongoTemplate mongoTemplate;

    /**
     * The field has the same name as its type, so the calls in syncBackUri and newModulePublish
     * that look static actually go through this injected instance.
     */
    @Autowired
    private DeployerServiceIamApiHelper DeployerServiceIamApiHelper;

    @Autowired
    private DeployerServiceDesignerApiHelper deployerServiceDesignerApiHelper;

    /**
     * Base directory from the compile.zipPath property; downloadFile only writes to destinations
     * that resolve inside it.
     */
    @Value(value = "${compile.zipPath}")
    private String compileZipPath;

    /**
     * 下载文件到指定路径
     * @param param
     * @return
     */
    @PostMapping("/downloadFile")
    public ResultBean<?> downloadFile(@RequestBody Map<String, String> param) {
        String fileId = param.get("fileId");
        String destPath = param.get("destPath");
        // Hutool's checkSlip compares canonical paths and throws if destPath resolves outside
        // compileZipPath, for example a destPath whose "../" segments lead out of it. It runs
        // before the download, so nothing is fetched or written for a rejected path. There is no
        // try block here, so that exception and any download or write failure leave the method
        // instead of becoming a fail result.
        FileUtil.checkSlip(FileUtil.file(compileZipPath), FileUtil.file(destPath));
        InputStream inputStream = dmcService.download(fileId);
        // Hutool copies the DMC stream to destPath, creating missing parent directories and
        // replacing an existing file at that path.
        FileUtil.writeFromStream(inputStream, destPath);
        return ResultBean.success();
    }

    /**
     * 清楚km缓存
     * @param tenantId
     * @return
     */
    @GetMapping("/kmCacheReset/{tenantId}")
    public ResultBean<?> kmCacheReset(@PathVariable String tenantId) {
        try {
            // Success is returned only when the helper call completes without throwing.
            kmApiHelper.cacheReset(tenantId);
            return ResultBean.success();
        } catch (Exception e) {
            log.error("清除缓存失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    /**
     * 执行cql
     * @param cqlList
     * @return
     */
    @PostMapping("/executeCqlTrans")
    public ResultBean<?> executeCqlTrans(@RequestBody List<Cql> cqlList) {
        try {
            // The statements are handed to Neo4jMultipleUtil together with both drivers; any
            // exception it throws is reported as a fail result carrying its message.
            Neo4jMultipleUtil.executeCqlTrans(cqlList, driver1, driver2);
            return ResultBean.success();
        } catch (Exception e) {
            log.error("执行cql失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    /**
     * 执行bson同步mongo
     * @param executeBsonParam
     * @return
     */
    @PostMapping("/executeBson")
    public ResultBean<?> executeBson(@RequestBody ExecuteBsonParam executeBsonParam) {
        try {
            List<Document> documentList = executeBsonParam.getDocumentList();
            List<WriteModel<Document>> requests = new ArrayList<>();
            // Returns success early for a null or empty list. This also keeps an empty request
            // list away from bulkWrite, which the Mongo driver rejects.
            if (CollectionUtil.isEmpty(documentList)) {
                return ResultBean.success();
            }
            // Each document becomes a plain insert with no upsert or replace, so resending a
            // document whose _id already exists makes the write fail on a duplicate key.
            for (Document document : documentList) {
                InsertOneModel<Document> iom = new InsertOneModel<>(document);
                requests.add(iom);
            }
            // The database and collection names come from the request and are resolved through the
            // template's factory rather than its default database. bulkWrite runs in the driver's
            // default ordered mode, so it stops at the first failed insert and the documents
            // written before it remain.
            mongoTemplate.getMongoDatabaseFactory().getMongoDatabase(executeBsonParam.getDbName()).getCollection(executeBsonParam.getCollectionName()).bulkWrite(requests);
            return ResultBean.success();
        } catch (Exception e) {
            // Unlike the other handlers, this failure is returned without a log entry.
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    /**
     * 更新范式组件清单
     * @param appCode
     * @param tenantId
     * @param version
     * @return
     */
    @GetMapping("/kmUpdateAppComponentList/{appCode}/{tenantId}/{version}")
    public ResultBean<?> kmUpdateAppComponentList(@PathVariable String appCode,
                                                  @PathVariable String tenantId,
                                                  @PathVariable String version) {
        try {
            // The path order is appCode, tenantId, version, but the helper takes appCode, version,
            // tenantId; keep this reordering in step if either signature changes.
            kmApiHelper.updateApplicationComponentList(appCode, version, tenantId);
            return ResultBean.success();
        } catch (Exception e) {
            log.error("更新范式组件清单失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    /**
     * 发布套件
     * @param sets
     * @param token
     * @return
     */
    @PostMapping("/compileAndSaveSets")
    public ResultBean<?> compileAndSaveSets(@RequestBody JSONObject sets,
                                            @RequestHeader("token") String token) {
        try {
            // The token header must be present for the request to bind, but only the JSON body
            // reaches the helper.
            kmApiHelper.compileAndSaveSets(sets);
            return ResultBean.success();
        } catch (Exception e) {
            log.error("发布套件失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    /**
     * 合并公共类型应用与虚拟租户关系
     * @param tenant2NodeRelationParam
     * @return
     */
    @PostMapping("/mergeCommonAppRelaWithVirtualTenant")
    public ResultBean<?> mergeCommonAppRelaWithVirtualTenant(@RequestBody Tenant2NodeRelationParam tenant2NodeRelationParam) {
        try {
            // Only the application, app version and tenant version are read from the parameter
            // object.
            kmApiHelper.mergeCommonAppRelaWithVirtualTenant(tenant2NodeRelationParam.getApplication(),
                    tenant2NodeRelationParam.getAppVersion(), tenant2NodeRelationParam.getTenantVersion());
            return ResultBean.success();
        } catch (Exception e) {
            log.error("更新公共类型应用与虚拟租户关系失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    /**
     * 删除公共类型应用与虚拟租户关系
     * @param tenant2NodeRelationParam
     * @return
     */
    @PostMapping("/deleteCommonAppRelaWithVirtualTenant")
    public ResultBean<?> deleteCommonAppRelaWithVirtualTenant(@RequestBody Tenant2NodeRelationParam tenant2NodeRelationParam) {
        try {
            // Takes the same three fields as the merge endpoint, so the two calls address the same
            // relation from one parameter shape.
            kmApiHelper.deleteCommonAppRelaWithVirtualTenant(tenant2NodeRelationParam.getApplication(),
                    tenant2NodeRelationParam.getAppVersion(), tenant2NodeRelationParam.getTenantVersion());
            return ResultBean.success();
        } catch (Exception e) {
            log.error("删除公共类型应用与虚拟租户关系失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    /**
     * 检测km是否可以连接
     * @param routerKey
     * @return
     */
    @GetMapping("/testKgRouterKey")
    public ResultBean<?> testKgRouterKey(String routerKey) {
        // routerKey has no annotation, so Spring binds it from a request parameter of that name,
        // and it is null when that parameter is absent.
        try {
            kmApiHelper.testKgRouterKey(routerKey);
            return ResultBean.success();
        } catch (Exception e) {
            log.error("调用km接口testKgRouterKey失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    /**
     * 发布租户
     *
     * @param tenantDeployParam
     * @return
     */
    @PostMapping("/kmDeployTenant")
    public ResultBean kmDeployTenant(@RequestBody TenantDeployParamDto tenantDeployParam) {
        try {
            kmApiHelper.kmDeployTenant(tenantDeployParam);
            return ResultBean.success();
        } catch (Exception e) {
            log.error("/kmDeployTenant 异常:" + e.getMessage(),e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    /**
     * 撤回租户发布
     *
     * @param tenantDeployParam
     * @return
     */
    @PostMapping("/kmRevokeDeployTenant")
    public ResultBean kmRevokeDeployTenant(@RequestBody TenantDeployParamDto tenantDeployParam) {
        try {
            // The deploy DTO is converted into the revoke DTO, while its token is passed to the
            // helper as a separate argument.
            KmRevokeAppParamDto kmRevokeAppParamDto = KmRevokeAppParamDto.create(tenantDeployParam);
            kmApiHelper.revokeApp(kmRevokeAppParamDto,tenantDeployParam.getToken());
            return ResultBean.success();
        } catch (Exception e) {
            log.error("/kmRevokeDeployTenant 异常:" + e.getMessage(),e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    /**
     * km同步推送数据
     *
     * @param dto
     * @return
     */
    @PostMapping("/syncPushData")
    public ResultBean syncPushData(@RequestBody SyncPushDataDto dto) {
        try {
            kmApiHelper.syncPushData(dto);
            return ResultBean.success();
        } catch (Exception e) {
            log.error("/syncPushData 异常:" + e.getMessage(),e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    /**
     * km更新变量数据
     *
     * @param dto
     * @return
     */
    @PostMapping("/syncVariableData")
    public ResultBean syncVariableData(@RequestBody SyncPushDataDto dto) {
        try {
            // Uses the same DTO type as syncPushData but calls a different helper method.
            kmApiHelper.syncVariableData(dto);
            return ResultBean.success();
        } catch (Exception e) {
            log.error("/syncVariableData 异常:" + e.getMessage(),e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    /**
     * 同步backUri
     * @param application
     * @param appType
     * @param tenantId
     * @return
     */
    @GetMapping("/syncBackUri")
    public ResultBean syncBackUri(@RequestParam("application") String application, @RequestParam("appType") String appType, @RequestHeader("routerKey") String tenantId) {
        // The tenant id comes from the routerKey header, not from a query parameter; a request
        // without that header is rejected before this method runs.
        try {
            DeployerServiceIamApiHelper.syncBackUri(application, appType, tenantId);
            return ResultBean.success();
        } catch (Exception e) {
            log.error("/syncBackUri 异常:" + e.getMessage(),e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    /**
     * 变更版本
     * @param tenantVersionUpdateReqDto
     * @return
     */
    @PostMapping("/updateVersion")
    public ResultBean updateVersion(@RequestBody TenantVersionUpdateReqDto tenantVersionUpdateReqDto) {
        try {
            // The tenant id is read out and then cleared on the DTO, so the helper receives the
            // DTO without it and gets the id only as its own argument. Swapping these two lines
            // would pass null as the tenant id.
            String tenantId = tenantVersionUpdateReqDto.getDeployTenantId();
            tenantVersionUpdateReqDto.setDeployTenantId(null);
            kmApiHelper.updateVersion(tenantVersionUpdateReqDto,tenantId);
            return ResultBean.success();
        } catch (Exception e) {
            log.error("/updateVersion exception:" + e.getMessage(),e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    @PostMapping("/newModulePublish")
    public ResultBean<Object> newModulePublish(@RequestBody JSONObject deployParam) {
        try {
            // Fetches an IAM integration token for the tenant named in the body's "tenantId" key.
            // getString yields null when that key is missing, and that null is passed on to the
            // IAM helper.
            String token = DeployerServiceIamApiHelper.getIamIntegrationToken(deployParam.getString("tenantId"));
            Object res = deployerServiceDesignerApiHelper.newModulePublish(deployParam, token);
            // Unlike the other handlers, this one returns the designer helper's result as the
            // success payload.
            return ResultBean.success(res);
        } catch (Exception e) {
            log.error("/newModulePublish exception:" + e.getMessage(),e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

}
