/*
 * Publishes designer data and deploys applications under /application. It also switches tenants
 * between global versions, reports deploy progress and logs, and forwards tenant, compile and ESP
 * action requests to injected services and API helpers. The environment property decides several
 * branches: only the exact value "DEV" takes the development path, and any other value, null
 * included, takes the other path. Deploy endpoints work out the next version on the request thread
 * and read the current user there, then run the deployment on other threads. That user object is
 * passed along explicitly, not looked up again on the worker thread.
 */
package com.drarenor.athena.athenadeployer.controller;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.async.DeployFinishedTask;
import com.drarenor.athena.athenadeployer.async.DeployTask;
import com.drarenor.athena.athenadeployer.domain.Application;
import com.drarenor.athena.athenadeployer.domain.ApplicationData;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.DeployLog;
import com.drarenor.athena.athenadeployer.domain.MyDesignerData;
import com.drarenor.athena.athenadeployer.domain.TenantApplication;
import com.drarenor.athena.athenadeployer.domain.application.ApplicationCustomPublishDto;
import com.drarenor.athena.athenadeployer.domain.base.BusinessException;
import com.drarenor.athena.athenadeployer.domain.base.ResultBean;
import com.drarenor.athena.athenadeployer.domain.compile.CompileData;
import com.drarenor.athena.athenadeployer.domain.compile.CompileVersion;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployContent;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployDetail;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParam;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV2;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployProcess;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployVersion;
import com.drarenor.athena.athenadeployer.domain.deploy.FileNum;
import com.drarenor.athena.athenadeployer.domain.deploy.SwitchVersionParam;
import com.drarenor.athena.athenadeployer.dto.deployer.Pagination;
import com.drarenor.athena.athenadeployer.dto.tenant.TenantDTO;
import com.drarenor.athena.athenadeployer.enums.DeployerProgressEnum;
import com.drarenor.athena.athenadeployer.http.BackendApiHelper;
import com.drarenor.athena.athenadeployer.http.DesignerApiHelper;
import com.drarenor.athena.athenadeployer.http.deployService.DeployServiceApiHelper;
import com.drarenor.athena.athenadeployer.http.deployService.dto.EspActionIdSwitchResDto;
import com.drarenor.athena.athenadeployer.service.ApplicationService;
import com.drarenor.athena.athenadeployer.service.AthenaDataService;
import com.drarenor.athena.athenadeployer.service.CompileService;
import com.drarenor.athena.athenadeployer.service.DataVersionService;
import com.drarenor.athena.athenadeployer.service.DeployServiceV2;
import com.drarenor.athena.athenadeployer.service.DeployerProgressService;
import com.drarenor.athena.athenadeployer.service.DeployerService;
import com.drarenor.athena.athenadeployer.service.IAMService;
import com.drarenor.athena.athenadeployer.service.InitService;
import com.drarenor.athena.athenadeployer.service.PublishAfterService;
import com.drarenor.athena.athenadeployer.service.TenantService;
import com.drarenor.athena.athenadeployer.utils.FileUtils;
import com.drarenor.athena.athenadeployer.utils.RedisCache;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.text.DecimalFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Slf4j
@RestController
@RequestMapping("/application")
@CrossOrigin
public class ApplicationController {

    @Autowired
    private DataVersionService dataVersionService;

    @Autowired
    private AthenaDataService athenaDataService;

    @Autowired
    private DeployerProgressService deployerProgressService;

    @Autowired
    private InitService initService;

    @Autowired
    private ApplicationService applicationService;

    /**
     * Compared against the literal "DEV" in multiImport and both deploy endpoints, so case and
     * spelling must match exactly.
     */
    @Value("${environment}")
    private String environment;

    @Autowired
    private DeployerService deployerService;

    @Autowired
    private CompileService compileService;

    @Autowired
    private TenantService tenantService;

    @Autowired
    private IAMService iamService;

    @Autowired
    private PublishAfterService publishAfterService;

    @Autowired
    private RedisCache redisCache;

    @Autowired
    private BackendApiHelper backendApiHelper;

    @Autowired
    private DesignerApiHelper designerApiHelper;

    @Autowired
    private DeployServiceV2 deployServiceV2;

    @Autowired
    private DeployServiceApiHelper deployServiceApiHelper;

    /**
     * Selected by bean name rather than type; it is used only by the finishing task started from
     * the /deploy endpoint.
     */
    @Resource(name = "deployerMongoTemplate")
    private MongoTemplate deployerMongoTemplate;

    /*
    导入设计器数据与标签数据并发布
     */
    @PostMapping("multiImport")
    public ResultBean<?> multiImport(MultipartFile designerData, MultipartFile tagData, @Validated Application application) throws IOException, InterruptedException {
        // Designer data is read without a null check, so a request missing that part fails here,
        // before any publish event has been recorded.
        MyDesignerData myDesignerData = FileUtils.readObjectFromInputStream(designerData.getInputStream(), MyDesignerData.class);

        // Tag data is optional; each tag step below is guarded by the same null check, so without
        // it those stages are never recorded.
        MyDesignerData myTagData = null;
        if(null != tagData){
            myTagData = FileUtils.readObjectFromInputStream(tagData.getInputStream(), MyDesignerData.class);
        }

        String version = application.getVersion();
        // The publish event is created first, and each later step records its DeployerProgressEnum
        // stage only after that step returns. If a step throws, no later stage is recorded for
        // this publish.
        deployerProgressService.addPublishEvent(application);
        // Validation of designer and tag data is skipped entirely in DEV.
        if (!"DEV".equals(environment)) {
            athenaDataService.checkDemoDesignerData(myDesignerData, application);
        }
        deployerProgressService.updatePublishEvent(application, DeployerProgressEnum.CHECK_DESIGNER_DATA);

        if(null != tagData){
            if (!"DEV".equals(environment)) {
                athenaDataService.checkTagData(myTagData, application);
            }
            deployerProgressService.updatePublishEvent(application, DeployerProgressEnum.CHECK_TAG_DATA);
        }

        // The new application version is registered before any designer or tag data is written for
        // it.
        athenaDataService.addApplicationVersion(application.getVersion());
        deployerProgressService.updatePublishEvent(application, DeployerProgressEnum.COPY_DATA);

        athenaDataService.runDemoDesignerData(myDesignerData, application);
        deployerProgressService.updatePublishEvent(application, DeployerProgressEnum.UPDATE_DESIGNER_DATA);
        if(null != tagData){
            athenaDataService.runDemoTagData(myTagData, application);
            deployerProgressService.updatePublishEvent(application, DeployerProgressEnum.UPDATE_TAG_DATA);
        }

        // Outside DEV only the tenant version is updated. In DEV the production data version is
        // switched and the prod version recorded, the same two calls that switchProd makes.
        if (!"DEV".equals(environment)) {
            dataVersionService.updateTenantVersion(application);
            deployerProgressService.updatePublishEvent(application, DeployerProgressEnum.UPDATECOMPLETE);
        }else{
            dataVersionService.switchProdDataVersion(application);
            deployerProgressService.updatePublishEvent(application, DeployerProgressEnum.UPDATECOMPLETE);
            deployerProgressService.updateProdVersion(application);
        }

        // resetData runs only in DEV, after the version switch above has completed.
        if ("DEV".equals(environment)) {
            initService.resetData();
        }
        return ResultBean.success();
    }

    /*
    生产环境切换版本的接口
     */
    @PostMapping("switchProd")
    public ResultBean<?> switchProd(@RequestBody @Validated Application application) {
        // The data version is switched before the prod version is recorded, in the same order as
        // the DEV branch of multiImport.
        dataVersionService.switchProdDataVersion(application);
        deployerProgressService.updateProdVersion(application);

        // The data is always an empty JSON array here.
        JSONArray bpmErrorList = new JSONArray();
        return ResultBean.success(bpmErrorList);
    }

    /*
    初始化发布服务的接口
     */
    @PostMapping("initData")
    public ResultBean<?> initData() {
        // Initialization runs only when no publish version has been recorded yet; any later call
        // gets failure code 100 and changes nothing.
        int count = deployerProgressService.gePublishVersionCount();
        if(count < 1){
            initService.initData();
            return ResultBean.success();
        }
        return ResultBean.fail(100,"Duplicate initialization is not allowed");
    }

    @GetMapping("/get")
    public ResultBean<List> getApplications(@RequestParam(required = false) String condition) {
        // condition is optional and is passed through unchanged, possibly as null.
        return ResultBean.success(applicationService.getApplications(condition));
    }

    @PostMapping("/queryApplicationLatestVersion")
    public ResultBean<List> queryApplicationLatestVersion(@RequestBody List<String> applicationCodeList) {
        return ResultBean.success(applicationService.queryApplicationLatestVersion(applicationCodeList));
    }

    @GetMapping("/queryVersion")
    public ResultBean<?> queryVersion() {
        // 查询最新版本号
        DeployVersion deployVersion = deployerService.queryLatestVersion();
        String version = deployVersion.getVersion();
        JSONObject jsonObject = new JSONObject();
        // The response pairs the latest version string with the full list of earlier versions
        // returned by the deployer service.
        jsonObject.put("currentVersion",version);

        // 查询历史版本号列表
        List<String> versionList = deployerService.queryVersionList();
        jsonObject.put("versionList",versionList);
        return ResultBean.success(jsonObject);
    }

    @PostMapping("deployContentDiff")
    public ResultBean<?> deployContent(@RequestBody DeployParamV2 deployParam) {
        List<ApplicationData> applicationDataList = deployParam.getApplicationDataList();
        List<CompileData> compileDataList = new ArrayList<>();
        try{
            for (ApplicationData applicationData : applicationDataList) {
                // Each compile code is fetched with the current user's token. An empty or null
                // response is skipped, and the first BusinessException aborts the whole request
                // with code -1 and that exception's message.
                JSONObject jsonObject = designerApiHelper.queryCompiledDataByCode(applicationData.getCompileDataCode(),AthenaUserLocal.getUser().getToken());
                if(MapUtil.isNotEmpty(jsonObject)){
                    CompileData compileData = jsonObject.toJavaObject(CompileData.class);
                    compileDataList.add(compileData);
                }
            }
        }catch (BusinessException e){
            return ResultBean.fail(-1,e.getMessage());
        }
        DeployContent deployContent = new DeployContent();
        List<DeployDetail> deployDetailList = new ArrayList<>();
        // The two-level FileNum tree of every compiled item is flattened into one DeployDetail per
        // child, so each top-level entry must have a children list. For example, parent label "A"
        // with a child "B" whose num is 3 gives type "A.B" with totalNum 3.
        for (CompileData compileData : compileDataList) {
            List<FileNum> fileNumList = compileData.getFileNumList();
            for (FileNum fileNum : fileNumList) {
                String parentLabel = fileNum.getLabel();
                List<FileNum> children = fileNum.getChildren();
                for (FileNum child : children) {
                    String label = child.getLabel();
                    Integer num = child.getNum();
                    DeployDetail deployDetail = new DeployDetail();
                    deployDetail.setType(parentLabel + "." + label).setTotalNum(num).setApplication(compileData.getApplication());
                    deployDetailList.add(deployDetail);
                }
            }
        }
        deployContent.setDeployDetailList(deployDetailList);
        return ResultBean.success(deployContent);
    }

    @PostMapping("deploy2")
    public ResultBean<?> deploy(@RequestBody DeployParam deployParam) {
        // The user is read on the request thread because the work below runs on a pool thread. The
        // response returns at once, before any deployment has happened.
        AthenaUser currentUser = AthenaUserLocal.getUser();
        ThreadUtil.execute(() -> {
            List<String> applicationList = deployParam.getApplicationList();
            List<String> tenantIdList = deployParam.getTenantIdList();

            //查询最新的版本号信息
            DeployVersion deployVersionObj = deployerService.queryLatestVersion();
            String currentVersion = deployVersionObj.getVersion();
            Integer majorVersionNum = deployVersionObj.getMajorVersionNum();
            majorVersionNum += 1;
            String deployVersion = majorVersionNum + "." + deployVersionObj.getMinorVersion();

            Map<String,String> applicationCompileVersionMap = new HashMap<>();
            Iterator<String> iterator = applicationList.iterator();
            while (iterator.hasNext()) {
                String application = iterator.next();
                //获取每个应用服务的最新编译版本信息
                CompileVersion compileVersionObj = compileService.queryLatestVersion(application);
                // The compile version puts the minor value first and pads the major value to four
                // digits. For example, minor 2 and major 7 give "2.0007"; this string is compared
                // with the recorded version below.
                DecimalFormat decimalFormat = new DecimalFormat("0000");
                String compileVersion = compileVersionObj.getMinorVersion() + "." + decimalFormat.format(compileVersionObj.getMajorVersion());
                // For each application, the global record of the current, pre-deploy version is
                // queried again. If it already maps this application to the same compile version,
                // the application is removed from the request's own list. That list must therefore
                // be mutable, and skipped applications get no deploy log further down.
                JSONObject jsonObject = deployerService.queryGlobalVersion(currentVersion);
                JSONObject appCompileVersionMap = jsonObject.getJSONObject("applicationCompileVersionMap");
                //判断应用编译版本是否已发布
                if(MapUtil.isNotEmpty(appCompileVersionMap)){
                    String appVersion = appCompileVersionMap.getString(application);
                    if(StrUtil.isNotBlank(appVersion) && appVersion.equals(compileVersion)){
                        log.info("{}版本的{}已部署过，无需重复部署",compileVersion,application);
                        iterator.remove();
                        continue;
                    }
                }
                //部署
                Boolean copyOtherApplication = deployParam.getCopyOtherApplication();
                deployerService.deploy(application, compileVersion, currentVersion, deployVersion, copyOtherApplication, currentUser);
                //存储应用编译版本
                applicationCompileVersionMap.put(application,compileVersion);
            }
            //版本号增长
            deployerService.versionIncrease(deployVersionObj,applicationCompileVersionMap);

            Set<String> allTenantIdSet = new HashSet<>();
            for (String application : applicationList) {
                // When no tenants are given, each application's own tenants are logged for it,
                // and the tenants of all applications are gathered for the version switch.
                List<String> appTenantIdList = tenantIdList;
                if(CollUtil.isEmpty(tenantIdList)){
                    appTenantIdList = tenantService.queryAllApplicationTenantId(application);
                    if(CollUtil.isNotEmpty(appTenantIdList)){
                        allTenantIdSet.addAll(appTenantIdList);
                    }
                }
                DeployLog deployLog = new DeployLog();
                // This uses the user captured before the thread started.
                deployLog.setApplication(application).setVersion(deployVersion).setTenantIdList(appTenantIdList).setUser(currentUser);
                deployerService.addDeployLog(deployLog);
            }
            // If no tenants were given and no application has any, tenantIdList keeps its original
            // empty or null value when passed to switchVersion.
            if(CollUtil.isEmpty(tenantIdList) && !allTenantIdSet.isEmpty()){
                tenantIdList = new ArrayList<>(allTenantIdSet);
            }
            // Only outside DEV are tenants switched to the new version and caches reset; in DEV
            // the version is created but no tenant is moved to it.
            if (!"DEV".equals(environment)) {
                deployerService.switchVersion(tenantIdList, deployVersion);
                publishAfterService.cacheReset();
            }
        });
        return ResultBean.success();
    }

    @PostMapping("/deploy")
    public ResultBean<?> deploy2(@RequestBody DeployParam deployParam) {
        List<String> applicationList = deployParam.getApplicationList();
        List<String> tenantIdList = deployParam.getTenantIdList();
        Boolean copyOtherApplication = deployParam.getCopyOtherApplication();

        //查询最新的版本号信息
        DeployVersion deployVersionObj = deployerService.queryLatestVersion();
        String currentVersion = deployVersionObj.getVersion();
        Integer majorVersionNum = deployVersionObj.getMajorVersionNum();
        majorVersionNum += 1;
        // The version is derived with the same rule as in deploy2. For example, major 4 with minor
        // "0" gives "5.0".
        String deployVersion = majorVersionNum + "." + deployVersionObj.getMinorVersion();

        AthenaUser currentUser = AthenaUserLocal.getUser();
        DeployTask deployTask = new DeployTask(applicationList, currentVersion, deployVersion, copyOtherApplication, currentUser);
        deployTask.setTenantIdList(tenantIdList).setBackendApiHelper(backendApiHelper)
                .setDesignerApiHelper(designerApiHelper)
                .setDeployerService(deployerService)
                .setDeployerProgressService(deployerProgressService)
                .setRedisCache(redisCache);
        Thread deployThread = new Thread(deployTask);
        deployThread.start();

        try{
            // Joining makes the compile-version map written by the deploy thread visible here. If
            // this thread is interrupted, the flag is restored and execution continues to the
            // finishing task, even though the deploy thread may still be running.
            deployThread.join();
        }catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            log.error("thread error",e);
        }

        // The finishing task gets the original DeployVersion object and only the compile versions
        // the deploy task recorded, plus the user captured on the request thread.
        DeployFinishedTask deployFinishedTask = new DeployFinishedTask(applicationList, tenantIdList, deployVersionObj, environment, deployTask.getApplicationCompileVersionMap());
        deployFinishedTask.setDeployerService(deployerService).setTenantService(tenantService).setPublishAfterService(publishAfterService)
                .setMongoTemplate(deployerMongoTemplate).setBackendApiHelper(backendApiHelper).setAthenaUser(currentUser);
        Thread deployFinishedThread = new Thread(deployFinishedTask);
        // The Thread object is passed as a Runnable, so the pool calls its run method on a pool
        // thread and the Thread itself is never started. The response returns before finishing
        // completes.
        ThreadUtil.execute(deployFinishedThread);
        return ResultBean.success();
    }

    @PostMapping("/deployTest")
    public ResultBean<?> deployTest(@RequestBody DeployParamV2 deployParam) {
        // All test-environment deployment logic, including any validation, lives in
        // DeployServiceV2.
        deployServiceV2.deployTest(deployParam);
        return ResultBean.success();
    }

    @PostMapping("/deployProd")
    public ResultBean<?> deployProd(@RequestBody DeployParamV2 deployParam) {
        deployServiceV2.deployProd(deployParam);
        return ResultBean.success();
    }

    @PostMapping("/tenant/deploy")
    public ResultBean<?> tenantDeploy(@RequestBody DeployParam deployParam) {
        List<String> applicationList = deployParam.getApplicationList();
        List<String> tenantIdList = deployParam.getTenantIdList();
        // For each application, the deploy runs first and then one tenant-application pair is
        // added per tenant. tenantIdList must be non-null, or the inner loop fails after the first
        // deploy.
        for (String application : applicationList) {
            deployerService.tenantDeploy(application, tenantIdList);
            for (String tenantId : tenantIdList) {
                tenantService.addTenantApplication(tenantId, application);
            }
        }
        return ResultBean.success();
    }

    @PostMapping("/deploy/process")
    public ResultBean<?> deployProcess(@RequestBody DeployParam deployParam) {
        List<String> applicationList = deployParam.getApplicationList();
        Integer total = 0;
        Integer deployedNum = 0;
        String type = null;
        for (String application : applicationList) {
            // Progress is read per application from the "DEPLOY_PROCESS" cache, and entries that
            // are missing or have no deployedNum are skipped. For example, A with total 10 and 4
            // deployed plus B with total 5 and 5 deployed gives totalNumber 15 and deployedNumber
            // 9. type comes from the last application that had progress, and total must be set
            // whenever deployedNum is.
            DeployProcess deployProcess = redisCache.get("DEPLOY_PROCESS", application, DeployProcess.class);
            if(deployProcess == null || null ==  deployProcess.getDeployedNum()){
                continue;
            }
            total +=  deployProcess.getTotal();
            deployedNum += deployProcess.getDeployedNum();
            type = deployProcess.getType();
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("totalNumber",total);
        jsonObject.put("deployedNumber",deployedNum);
        jsonObject.put("type",type);
        return ResultBean.success(jsonObject);
    }

    @PostMapping("/switchVersion")
    public ResultBean<?> switchVersion(@RequestBody SwitchVersionParam switchVersionParam) {
        // 版本号
        String version = switchVersionParam.getVersion();
        List<Application> applicationList = switchVersionParam.getApplicationList();
        // Tenants from all applications are merged into a set, so a tenant listed twice is
        // switched once. Every application's tenant list must be non-null.
        Set<String> tenantIdSet = new HashSet<>();
        for (Application application : applicationList) {
            List<String> tenantId = application.getTenantId();
            tenantIdSet.addAll(tenantId);
        }

        // All collected tenants move to the one requested version together, and caches are reset
        // only after the switch returns.
        deployerService.switchVersion(new ArrayList<>(tenantIdSet), version);
        publishAfterService.cacheReset();
        return ResultBean.success();
    }

    @GetMapping("/deployLog")
    public ResultBean<?> deployLog() {
        List<DeployLog> deployLogs = deployerService.queryDeployLogs();
        return ResultBean.success(deployLogs);
    }

    @PostMapping("/queryAllowCustomPublishApplication")
    public ResultBean<?> queryAllowCustomPublishApplication(@RequestBody ApplicationCustomPublishDto applicationCustomPublishDto) {
        //查询可以自定义发布的应用
        Map<String, Boolean> result = deployerService.queryAllowCustomPublishApplication(applicationCustomPublishDto);
        return ResultBean.success(result);
    }

    @PostMapping("/queryPublishApplication")
    public ResultBean<?> queryPublishApplication(@RequestBody ApplicationCustomPublishDto applicationCustomPublishDto) {
        return ResultBean.success(deployerService.queryPublishApplication(applicationCustomPublishDto));
    }

    @PostMapping("/queryCustomPublishApplication")
    public ResultBean<?> queryCustomPublishApplication(@RequestBody ApplicationCustomPublishDto applicationCustomPublishDto) {
        //查询当前租户可以发布的应用
        Map<String, Boolean> result = deployerService.queryCustomPublishApplication(applicationCustomPublishDto);
        return ResultBean.success(result);
    }

    @GetMapping("/switchLog")
    public ResultBean<?> switchLog() {
        List<DeployLog> switchLogs = deployerService.querySwitchLogs();
        return ResultBean.success(switchLogs);
    }

    @GetMapping("/revert")
    public ResultBean<?> revert(@RequestParam("version") String version) {
        // Reverting to a version is done entirely in the deployer service; the endpoint returns
        // success whenever that call does not throw.
        deployerService.revert(version);
        return ResultBean.success();
    }

    /**
     * 查询当前用户可见的企业租户，并标记已发布该应用的租户
     */
    @GetMapping("/getTenant")
    public ResultBean<?> getITDATenant(HttpServletRequest request, String application) {
        // The token comes from the raw "token" header and is used to list the customer's tenants.
        String token = request.getHeader("token");
        List<TenantDTO> tenants = iamService.tenantsByCustomer(token);
        // 过滤不显示的企业类型的租户
        List<TenantDTO> enterpriseTenants = tenants.stream().filter(tenant -> tenant.getEnterpriseType() != 2 && tenant.getEnterpriseType() != 3 && tenant.getEnterpriseType() != 4).collect(Collectors.toList());
        List<TenantApplication> tenantApplicationList = tenantService.queryByApplication(application);
        // A tenant is flagged published only if its id appears among the tenant-application
        // records for this application. The lookup is a linear contains on a list.
        List<String> tenantList = tenantApplicationList.stream().map(TenantApplication::getTenantId).collect(Collectors.toList());
        enterpriseTenants.forEach(enterpriseTenant -> {
            if (tenantList.contains(enterpriseTenant.getId())) {
                enterpriseTenant.setPublished(true);
            }
        });
        return ResultBean.success(enterpriseTenants);
    }

    @GetMapping("/queryCompiledDataList")
    public ResultBean<?> queryCompiledDataList(HttpServletRequest request, String application) {
        // The token is taken from AthenaUserLocal; the request object is not read.
        List<JSONObject> jsonObjectList = designerApiHelper.queryCompiledDataList(application,AthenaUserLocal.getUser().getToken());
        return ResultBean.success(jsonObjectList);
    }

    @GetMapping("/operateLog")
    public ResultBean<?> operateLog (
            @RequestParam(required = false) String appCode,
            @RequestParam(required = false) String env,
            @RequestParam String type,
            @RequestParam Integer pageNum,@RequestParam(defaultValue = "10") Integer pageSize) {
        // type and pageNum are required, appCode and env may be null, and pageSize defaults to 10.
        Pagination pagination = deployerService.queryOperateLogs(appCode,env,type,pageNum,pageSize);
        return ResultBean.success(pagination);
    }

    @GetMapping("/getSomeValue")
    public ResultBean<?> getSomeValue (
            @RequestParam String type, @RequestParam String key, @RequestParam String application) {
        // All three parameters are required and passed straight through, and the result is
        // returned as a plain string.
        String value = deployerService.getSomeValue(type, key, application);
        return ResultBean.success(value);
    }

    @GetMapping("/incrementSyncEspAction/{env}")
    public ResultBean<List<EspActionIdSwitchResDto>> incrementSyncEspAction(@PathVariable String env,
                                                                            String actionIds,
                                                                            @RequestHeader("token") String token) {
        AthenaUser user;
        try {
            user = AthenaUserLocal.getUser();
        } catch (Exception e) {
            // Any failure to read the current user is rethrown as a BusinessException carrying the
            // original exception text.
            throw new BusinessException("获取当前用户失败！错误信息：" + e);
        }
        // actionId不能为空
        Assert.isTrue(StringUtils.isNotBlank(actionIds), "actionId不能为空");
        // 通过获取当前时间，生成一个唯一id
        LocalDateTime now = LocalDateTime.now();
        // The request id is the timestamp to the millisecond followed by "_" and the user id, so
        // two calls by the same user in the same millisecond share an id.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss.SSS");
        String formattedDateTime = now.format(formatter);

        ResultBean<List<EspActionIdSwitchResDto>> success = ResultBean.success(new ArrayList<>());
        // "all" matches in any letter case and is sent exactly as given. The helper's returned
        // list is ignored, and one fixed entry for "all" is reported instead.
        if ("all".equalsIgnoreCase(actionIds)) {
            deployServiceApiHelper.kmAssignSwitchEspAction(env, token, formattedDateTime + "_" + user.getUserId(), actionIds);
            success.getData().add(new EspActionIdSwitchResDto("更新成功", "all"));
        } else {
            //Split分割需要同步的id
            String[] actionIdArr = actionIds.split(",");
            // 给分割后的数组的元素加上esp_
            String[] newActionIdList = Arrays.stream(actionIdArr)
                    .map(s -> "esp_" + s)
                    .toArray(String[]::new);
            // Ids are prefixed without trimming: "a,b" becomes "esp_a,esp_b", and "a, b" becomes
            // "esp_a,esp_ b". The helper's per-id results are returned as they are.
            String newActionIds = String.join(",", newActionIdList);
            List<EspActionIdSwitchResDto> result = deployServiceApiHelper.kmAssignSwitchEspAction(env, token, formattedDateTime + "_" + user.getUserId(), newActionIds);
            success.getData().addAll(result);
        }
        return success;
    }
}
