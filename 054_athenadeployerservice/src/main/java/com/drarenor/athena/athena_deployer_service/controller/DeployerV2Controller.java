/*
 * Exposes HTTP endpoints under /deploy that hand request bodies, query parameters or path
 * variables to deployment, publishing and remote-API helper beans, and wrap each outcome in a
 * ResultBean. Every handler except modifyDifferenceData makes exactly one delegate call. Most
 * handlers catch failures and return ResultBean.fail with code -1 instead of raising an HTTP
 * error, so callers must check the result code and not only the status. The handlers report
 * failures in three ways: some return a BusinessException message unlogged, some log it and
 * substitute a generic English text, and the rest log and return the raw exception message. The km
 * deploy and switch endpoints return an event id that processLogsByKm later takes back to poll
 * progress, and addApplicationVersion finishes its work on a background thread after the response
 * is sent.
 */
package com.drarenor.athena.athena_deployer_service.controller;

import cn.hutool.core.thread.ThreadUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.constant.BusinessExceptionCode;
import com.drarenor.athena.athena_deployer_service.domain.deploy.CustomPublishParam;
import com.drarenor.athena.athena_deployer_service.domain.deploy.DataPublishStatusReqDto;
import com.drarenor.athena.athena_deployer_service.domain.deploy.DataPublishStatusResDto;
import com.drarenor.athena.athena_deployer_service.domain.kmDeployer.KmDeploySwitchParam;
import com.drarenor.athena.athena_deployer_service.domain.param.CleanMongoParam;
import com.drarenor.athena.athena_deployer_service.domain.param.CleanNeo4jParam;
import com.drarenor.athena.athena_deployer_service.domain.param.DeployParam;
import com.drarenor.athena.athena_deployer_service.domain.param.ParamCenterCleanCacheParam;
import com.drarenor.athena.athena_deployer_service.domain.param.SwitchVersionParam;
import com.drarenor.athena.athena_deployer_service.http.assistant.AssistantApiHelper;
import com.drarenor.athena.athena_deployer_service.http.assistant.dto.AssistantPublishParam;
import com.drarenor.athena.athena_deployer_service.http.atmc.AtmcApiHelper;
import com.drarenor.athena.athena_deployer_service.http.iam.DeployerServiceIamApiHelper;
import com.drarenor.athena.athena_deployer_service.http.km.KmApiHelper;
import com.drarenor.athena.athena_deployer_service.http.km.dto.DeployAppReqDto;
import com.drarenor.athena.athena_deployer_service.http.km.dto.DeployAppResDto;
import com.drarenor.athena.athena_deployer_service.http.km.dto.SwitchAppReqDto;
import com.drarenor.athena.athena_deployer_service.http.kmDeployerService.KmDeployerServiceApiHelper;
import com.drarenor.athena.athena_deployer_service.http.paramCenter.ParamCenterApiHelper;
import com.drarenor.athena.athena_deployer_service.http.scrumbi.ScrumbiApiHelper;
import com.drarenor.athena.athena_deployer_service.http.scrumbi.dto.PushSynonymDto;
import com.drarenor.athena.athena_deployer_service.publish.WorkbenchPublish;
import com.drarenor.athena.athena_deployer_service.service.deploy.AdqDeployRecordService;
import com.drarenor.athena.athena_deployer_service.service.deploy.CustomPublishService;
import com.drarenor.athena.athena_deployer_service.service.deploy.DeployService;
import com.drarenor.athena.athena_deployer_service.service.deploy.KmDeployRecordService;
import com.drarenor.athena.athena_deployer_service.service.deploy.StatementService;
import com.drarenor.athena.athena_deployer_service.service.deploy.TenantService;
import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.base.ResultBean;
import com.drarenor.athena.athena_deployer_service.service.dmc.DmcService;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.neo4j.driver.Driver;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Slf4j
@RequestMapping("/deploy")
public class DeployerV2Controller {

    /**
     * Backs the full release, data write, report policy, version update and switch, tenant
     * relation, cleanup and publish-status endpoints.
     */
    @Autowired
    private DeployService deployService;

    @Autowired
    private StatementService statementService;

    @Autowired
    private DmcService dmcService;

    @Autowired
    private KmApiHelper kmApiHelper;

    @Autowired
    private AtmcApiHelper atmcApiHelper;

    @Autowired
    private ParamCenterApiHelper paramCenterApiHelper;

    @Autowired
    private Driver driver1;

    @Autowired
    private ScrumbiApiHelper scrumbiApiHelper;

    @Autowired
    private AssistantApiHelper assistantApiHelper;

    /**
     * With required = false, Spring leaves this field null when no Driver bean named by this
     * qualifier exists, instead of failing startup.
     */
    @Qualifier("domain2Driver")
    @Autowired(required = false)
    private Driver driver2;

    /**
     * Receives every per-tenant on-demand publish request; each of its methods takes the same
     * CustomPublishParam body.
     */
    @Autowired
    private CustomPublishService customPublishService;

    /**
     * Used only by workbenchSinglePublish, which goes through this bean rather than
     * customPublishService.
     */
    @Autowired
    private WorkbenchPublish workbenchPublish;

    @Autowired
    private MongoTemplate mongoTemplate;

    @Autowired
    private TenantService tenantService;

    /**
     * Forwards the km deploy, switch and progress-log calls and returns their event ids and logs
     * to the caller unchanged.
     */
    @Autowired
    private KmDeployerServiceApiHelper kmDeployerServiceApiHelper;

    /**
     * Handles the km deployApp, switchApp and task-status endpoints; the flagship variants go to
     * adqDeployRecordService instead.
     */
    @Autowired
    private KmDeployRecordService kmDeployRecordService;

    @Autowired
    private DeployerServiceIamApiHelper iamApiHelper;

    @Autowired
    private AdqDeployRecordService adqDeployRecordService;


    /**
     * 发版接口
     * @param deployParam
     * @return
     */
    @PostMapping
    public ResultBean<?> deploy(@RequestBody DeployParam deployParam) {
        // Only BusinessException is caught here, so any other exception from the release
        // propagates to Spring's error handling and does not come back as a ResultBean.
        try {
            deployService.deploy(deployParam);
        } catch (BusinessException be) {
            // This is an exact string match on the old-version data copy failure message, so
            // rewording that message where it is thrown would send it to the generic branch below.
            if("旧版数据复制失败!".equals(be.getMessage())) {
                return ResultBean.fail(-1, be.getMessage());
            }
            // The constant is placed first so that a BusinessException with a null code does not
            // throw here; a LOCKED failure returns the original message unlogged, letting the
            // caller show the lock reason.
            if(BusinessExceptionCode.LOCKED.equals(be.getCode())) {
                return ResultBean.fail(-1, be.getMessage());
            }
            // Any other BusinessException is logged in full, and the caller gets only a fixed text
            // that points to the log.
            log.error("发版失败:", be);
            return ResultBean.fail(-1, "Publishing failed. Please contact the administrator to view the log");
        }

        return ResultBean.success();
    }

    /**
     * 异步复制应用数据到新版本
     * @param deployVersion
     * @param currentVersion
     * @return
     */
    @GetMapping("/addApplicationVersion")
    public ResultBean<?> addApplicationVersion(@RequestParam("deployVersion") String deployVersion, @RequestParam("currentVersion") String currentVersion) {
        // ThreadUtil.execute hands the copy to Hutool's shared executor and returns at once, so
        // success here means only that the task was queued. An error during the copy is not
        // reported to the caller. Note that the service receives currentVersion first and
        // deployVersion second, the reverse of the request parameter order.
        ThreadUtil.execute(() -> deployService.copyApplicationData(currentVersion, deployVersion));
        return ResultBean.success();
    }

    @PostMapping("/writeData2Db")
    public ResultBean<?> writeData2Db(@RequestBody DeployParam deployParam) {
        // A BusinessException is answered with a generic text, while any other exception returns
        // its own message. Both kinds are logged.
        try {
            deployService.writeData2Db(deployParam);
        } catch (BusinessException e) {
            log.error("写入数据失败:", e);
            return ResultBean.fail(-1, "Failed to write data. Please contact the administrator to check the log");
        } catch (Exception e) {
            log.error("写入数据失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
        return ResultBean.success();
    }

    /**
     * 报表消息发布接口
     * @return
     */
    @PostMapping("/addReportPolicy")
    public ResultBean<?> addReportPolicy(@RequestBody DeployParam deployParam) {
        // This follows the same failure mapping as writeData2Db: BusinessException gets a fixed
        // text, and other exceptions pass their message through.
        try {
            deployService.addReportPolicy(deployParam);
        } catch (BusinessException e) {
            log.error("发布报表失败:", e);
            return ResultBean.fail(-1, "Failed to publish report. Please contact the administrator to check the log");
        } catch (Exception e) {
            log.error("发布报表失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
        return ResultBean.success();
    }

    /**
     * 数据写入历史版本 oldVersion -》drop数据 newVersion -》newVersion_old数据
     * @param oldVersion
     * @param newVersion
     * @return
     */
    @GetMapping("/updateDataVersion")
    public ResultBean<?> updateDataVersion(@RequestParam("oldVersion") String oldVersion,
                                       @RequestParam("newVersion") String newVersion) {
        // Any exception is logged and its message returned; the success result is produced inside
        // the try, so it is reached only when the update completes.
        try {
            deployService.updateDataVersion(oldVersion, newVersion);
            return ResultBean.success();
        }catch (Exception e){
            log.error("写入数据失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    /**
     * 切版
     * @param switchVersionParam
     * @return
     */
    @PostMapping("/switchVersion")
    public ResultBean<?> switchVersion(@RequestBody SwitchVersionParam switchVersionParam){
        // All failures share one path: they are logged and the exception message is returned with
        // code -1.
        try {
            deployService.switchVersion(switchVersionParam);
            return ResultBean.success();
        } catch (Exception e) {
            log.error("switchVersion绑定租户与应用成果关系失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    /**
     * 创建所有租户entity和common的relation
     * @param switchVersionParam
     * @return
     */
    @PostMapping("/createAllTenantEntityAndCommonRelation")
    public ResultBean<?> createTenantEntityAndCommonRelation(@RequestBody SwitchVersionParam switchVersionParam){
        // Clients call the mapped path /createAllTenantEntityAndCommonRelation; the Java method
        // name drops the word "All", but the service call it makes does not.
        try {
            deployService.createAllTenantEntityAndCommonRelation(switchVersionParam);
            return ResultBean.success();
        } catch (Exception e) {
            log.error("创建所有租户与common的relation失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    @GetMapping("/atmcCacheReset")
    public ResultBean<?> atmcCacheReset(){
        try {
            // This is a GET with no parameters that only triggers the remote cache reset; the
            // result carries no data.
            atmcApiHelper.cacheReset();
            return ResultBean.success();
        } catch (Exception e) {
            log.error("清除缓存失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    @PostMapping("/paramCenterCleanCache")
    public ResultBean<?> paramCenterCleanCache(@RequestBody ParamCenterCleanCacheParam param){
        try {
            // The request body is passed to the helper as received, with no checks in this class.
            paramCenterApiHelper.paramCenterCleanCache(param);
            return ResultBean.success();
        } catch (Exception e) {
            log.error("清除参数中心缓存失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    @GetMapping("/appPublishStatus/{appCode}")
    public ResultBean<?> getAppPublishStatus(@PathVariable String appCode){
        try {
            // The Boolean from the service is returned as the result data, and appCode comes from
            // the last path segment.
            Boolean re = deployService.appPublishStatus(appCode);
            return ResultBean.success(re);
        }catch (Exception e) {
            log.error("查询应用是否发版失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    /**
     * 删除neo4j下当前应用和当前版本的所有数据
     * @param cleanNeo4jParam
     * @return
     */
    @PostMapping("/cleanNeo4jData")
    public ResultBean<?> cleanNeo4jData(@RequestBody CleanNeo4jParam cleanNeo4jParam){
        try {
            // The body selects which application and version to delete from Neo4j; any failure
            // comes back with its exception message.
            deployService.cleanNeo4jData(cleanNeo4jParam);
            return ResultBean.success();
        } catch (Exception e) {
            log.error("删除neo4j数据失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    /**
     * 删除mongo下当前应用和当前版本的所有数据
     * @param cleanMongoParam
     * @return
     */
    @PostMapping("/cleanMongoData")
    public ResultBean<?> cleanMongoData(@RequestBody CleanMongoParam cleanMongoParam){
        try {
            // This mirrors cleanNeo4jData but targets MongoDB through the service.
            deployService.cleanMongoData(cleanMongoParam);
            return ResultBean.success();
        } catch (Exception e) {
            log.error("删除mongo数据失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    /**
     * 修改差异化数据，当前不做处理直接返回成功
     * @param application
     * @return
     */
    @PostMapping("/modifyDifferenceData")
    public ResultBean<?> modifyDifferenceData(@RequestParam("application") String application,
                                              @RequestParam("version") String version){
        // Both parameters use @RequestParam's default required = true, so Spring rejects a request
        // missing either one before this method runs.
        try {
            return ResultBean.success();
        } catch (Exception e) {
            log.error("modifyDifferenceData error:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    /**
     * TBB语句/函数生成
     * @param jsonObject
     * @return
     */
    @PostMapping("/tbbStatementPublish")
    public ResultBean<JSONObject> tbbStatementPublish(@RequestBody JSONObject jsonObject){
        try {
            // The JSONObject produced by the service is returned as the result data, typed to
            // match the handler's ResultBean<JSONObject>.
            JSONObject jsonObject1 = statementService.tbbStatementPublish(jsonObject);
            return ResultBean.success(jsonObject1);
        } catch (Exception e) {
            log.error("发布tbb失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    /**
     * ABI语句/函数生成
     * @param jsonObject
     * @return
     */
    @PostMapping("/abiStatementPublish")
    public ResultBean<JSONObject> abiStatementPublish(@RequestBody JSONObject jsonObject){
        try {
            // This is the same request and response shape as tbbStatementPublish, but it goes to
            // the abi method of the service.
            JSONObject jsonObject1 = statementService.abiStatementPublish(jsonObject);
            return ResultBean.success(jsonObject1);
        } catch (Exception e) {
            log.error("发布abi失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    /**
     * 按需发布
     * @param customPublishParam
     * @return
     */
    @PostMapping("/customPublish")
    public ResultBean<?> customPublish(@RequestBody CustomPublishParam customPublishParam){
        // A BusinessException is returned to the caller with its message and is not logged; only
        // other exceptions are logged before their message is returned.
        try {
                customPublishService.customPublish(customPublishParam);
                return ResultBean.success();
        } catch (BusinessException be) {
            return ResultBean.fail(-1, be.getMessage());
        } catch (Exception e) {
            log.error("按需发布失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    /**
     * 单个租户的dtd发布(按需发布)
     * 1.单个租户的所有dtd()
     * 2.租户下存储的子项(per.tenant.dtd.codes|per.tenant.dtd.codes)
     * @param customPublishParam
     * @return
     */
    @PostMapping("/customTenantDtdPublish")
    public ResultBean<?> customTenantDtdPublish(@RequestBody CustomPublishParam customPublishParam){
        // This applies the same two-branch failure mapping as customPublish, for the tenant dtd
        // variant.
        try {
            customPublishService.customTenantDtdPublish(customPublishParam);
            return ResultBean.success();
        } catch (BusinessException be) {
            return ResultBean.fail(-1, be.getMessage());
        } catch (Exception e) {
            log.error("按需发布失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }


    /**
     * 单个租户的model发布(按需发布)
     * 1.单个租户的所有model(per.model.all)
     * 2.单个租户的customSpecific的model(per.model.customSpecific)
     * @param customPublishParam
     * @return
     */
    @PostMapping("/customModelPublish")
    public ResultBean<?> customModelPublish(@RequestBody CustomPublishParam customPublishParam){
        try {
            // The model, kit, process, event, app param, data flow and scene handlers below all
            // share this pattern: one service call, BusinessException returned unlogged, other
            // exceptions logged.
            customPublishService.customModelPublish(customPublishParam);
            return ResultBean.success();
        } catch (BusinessException be) {
            return ResultBean.fail(-1, be.getMessage());
        } catch (Exception e) {
            log.error("按需发布失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }



    /**
     * 单个租户的套件发布(按需发布)
     * 1.单个租户的所有套件(per.kit.all)
     * 2.单个租户下自定义套件(per.kit.customSpecific)
     * @param customPublishParam
     * @return
     */
    @PostMapping("/customKitPublish")
    public ResultBean<?> customKitPublish(@RequestBody CustomPublishParam customPublishParam){
        try {
            customPublishService.customKitPublish(customPublishParam);
            return ResultBean.success();
        } catch (BusinessException be) {
            return ResultBean.fail(-1, be.getMessage());
        } catch (Exception e) {
            log.error("按需发布失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    /**
     * 单个租户的数据视窗(按需发布)
     * 1.单个租户的所有数据视窗(per.dataView.all)
     * 2.单个租户的customSpecific数据视窗(per.dataView.customSpecific)
     * @param customPublishParam
     * @return
     */
    @PostMapping("/customDataViewPublish")
    public ResultBean<?> customDataViewPublish(@RequestBody CustomPublishParam customPublishParam){
        // Unlike its neighbours, this handler has no separate BusinessException branch, so any
        // Exception it throws is logged before its message is returned.
        try {
            customPublishService.customDataViewPublish(customPublishParam);
            return ResultBean.success();
        } catch (Exception e) {
            log.error("按需发布失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    /**
     * 单个租户的moblie设计(按需发布)
     * 1.单个租户的所有moblie设计(per.mobile.pageDesign.all)
     * 2.单个租户的customSpecific moblie设计(per.mobile.pageDesign.customSpecific)
     * @param customPublishParam
     * @return
     */
    @PostMapping("/customMobilePageDesignPublish")
    public ResultBean<?> customMobilePageDesignPublish(@RequestBody CustomPublishParam customPublishParam){
        try {
            // Like customDataViewPublish, this handler has a single catch for Exception, so every
            // caught failure is logged.
            customPublishService.customMobilePageDesignPublish(customPublishParam);
            return ResultBean.success();
        } catch (Exception e) {
            log.error("按需发布失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    /**
     * 单个租户的流程(按需发布)
     * 1.单个租户的所有流程(per.workflow.all)
     * 2.单个租户的customSpecific流程(per.workflow.customSpecific)
     * @param customPublishParam
     * @return
     */
    @PostMapping("/customProcessPublish")
    public ResultBean<?> customProcessPublish(@RequestBody CustomPublishParam customPublishParam){
        try {
            customPublishService.customProcessPublish(customPublishParam);
            return ResultBean.success();
        } catch (BusinessException be) {
            return ResultBean.fail(-1, be.getMessage());
        } catch (Exception e) {
            log.error("按需发布失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    /**
     * 单个租户的事件发布(按需发布)
     * 1.单个租户的所有事件(workflow.event.all)
     * 2.单个租户的customSpecific事件(workflow.event.customSpecific)
     * @param customPublishParam
     * @return
     */
    @PostMapping("/customEventPublish")
    public ResultBean<?> customEventPublish(@RequestBody CustomPublishParam customPublishParam){
        try {
            customPublishService.customEventPublish(customPublishParam);
            return ResultBean.success();
        } catch (BusinessException be) {
            return ResultBean.fail(-1, be.getMessage());
        } catch (Exception e) {
            log.error("按需发布失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    /**
     * 单个租户的应用参数发布(按需发布)
     * 1.单个租户的所有应用参数(param.all)
     * 2.单个租户的customSpecific应用参数(param.customSpecific)
     * @param customPublishParam
     * @return
     */
    @PostMapping("/customAppParamPublish")
    public ResultBean<?> customAppParamPublish(@RequestBody CustomPublishParam customPublishParam){
        try {
            customPublishService.customAppParamPublish(customPublishParam);
            return ResultBean.success();
        } catch (BusinessException be) {
            return ResultBean.fail(-1, be.getMessage());
        } catch (Exception e) {
            log.error("按需发布失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    /**
     * 单个租户数据管道发布(按需发布)
     * 1.单个租户所有数据管道(per.dataFlow.all)
     * 2.单个租户customSpecific数据管道(per.dataFlow.customSpecific)
     * @param customPublishParam
     * @return
     */
    @PostMapping("/customDataFlowPublish")
    public ResultBean<?> customDataFlowPublish(@RequestBody CustomPublishParam customPublishParam){
        try {
            customPublishService.customDataFlowPublish(customPublishParam);
            return ResultBean.success();
        } catch (BusinessException be) {
            return ResultBean.fail(-1, be.getMessage());
        } catch (Exception e) {
            log.error("按需发布失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    /**
     * 单个租户bo发布(按需发布)
     * 1.单个租户所有bo(per.bo.all)
     * @param customPublishParam
     * @return
     */
    @PostMapping("/customScenePublish")
    public ResultBean<?> customScenePublish(@RequestBody CustomPublishParam customPublishParam){
        try {
            customPublishService.customScenePublish(customPublishParam);
            return ResultBean.success();
        } catch (BusinessException be) {
            return ResultBean.fail(-1, be.getMessage());
        } catch (Exception e) {
            log.error("按需发布失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    @PostMapping("/deployAppDataByKm")
    public ResultBean<?> deployAppDataByKm(@RequestBody KmDeploySwitchParam kmDeploySwitchParam){
        try {
            // The event id returned here identifies the run; pass it back through processLogsByKm,
            // together with the tenant id, to follow its progress.
            String eventId = kmDeployerServiceApiHelper.deployAppDataByKm(kmDeploySwitchParam);
            return ResultBean.success(eventId);
        } catch (Exception e){
            log.error("调用km发版接口失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    @PostMapping("/switchAppDataByKm")
    public ResultBean<?> switchAppDataByKm(@RequestBody KmDeploySwitchParam kmDeploySwitchParam){
        try {
            // This also returns an event id, which processLogsByKm accepts in the same way as the
            // one from deployAppDataByKm.
            String eventId = kmDeployerServiceApiHelper.switchAppDataByKm(kmDeploySwitchParam);
            return ResultBean.success(eventId);
        } catch (Exception e){
            log.error("调用km切版接口失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    @PostMapping("/processLogsByKm")
    public ResultBean<?> processLogsByKm(@RequestBody KmDeploySwitchParam kmDeploySwitchParam){
        try {
            // Only eventId and curTenantId are read from the body, and the resulting JSONArray of
            // progress entries is returned as-is.
            JSONArray process = kmDeployerServiceApiHelper.processLogsByKm(kmDeploySwitchParam.getEventId(), kmDeploySwitchParam.getCurTenantId());
            return ResultBean.success(process);
        } catch (Exception e){
            log.error("调用km接口获取应用发版或切版进度失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }


    /**
     * 调用ai界面的接口新增同义词
     * @param dto
     * @return
     */
    @PostMapping("/pushSynonym")
    public ResultBean pushSynonym(@RequestBody PushSynonymDto dto) {
        try {
            // The log line puts the exception message into the text and also passes the exception,
            // so the stack trace is kept; this pattern repeats in the push handlers below.
            scrumbiApiHelper.pushSynonym(dto);
        } catch (Exception e) {
            log.error("/pushSynonym 异常:" + e.getMessage(), e);
            return ResultBean.fail(-1,e.getMessage());
        }
        return ResultBean.success();
    }

    /**
     * 调用ai界面的接口新增名词知识
     * @param dto
     * @return
     */
    @PostMapping("/pushNounKnowledge")
    public ResultBean pushNounKnowledge(@RequestBody PushSynonymDto dto) {
        try {
            // This takes the same PushSynonymDto body as pushSynonym and goes to a different
            // helper method.
            scrumbiApiHelper.pushNounKnowledge(dto);
        } catch (Exception e) {
            log.error("/pushNounKnowledge 异常:" + e.getMessage(), e);
            return ResultBean.fail(-1,e.getMessage());
        }
        return ResultBean.success();
    }


    /**
     * 调用ai界面的接口新增习惯知识
     * @param dto
     * @return
     */
    @PostMapping("/pushHabitKnowledge")
    public ResultBean pushHabitKnowledge(@RequestBody PushSynonymDto dto) {
        try {
            scrumbiApiHelper.pushHabitKnowledge(dto);
        } catch (Exception e) {
            log.error("/pushHabitKnowledge 异常:" + e.getMessage(), e);
            return ResultBean.fail(-1,e.getMessage());
        }
        return ResultBean.success();
    }


    /**
     * 调用ai界面的接口AI Assistant Publish
     * @param assistantPublishParam
     * @return
     */
    @PostMapping("/assistantPublish")
    public ResultBean assistantPublish(@RequestBody AssistantPublishParam assistantPublishParam, @RequestHeader("routerKey") String tenantId) {
        // The routerKey header is required by default, so a request without it is rejected before
        // this body runs; its value is passed to the helper as the tenant id.
        try {
            assistantApiHelper.assistantPublish(assistantPublishParam,tenantId);
        } catch (Exception e) {
            log.error("/assistantPublish exception:" + e.getMessage(), e);
            return ResultBean.fail(-1,e.getMessage());
        }
        return ResultBean.success();
    }

    /**
     * 调用ai界面的新增同义词到知识库
     * @param dto
     * @return
     */
    @PostMapping("/pushSynonymToAI")
    public ResultBean pushSynonymToAI(@RequestBody PushSynonymDto dto) {
        try {
            scrumbiApiHelper.pushSynonymToAI(dto);
        } catch (Exception e) {
            // Failures here are logged under the /pushSynonym label, so search for that text when
            // tracing this endpoint.
            log.error("/pushSynonym 异常:" + e.getMessage(), e);
            return ResultBean.fail(-1,e.getMessage());
        }
        return ResultBean.success();
    }

    /**
     * 调用ai界面的新增标准参考
     * @param dto
     * @return
     */
    @PostMapping("/pushStandardParams")
    public ResultBean pushStandardParams(@RequestBody PushSynonymDto dto) {
        try {
            // The same PushSynonymDto body is reused, and the result carries no data on success.
            scrumbiApiHelper.pushStandardParams(dto);
        } catch (Exception e) {
            log.error("/pushStandardParams 异常:" + e.getMessage(), e);
            return ResultBean.fail(-1,e.getMessage());
        }
        return ResultBean.success();
    }

    /**
     * 调用km的接口发布应用API
     * @param deployAppReqDto
     * @return
     */
    @PostMapping("/deployApp")
    public ResultBean<DeployAppResDto> deployApp(@RequestBody DeployAppReqDto deployAppReqDto) {
        try {
            // The DeployAppResDto from the record service is returned as the result data, and
            // failures are logged with the endpoint path.
            DeployAppResDto res = kmDeployRecordService.deployApp(deployAppReqDto);
            return ResultBean.success(res);
        } catch (Exception e) {
            log.error("/deployApp exception:" + e.getMessage(), e);
            return ResultBean.fail(-1,e.getMessage());
        }
    }

    /**
     * 调用km的接口发布子应用API
     * @param deployAppReqDto
     * @return
     */
    @PostMapping("/deployFlagshipApp")
    public ResultBean<DeployAppResDto> deployFlagshipApp(@RequestBody DeployAppReqDto deployAppReqDto) {
        try {
            // The flagship variant goes to adqDeployRecordService rather than
            // kmDeployRecordService, but it returns the same response type.
            DeployAppResDto res = adqDeployRecordService.deployFlagshipApp(deployAppReqDto);
            return ResultBean.success(res);
        } catch (Exception e) {
            log.error("/deployFlagshipApp exception:" + e.getMessage(), e);
            return ResultBean.fail(-1,e.getMessage());
        }
    }

    /**
     * 应用版本切换(调用km的接口)
     * @param switchAppReqDto
     * @return
     */
    @PostMapping("/switchApp")
    public ResultBean<DeployAppResDto> switchApp(@RequestBody SwitchAppReqDto switchAppReqDto) {
        try {
            // Version switching reuses DeployAppResDto as its response, as deployApp does.
            DeployAppResDto res = kmDeployRecordService.switchApp(switchAppReqDto);
            return ResultBean.success(res);
        } catch (Exception e) {
            log.error("/switchApp exception:" + e.getMessage(), e);
            return ResultBean.fail(-1, e.getMessage());

        }
    }

    /**
     * 子应用版本切换（调km接口）
     * @param switchAppReqDto
     * @return
     */
    @PostMapping("/switchFlagshipApp")
    public ResultBean<DeployAppResDto> switchFlagshipApp(@RequestBody SwitchAppReqDto switchAppReqDto) {
        try {
            // This is the flagship counterpart of switchApp, going through adqDeployRecordService.
            DeployAppResDto res = adqDeployRecordService.switchFlagshipApp(switchAppReqDto);
            return ResultBean.success(res);
        } catch (Exception e) {
            log.error("/switchFlagshipApp exception:" + e.getMessage(), e);
            return ResultBean.fail(-1, e.getMessage());

        }
    }

    /**
     * 单个租户的流程(按需发布)
     * 1.单个租户的新增流程(per.workflow.customSpecific)
     * 2.单个租户的修改流程(per.workflow.customSpecific)
     * @param customPublishParam
     * @return
     */
    @PostMapping("/customTenantProcessPublish")
    public ResultBean customTenantProcessPublish(@RequestBody CustomPublishParam customPublishParam){
        try {
            // The handler is typed as a raw ResultBean, but its failure mapping is the same as the
            // other custom publish handlers.
            customPublishService.customTenantProcessPublish(customPublishParam);
            return ResultBean.success();
        } catch (BusinessException be) {
            return ResultBean.fail(-1, be.getMessage());
        } catch (Exception e) {
            log.error("按需发布失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    /**
     * 单个租户的dt(按需工作台流程单个发布/删除)
     * 1.单个租户的新增/修改流程(per.workflow.customSpecific)
     * 2.单个租户的删除流程(per.workflow.customSpecific)
     * @param customPublishParam
     * @return
     */
    @PostMapping("/workbenchSinglePublish")
    public ResultBean workbenchSinglePublish(@RequestBody CustomPublishParam customPublishParam){
        try {
            // The request is routed to WorkbenchPublish.publishWithCompile, not to
            // customPublishService, even though the body type is the same.
            workbenchPublish.publishWithCompile(customPublishParam);
            return ResultBean.success();
        } catch (BusinessException be) {
            return ResultBean.fail(-1, be.getMessage());
        } catch (Exception e) {
            log.error("按需发布失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    @PostMapping("/checkKmTaskStatus")
    public ResultBean<List<DataPublishStatusResDto>> checkKmTaskStatus(@RequestBody List<DataPublishStatusReqDto> dataPublishStatusReq){
        try {
            // The body is a JSON array of request DTOs, and the service returns one list that is
            // passed back as the result data.
            List<DataPublishStatusResDto> res = kmDeployRecordService.checkKmTaskStatus(dataPublishStatusReq);
            return ResultBean.success(res);
        } catch (Exception e) {
            log.error("/checkKmTaskStatus exception:" + e.getMessage(), e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    /**
     * 单个租户已有流程单个模块重新发布
     * @param customPublishParam
     * @return
     */
    @PostMapping("/singleModulePublish")
    public ResultBean<Boolean> singleModulePublishV2(@RequestBody CustomPublishParam customPublishParam){
        try {
            // The mapped path is /singleModulePublish even though the Java method is named
            // singleModulePublishV2, and any exception is logged and returned with its message.
            customPublishService.singleModulePublishV2(customPublishParam);
        }  catch (Exception e) {
            log.error("/singleModulePublish exception:" + e.getMessage(), e);
            return ResultBean.fail(-1, e.getMessage());

        }
        // On success the data is the constant true; a failure returns through the catch block
        // above with no data.
        return ResultBean.success(true);
    }

}
