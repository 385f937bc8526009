/*
 * Spring REST controller under /deploy/v3 that takes app deploy ("发版") and switch ("切板") requests,
 * hands them to the deploy services and reports their progress. Plan endpoints stamp the current
 * user, run a check through ReleasePipeLineService where one is called, and get a deploy number or
 * AddPlanResp back from DeployServiceV3. Progress comes from one of two sources: a Redis value
 * under DEPLOY_PROCESS_KEY + application + deployNo, or getApplicationProcess on the service; the
 * stored DeployLog's publishMode of "new" picks the latter. The current user travels through the
 * AthenaUserLocal thread-local, and a background consumer thread is started on request. Several
 * endpoints read or change Redis keys directly.
 */
package com.drarenor.athena.athenadeployer.controller;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.convert.Convert;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.async.DeployConsumerTask;
import com.drarenor.athena.athenadeployer.domain.ApplicationData;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.DeployLog;
import com.drarenor.athena.athenadeployer.domain.Env;
import com.drarenor.athena.athenadeployer.domain.base.BusinessException;
import com.drarenor.athena.athenadeployer.domain.base.ResultBean;
import com.drarenor.athena.athenadeployer.domain.deploy.CustomPublishParam;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployDetailV2;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV3;
import com.drarenor.athena.athenadeployer.domain.deploy.QueryDeployLogParam;
import com.drarenor.athena.athenadeployer.domain.deploy.QueryDeployLogResult;
import com.drarenor.athena.athenadeployer.dto.deployer.AddPlanResp;
import com.drarenor.athena.athenadeployer.dto.deployer.ChangeDataPublishStatusReqDto;
import com.drarenor.athena.athenadeployer.dto.deployer.DeployTaskInfoResDto;
import com.drarenor.athena.athenadeployer.dto.deployer.RecordAdTemplateTenantDto;
import com.drarenor.athena.athenadeployer.service.CustomPublishService;
import com.drarenor.athena.athenadeployer.service.DeployServiceV3;
import com.drarenor.athena.athenadeployer.service.DeployServiceV4;
import com.drarenor.athena.athenadeployer.service.ReleasePipeLineService;
import com.drarenor.athena.athenadeployer.service.impl.DeployServiceImplV3;
import com.drarenor.athena.athenadeployer.utils.RedisCache;
import com.drarenor.athena.auth.annotation.DataAuth;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * @desc           : 代码做区分，如果切板使用 publishMode=new，会走新的一套；
 *                  不传的话，依然会走之前的方式。
 */
@Slf4j
@RestController
@RequestMapping("/deploy/v3")
@Tag(name = "发版切板", description = "12f8276f-7259-483a-9c49-ed742adb3691")
public class DeployControllerV3 {

    /**
     * Main service: most endpoints only forward their parameters here and wrap the result in
     * ResultBean.success.
     */
    @Autowired
    private DeployServiceV3 deployService;
    /**
     * Used only by publish, for applications whose request carries a publish entity list.
     */
    @Autowired
    private CustomPublishService customPublishService;
    /**
     * Read directly for legacy progress values, handed to the consumer task, and used by the raw
     * cache endpoints.
     */
    @Autowired
    private RedisCache redisCache;
    /**
     * Runs the pre-checks in addDeployPlan and addSwitchPlan; the 4Agile variants do not call it.
     */
    @Autowired
    private ReleasePipeLineService releasePipeLineService;
    /**
     * Loads the DeployLog that decides how progress is read, changes KM data publish status, lists
     * deploy service domains, and is handed to the consumer task.
     */
    @Autowired
    private DeployServiceV4 deployServiceV4;

    @Value("${compile.zipPath}")
    private String compileZipPath;

    /**
     * Bound from the privateEnv property and returned unchanged by the /privateEnv endpoint.
     */
    @Value("${privateEnv}")
    private Boolean privateEnv;

    @PostMapping("/publish")
    public ResultBean<?> publish(@RequestBody DeployParamV3 deployParam) {
        try {
            // Splits the request into custom publishes (entries with a non-empty
            // publishEntityList) and ordinary deploys. Example: A with entities and B without
            // sends A to customPublishService and leaves B for deployService.deploy.
            List<ApplicationData> applicationDataList = deployParam.getApplicationDataList();
            // 发版是定制发版（前端传了publishEntity）
            List<ApplicationData> customPublishApplications = applicationDataList.stream()
                    .filter(applicationData -> CollUtil.isNotEmpty(applicationData.getPublishEntityList()))
                    .collect(Collectors.toList());
            // Entries are matched by application code, so removeIf drops every entry sharing a
            // code with a custom one, even one that has no publish entities of its own.
            List<String> customPublishApplicationCodes = customPublishApplications.stream()
                    .map(ApplicationData::getApplication)
                    .collect(Collectors.toList());
            // 剔除定制发版的应用，获得普通发版的应用
            applicationDataList.removeIf(applicationData -> customPublishApplicationCodes.contains(applicationData.getApplication()));
            // deployService.deploy runs only after the removal above and only while some ordinary
            // application is left; if every entry is custom, it is skipped.
            if (CollUtil.isNotEmpty(applicationDataList)) {
                deployService.deploy(deployParam);
            }

            if (CollUtil.isNotEmpty(customPublishApplications)) {
                // Each custom application gets its own CustomPublishParam and its own publish
                // call. Tenant users and env come from the request, and the user from the
                // thread-local.
                for (ApplicationData customPublishApplication : customPublishApplications) {
                    CustomPublishParam customPublishParam = new CustomPublishParam();
                    customPublishParam.setTenantUsers(deployParam.getTenantUsers())
                            .setEnv(deployParam.getEnv())
                            .setCurrentUser(AthenaUserLocal.getUser())
                            .setApplication(customPublishApplication.getApplication())
                            .setPublishEntityList(customPublishApplication.getPublishEntityList())
                            .setCompileDataCode(customPublishApplication.getCompileDataCode());
                    customPublishService.publish(customPublishParam);
                }
            }
        } catch (BusinessException e) {
            // Only BusinessException becomes a -1 failure here; other exceptions leave the method.
            // Calls already made in the try block, such as deploy, are not undone.
            return ResultBean.fail(-1, e.getMessage());
        }

        // Returned after ordinary and custom publishes all finish without a BusinessException.
        return ResultBean.success("Successfully released the app!");
    }

    /**
     * 查询应用最新信息
     */
    @GetMapping("/queryApplicationLatestInfo")
    public ResultBean<?> queryApplicationLatestInfo(@RequestParam("application") String application){
        // The JSON from the service is returned as is.
        JSONObject jsonObject = deployService.queryLatestApplicationInfo(application);
        return ResultBean.success(jsonObject);
    }

    /**
     * 查询自定义发版应用的最新信息
     */
    @PostMapping("/customPublish")
    public ResultBean<?> customPublish(@RequestBody CustomPublishParam customPublishParam) {
        // Only the application field of the body is read, so the result matches
        // queryApplicationLatestInfo for the same code.
        JSONObject jsonObject = deployService.queryLatestApplicationInfo(customPublishParam.getApplication());
        return ResultBean.success(jsonObject);
    }

    @PostMapping("/saveDeployLog")
    public ResultBean saveDeployLog(@RequestBody DeployLog deployLog) {
        // Only tenant ids, application and the allowCustomPublish flag are taken from the body;
        // other DeployLog fields are ignored.
        deployService.saveDeployLog(deployLog.getTenantIdList(), deployLog.getApplication(), deployLog.getAllowCustomPublish());
        return ResultBean.success();
    }

    /**
     * The DataAuth expressions point at JSON paths of the first argument: $.env and every
     * applicationDataList[*].application.
     */
    @PostMapping("/addDeployPlan")
    @DataAuth(resourceType = "env",
            pkValue = "Json:0#$.env",
            resourceId = "Json:0#$.applicationDataList[*].application||$tenantId",
            throwException = true)
    @Operation(summary = "添加发版任务")
    public ResultBean<?> addDeployPlan(@RequestBody DeployParamV3 deployParam) {
        // The user is put into the parameter before verification, so both the check and the plan
        // creation see it.
        deployParam.setCurrentUser(AthenaUserLocal.getUser());
        try {
            // Verification runs before the plan is added. Any exception from either step is logged
            // and returned as a -1 failure carrying its message, and no deploy number is returned.
            releasePipeLineService.verifyCompileData(deployParam);
            String deployNo = deployService.addDeployPlan(deployParam);
            return ResultBean.success(deployNo);
        } catch (Exception e) {
            log.error("addDeployPlan error:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    /**
     * 添加发版任务
     */
    @PostMapping("/addDeployPlan4Agile")
    public ResultBean<?> addDeployPlanForAgile(@RequestBody DeployParamV3 deployParam) {
        try {
            // Agile callers supply the user in the body, and it is written into AthenaUserLocal
            // for downstream code. This path has no DataAuth check and no compile-data
            // verification.
            AthenaUserLocal.setUser(deployParam.getCurrentUser());
            String deployNo = deployService.addDeployPlan(deployParam);
            return ResultBean.success(deployNo);
        } catch (Exception e) {
            log.error("addDeployPlan error:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    @PostMapping("/queryDeployLog")
    public ResultBean<?> queryDeployLog(@RequestBody QueryDeployLogParam queryDeployLogParam) {
        // Query paging and filtering are left to the service.
        QueryDeployLogResult result = deployService.queryDeployLog(queryDeployLogParam);
        return ResultBean.success(result);
    }

    @GetMapping("/startDeployConsumer")
    public ResultBean<?> startDeployConsumer() {
        // Scans every live JVM thread; a thread named DeployConsumerThread counts as a running
        // consumer.
        Set<Thread> threadSet = Thread.getAllStackTraces().keySet();
        Boolean deployConsumerAlive = false;
        for (Thread thread : threadSet) {
            if ("DeployConsumerThread".equals(thread.getName())) {
                deployConsumerAlive = true;
            }
        }
        if (!deployConsumerAlive) {
            // The task gets both deploy services and the cache through chained setters before it
            // starts.
            DeployConsumerTask deployConsumerTask = new DeployConsumerTask().setDeployServiceV3(deployService)
                    .setDeployServiceV4(deployServiceV4).setRedisCache(redisCache);
            // The name must match the string searched for above; otherwise each call would start
            // another consumer.
            new Thread(deployConsumerTask, "DeployConsumerThread").start();
        }
        return ResultBean.success();
    }

    @GetMapping("/queryDeployDetail")
    public ResultBean<?> queryDeployDetail(@RequestParam("deployNo") String deployNo) {
        List<DeployDetailV2> deployDetailV2s = deployService.queryDeployDetails(deployNo);
        return ResultBean.success(deployDetailV2s);
    }

    @GetMapping("/popDeployNo")
    public ResultBean<?> popDeployNo(@RequestParam("key") String key) {
        // Pops from the head of the Redis list at the given key and returns the element, whatever
        // its type.
        Object obj = redisCache.lpop(key);
        return ResultBean.success(obj);
    }
    @GetMapping("/deleteCache")
    public ResultBean<?> deleteCache(@RequestParam("key") String key) {
        // Removes whatever key is given; the key is not limited to deploy data.
        redisCache.delete(key);
        return ResultBean.success();
    }

    @GetMapping("/deleteListElem")
    public ResultBean<?> deleteListElem(@RequestParam("key") String key,@RequestParam("count") long count,@RequestParam("value") String value) {
        // count and value are forwarded to RedisCache.deleteListElem without checks.
        redisCache.deleteListElem(key,count,value);
        return ResultBean.success();
    }

    @GetMapping("/getCache")
    public ResultBean<?> getCache(@RequestParam("key") String key) {
        // Returns the raw value stored at the key.
        Object obj = redisCache.get(key);
        return ResultBean.success(obj);
    }

    @GetMapping("/getHashCache")
    public ResultBean<?> getHashCache(@RequestParam("key") String key) {
        // Returns all field/value entries of the Redis hash at the key.
        Object obj = redisCache.getHashEntries(key);
        return ResultBean.success(obj);
    }

    @GetMapping("/queryDeployProcess")
    public ResultBean<?> queryDeployProcess(@RequestParam("deployNo") String deployNo, @RequestParam("application") String application) {
        //根据 application 和 deployNo 查询 当前单据 是否是 切板 2.0
        //是切板 2.0 ，只 return queryProcess 方法
        DeployLog deployLog = deployServiceV4.getDeployLog(application, deployNo);
        // Switch 2.0 records (publishMode "new") are delegated to queryProcess, which returns a
        // BigDecimal from the service. Other records read the legacy Redis value.
        if ("new".equals(deployLog.getDeployParam().getPublishMode())) {
            return queryProcess(deployNo, application);
        }
        // Example: application "appA" and deployNo "D1" read key DEPLOY_PROCESS_KEY + "appA" +
        // "D1". A missing key reports 0.
        Object process = redisCache.get(DeployServiceImplV3.DEPLOY_PROCESS_KEY + application + deployNo);
        if (process == null) {
            process = BigDecimal.ZERO;
        }
        // The stored value goes through toString into a Double, so "0.5" is returned as 0.5; a
        // non-numeric value throws NumberFormatException.
        return ResultBean.success(Double.valueOf(process.toString()));
    }

    /***
     * 敏捷查询发版进度接口
     */
    @GetMapping("/queryDeployProcess4Agile")
    public ResultBean<?> queryDeployProcess4Agile(@RequestParam("deployNo") String deployNo, @RequestParam("application") String application) {
        //根据 application 和 deployNo 查询 当前单据 是否是 切板 2.0
        //是切板 2.0 ，只 return queryProcess 方法
        DeployLog deployLog = deployServiceV4.getDeployLog(application, deployNo);
        // Same routing as queryDeployProcess, but "new" records use the agile progress lookup.
        if ("new".equals(deployLog.getDeployParam().getPublishMode())) {
            return queryProcess4Agile(deployNo, application);
        }
        Object process = redisCache.get(DeployServiceImplV3.DEPLOY_PROCESS_KEY + application + deployNo);
        if (process == null) {
            process = BigDecimal.ZERO;
        }
        // The legacy branch returns a Double, while the "new" branch returns a BigDecimal.
        return ResultBean.success(Double.valueOf(process.toString()));
    }

    @GetMapping("/deployIsEnd")
    public ResultBean deployIsEnd(@RequestParam("deployNo") String deployNo, @RequestParam("allApplication") String allApplication) {
        // Status starts as "success" and holds only if every listed app has progress of 1 or more.
        // The loop stops at the first app that decides otherwise, so order matters: "a,b" with a
        // at 0.5 and b at -1 gives "executing", not "fail".
        String[] applicationArray = allApplication.split(",");
        String status = "success";
        for (String app : applicationArray) {
            Object process = redisCache.get(DeployServiceImplV3.DEPLOY_PROCESS_KEY + app + deployNo);
            // No progress value yet means the app has not reported, so it counts as still running.
            if (process == null) {
                status = "executing";
                break;
            }
            // Parsed through Convert.toStr into a BigDecimal. compareTo ignores scale, so "-1.0"
            // also counts as failure below.
            BigDecimal progressNum = new BigDecimal(Convert.toStr(process));
            if (progressNum.compareTo(new BigDecimal(-1)) == 0) {
                //Failed to publish the app!
                status = "fail";
                break;
            }
            // Any value below 1 other than -1, such as 0.3, means the app is still in progress.
            if (progressNum.compareTo(BigDecimal.ONE) < 0) {
                status = "executing";
                break;
            }
        }
        return ResultBean.success(status);
    }

    @GetMapping("/queryDeployDetailByApplication")
    public ResultBean<?> queryDeployDetail(@RequestParam("deployNo") String deployNo, @RequestParam("application") String application) {
        // Detail rows for one application within the deploy number, as DeployDetailV2.
        List<DeployDetailV2> deployDetailV2s = deployService.queryDeployDetailByApplication(deployNo, application);
        return ResultBean.success(deployDetailV2s);
    }

    @GetMapping("/queryDeployDetailV2")
    public ResultBean<List<DeployTaskInfoResDto>> queryDeployDetailV2(@RequestParam("deployNo") String deployNo, @RequestParam("application") String application) {
        // Same keys as above, but the service returns task-level DeployTaskInfoResDto rows.
        List<DeployTaskInfoResDto> deployDetailV2s = deployService.queryDeployDetail(deployNo, application);
        return ResultBean.success(deployDetailV2s);
    }

    /**
     * 记录租户已发版模板数据
     */
    @PostMapping("/recordAdTemplateTenantDeployInfo")
    public ResultBean<?> recordAdTemplateTenantDeployInfo(@RequestBody RecordAdTemplateTenantDto recordAdTemplateTenantDto) {
        // Forwards application, tenant users, env and both template lists from the body.
        deployService.recordAdTemplateTenantDeployInfo(recordAdTemplateTenantDto.getApplication(), recordAdTemplateTenantDto.getTenantUsers(),
                recordAdTemplateTenantDto.getEnv(), recordAdTemplateTenantDto.getAdTemplateList(), recordAdTemplateTenantDto.getUcAdTemplateList());
        return ResultBean.success("记录成功！");
    }

    /**
     * 添加切板任务
     */
    @PostMapping("/addSwitchPlan")
    @DataAuth(resourceType = "env",
            pkValue = "Json:0#$.env",
            resourceId = "Json:0#$.applicationDataList[*].application||$tenantId",
            throwException = true)
    @Operation(summary = "添加切板任务")
    public ResultBean<?> addSwitchPlan(@RequestBody DeployParamV3 deployParam) {
        // Same pattern as addDeployPlan, except the check is verifyPublishLog and the result is an
        // AddPlanResp rather than a deploy number.
        deployParam.setCurrentUser(AthenaUserLocal.getUser());
        try {
            releasePipeLineService.verifyPublishLog(deployParam);
            AddPlanResp addPlanResp = deployService.addSwitchPlan(deployParam);
            return ResultBean.success(addPlanResp);
        } catch (Exception e) {
            log.error("addSwitchPlan error:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    /**
     * 添加切板任务
     */
    @PostMapping("/addSwitchPlan4Agile")
    public ResultBean<?> addSwitchPlan4Agile(@RequestBody DeployParamV3 deployParam) {
        try {
            // Agile variant: the user comes from the body and is stored in the thread-local, with
            // no DataAuth and no verifyPublishLog.
            AthenaUserLocal.setUser(deployParam.getCurrentUser());
            AddPlanResp addPlanResp = deployService.addSwitchPlan(deployParam);
            return ResultBean.success(addPlanResp);
        } catch (Exception e) {
            log.error("addSwitchPlan error:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    /**
     * 判断切板是否结束
     */
    @GetMapping("/processIsEnd")
    public ResultBean processIsEnd(@RequestParam("deployNo") String deployNo, @RequestParam("allApplication") String allApplication) {
        // Same decision rules as deployIsEnd (null or below 1 is executing, -1 is fail, first
        // match wins), but progress comes from getApplicationProcess instead of Redis.
        String[] applicationArray = allApplication.split(",");
        String status = "success";
        for (String app : applicationArray) {
            BigDecimal process = deployService.getApplicationProcess(app, deployNo);
            if (process == null) {
                status = "executing";
                break;
            }
            if (process.compareTo(new BigDecimal(-1)) == 0) {
                //Failed to publish the app!
                status = "fail";
                break;
            }
            if (process.compareTo(BigDecimal.ONE) < 0) {
                status = "executing";
                break;
            }
        }
        return ResultBean.success(status);
    }

    /**
     * 查询切板或发版 应用进度 (1:0.2:-1)
     */
    @GetMapping("/queryProcess")
    public ResultBean<?> queryProcess(@RequestParam("deployNo") String deployNo, @RequestParam("application") String application) {
        // Progress follows the scale in the doc comment: 1 is done, a fraction is partial, -1 is
        // failed. A null result is reported as 0.
        BigDecimal process = deployService.getApplicationProcess(application, deployNo);
        if (process == null) {
            process = BigDecimal.ZERO;
        }
        return ResultBean.success(process);
    }

    /***
     * 敏捷查询切板或发版 应用进度 (1:0.2:-1)
     */
    @GetMapping("/queryProcess4Agile")
    public ResultBean<?> queryProcess4Agile(@RequestParam("deployNo") String deployNo, @RequestParam("application") String application) {
        // Same as queryProcess, using the agile lookup in the service.
        BigDecimal process = deployService.getApplicationProcess4Agile(application, deployNo);
        if (process == null) {
            process = BigDecimal.ZERO;
        }
        return ResultBean.success(process);
    }

    /**
     * 删除应用运行态数据
     */
    @DeleteMapping("/deleteRuntimeAppData")
    public ResultBean<?> deleteRuntimeAppData(@RequestParam String appCode,
                                              @RequestParam String env,
                                              @RequestParam String version,
                                              @RequestHeader("token") String token) {
        // Only appCode, env and version are forwarded; the token header must be present for Spring
        // to bind the request.
        deployService.deleteRuntimeAppData(appCode, env, version);
        return ResultBean.success("应用运行态数据删除成功！");
    }

    @PostMapping("/changeKmDataPublishStatus")
    public ResultBean changeKmDataPublishStatus(@RequestBody ChangeDataPublishStatusReqDto changeDataPublishStatusReqDto) {
        try {
            // Any exception is logged with its message and returned as a -1 failure.
            deployServiceV4.changeKmDataPublishStatus(changeDataPublishStatusReqDto);
            return ResultBean.success();
        } catch (Exception e) {
            log.error("changeKmDataPublishStatus exception:" + e.getMessage(), e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    @PostMapping("/privateDeployApp")
    public ResultBean privateDeployApp(@RequestParam String deployParamStr, @RequestParam("file") MultipartFile file) {
        // deployParamStr is a JSON string parsed with fastjson. Parsing and reading compileData
        // happen outside the try, so errors there are not turned into a -1 failure.
        DeployParamV3 deployParam = JSONObject.parseObject(deployParamStr, DeployParamV3.class);
        deployParam.setCurrentUser(AthenaUserLocal.getUser());
        String application = deployParam.getCompileData().getString("application");
        String version = deployParam.getCompileData().getString("version");
        try {
            // The file must be uploaded first: its returned id is written into compileData as
            // compiledDataFileId before addPrivateDeployApp reads the parameter.
            String fileId = deployService.privateUploadCompiledData(file, application, version);
            deployParam.getCompileData().put("compiledDataFileId", fileId);
            String deployNo = deployService.addPrivateDeployApp(deployParam);
            return ResultBean.success(deployNo);
        } catch (Exception e) {
            log.error("addDeployPlan error:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    @PostMapping("/privateSwitchApp")
    public ResultBean privateSwitchApp(@RequestParam String deployParamStr) {
        // Parsed like privateDeployApp, but no file is uploaded; on success the body is null.
        DeployParamV3 deployParam = JSONObject.parseObject(deployParamStr, DeployParamV3.class);
        deployParam.setCurrentUser(AthenaUserLocal.getUser());
        try {
            deployService.addPrivateSwitchPlan(deployParam);
            return ResultBean.success(null);
        } catch (Exception e) {
            log.error("addSwitchPlan error:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }
    
    @GetMapping("/privateQueryDeployLog")
    public ResultBean<List<DeployLog>> privateQueryDeployLog(String type) {
        // type has no @RequestParam, so Spring binds it by name as an optional query parameter,
        // null when absent.
        List<DeployLog> res = deployService.privateQueryDeployLog(type);
        return ResultBean.success(res);
    }
    
    @GetMapping("/privateDeployDetailByApplication")
    public ResultBean<List<DeployDetailV2>> privateDeployDetailByApplication(@RequestParam("deployNo") String deployNo, @RequestParam("application") String application) {
        // Same service call as queryDeployDetailByApplication, exposed under the private path.
        List<DeployDetailV2> deployDetailV2s = deployService.queryDeployDetailByApplication(deployNo, application);
        return ResultBean.success(deployDetailV2s);
    }

    @Operation(summary = "获取应用发布过环境的deployerService域名")
    @GetMapping("/getAppAllDeployService")
    public ResultBean<List<Env>> getAppAllDeployService(String appCode) {
        // appCode is bound as an optional query parameter; the env list comes from
        // deployServiceV4.
        return ResultBean.success(deployServiceV4.getDeployServiceDomain(appCode));
    }

    @GetMapping("/privateEnv")
    public ResultBean<Boolean> privateEnv() {
        return ResultBean.success(privateEnv);
    }
}
