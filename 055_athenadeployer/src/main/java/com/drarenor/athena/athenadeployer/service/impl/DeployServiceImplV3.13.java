package com.drarenor.athena.athenadeployer.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.drarenor.athena.athenadeployer.dao.mongo.ApplicationDao;
import com.drarenor.athena.athenadeployer.dao.mongo.DeployLogDao;
import com.drarenor.athena.athenadeployer.domain.ApplicationData;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.DeployLog;
import com.drarenor.athena.athenadeployer.domain.Env;
import com.drarenor.athena.athenadeployer.domain.TenantUser;
import com.drarenor.athena.athenadeployer.domain.action.MultiLanguageDTO;
import com.drarenor.athena.athenadeployer.domain.application.Application;
import com.drarenor.athena.athenadeployer.domain.base.BusinessException;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployDetailV2;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamRecord;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV3;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.Node;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.TenantPipeLine;
import com.drarenor.athena.athenadeployer.dto.deployer.AddPlanResp;
import com.drarenor.athena.athenadeployer.dto.deployer.UnableSwitchAppDTO;
import com.drarenor.athena.athenadeployer.dto.designer.ApplicationInfoDto;
import com.drarenor.athena.athenadeployer.enums.EnvOperateEnum;
import com.drarenor.athena.athenadeployer.http.deployService.DeployServiceApiHelper;
import com.drarenor.athena.athenadeployer.service.DeployServiceV3;
import com.drarenor.athena.athenadeployer.service.EnvService;
import com.drarenor.athena.athenadeployer.service.PresetDataService;
import com.drarenor.athena.athenadeployer.service.ReleasePipeLineService;
import com.drarenor.athena.athenadeployer.utils.RedisCache;
import com.drarenor.athena.athenadeployer.utils.TenantPipelineHelper;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Slf4j
@Service
public class DeployServiceImplV3 implements DeployServiceV3 {

	@Autowired
	@Resource(name = "deployerMongoTemplate")
	private MongoTemplate mongoTemplate;
	@Autowired
	private RedisCache redisCache;
	@Autowired
	private RedissonClient redissonClient;
	@Value("${env}")
	private String currentEnv;

	@Autowired
	private PresetDataService presetDataService;
	@Autowired
	private EnvService envService;
	@Autowired
	private DeployLogDao deployLogDao;
	@Autowired
	private ApplicationDao applicationDao;
	@Autowired
	private ReleasePipeLineService releasePipeLineService;
	private DeployServiceApiHelper deployServiceApiHelper;

    public static String SWITCH_LIST_KEY = "ATHENA_DEPLOYER_SWITCH_LIST";
	private static String APP_DEPLOY_OR_SWITCH_LOCK="DEPLOYER_APP_DEPLOY_OR_SWITCH_LOCK";

	@Override
	public void insertErrorMsgInDeployDetail(String application, String id, String env, String errorMsg, Exception e) {
		DeployDetailV2 deployDetailV2=new DeployDetailV2().setApplication(application).setDeployNo(id).setTime(new Date())
				.setContent(errorMsg).setResult("fail")
				.setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace()))).setCause(e.toString()).setErrorMessage(e.getMessage());
		// A process value of -1 marks the deploy log as failed. The warn variant below leaves the
		// process untouched.
		updateDeployLogAppProcess(application, id, new BigDecimal(-1));
		// 保存日志到部署详情
		insertDeployDetail(deployDetailV2);
	}

	@Override
	public void insertWarnMsgInDeployDetail(String application, String id, String env, String errorMsg, Exception e) {
		DeployDetailV2 deployDetailV2=new DeployDetailV2().setApplication(application).setDeployNo(id)
				.setTime(new Date()).setContent(errorMsg).setResult("warn")
				.setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
				.setCause(e.toString()).setErrorMessage(e.getMessage());
		insertDeployDetail(deployDetailV2);
	}

	/**
	 *
	 *@Description 获取应用部署过程
	 * @param application the application
	 * @param id the id
	 *@return java.math.BigDecimal
	 **/
	@Override
	public BigDecimal getApplicationProcess(String application, String id) {
		Query query = new Query(Criteria.where("application").is(application).and("deployNo").is(id));
		DeployLog deployLog = mongoTemplate.findOne(query, DeployLog.class);
		if (null != deployLog) {
			return deployLog.getProcess();
		}
		return null;
	}

	private void updateDeployLogAppProcess(String application, String id, BigDecimal process) {
		Query query=new Query(Criteria.where("application").is(application).and("deployNo").is(id));
		Update update=new Update();
		update.set("process", process);
		mongoTemplate.updateFirst(query, update, DeployLog.class);
	}


	private List<JSONObject> queryDeployParamRecords(String application,String env,String type,String status){
		// Without application, env and type there is no query. Status is an optional extra filter.
		if(StringUtils.isEmpty(application)||StringUtils.isEmpty(env)||StringUtils.isEmpty(type)) {
			return Collections.EMPTY_LIST;
		}
		Criteria criteria =Criteria.where("application").is(application).and("env").is(env).and("type").is(type);
		if(null != status) {
			criteria.and("status").is(status);
		}
		Query query=new Query(criteria);
		List<JSONObject> values=mongoTemplate.find(query, JSONObject.class, "deployParamRecord");
		if(CollectionUtils.isEmpty(values)) {
			return Collections.EMPTY_LIST;
		}
		List<JSONObject> result=new ArrayList<>();
		for(JSONObject value:values) {
			// Records are round-tripped through JSON to reach the typed value field. The result is
			// one entry per stored record.
			DeployParamRecord record=JSON.parseObject(JSON.toJSONString(value), DeployParamRecord.class);
			result.add(record.getValue());
		}
		return result;
	}

	private void updateDeployParamRecordsStatus(String application,String env,String type,String status){
		// Only the first record whose status is "Active" is changed to the given status. Other
		// active records stay as they are.
		Query query=new Query(Criteria.where("application").is(application).and("env").is(env).and("type").is(type).and("status").is("Active"));
		DeployParamRecord deployParamRecord = mongoTemplate.findOne(query, DeployParamRecord.class);
		if(null!= deployParamRecord){
			deployParamRecord.setStatus(status);
			mongoTemplate.save(deployParamRecord);
		}
	}

	@Override
	public JSONObject queryLatestApplicationInfo(String application) {
		// application may hold several comma-separated names. The first matching document is
		// returned, with latestCompileDataCode replaced by a map from each matched app to its own
		// code.
		List<JSONObject> applications=mongoTemplate.find(new Query(Criteria.where("application").in(ListUtil.toList(application.split(",")))),
				JSONObject.class,"application");
		if(CollUtil.isNotEmpty(applications)){
			JSONObject jsonObject=applications.get(0);
			Map<String,String> map=new HashMap<>();
			for(JSONObject app:applications){
				map.put(app.getString("application"),app.getString("latestCompileDataCode"));
			}
			jsonObject.put("latestCompileDataCode",map);
			return jsonObject;
		}
		return new JSONObject();
	}

	@Override
	public void saveDeployLog(String application, String version, String type, JSONObject compiledData, String deployNo, String result,
							  String env, DeployParamV3 deployerParam) {
		DeployLog deployLog=new DeployLog();
		// The current user must be set, since both the user and its tenant id are read here.
		deployLog.setApplication(application).setVersion(version).setUser(AthenaUserLocal.getUser()).setType(type).setCompileData(compiledData)
				.setDeployNo(deployNo).setResult(result).setAllowCustomPublish(compiledData.getBoolean("allowCustomPublish"))
				.setDeployTenant(AthenaUserLocal.getUser().getTenantId()).setDate(new Date())
				.setDeployParam(deployerParam);
		mongoTemplate.insert(deployLog,"deployLog");
	}


    @Override
    public AddPlanResp addSwitchPlan(DeployParamV3 deployParam) {

        String id = IdUtil.fastSimpleUUID();
        deployParam.setId(id);
        String errmsg = "";
        try {
            // Individuality is taken from the first application only. An empty applicationDataList
            // fails here and is reported through the generic failure message.
            boolean individual = deployParam.getApplicationDataList().get(0).getApplicationInfoDto().isIndividual();
			List<String> tenantIdList = new ArrayList<>();
			List<TenantUser> tenantUsers = deployParam.getTenantUsers();
			if(null != tenantUsers && !tenantUsers.isEmpty()){
				tenantIdList = deployParam.getTenantUsers().stream().map(tenantUser -> tenantUser.getTenantId()).collect(Collectors.toList());
			}else {
				// With no tenants given, a non-individual app falls back to the current user's
				// tenant. An individual app keeps an empty tenant list, so the blacklist check
				// cannot reject it.
				if(!individual){
					String tenantId = deployParam.getCurrentUser().getTenantId();
					tenantIdList.add(tenantId);
					TenantUser tenantUser=new TenantUser();
					tenantUser.setTenantId(tenantId);
					deployParam.setTenantUsers(Stream.of(tenantUser).collect(Collectors.toList()));
				}
			}
			
			JSONObject switchBlackList = presetDataService.getJSONObjByKey("switchBlackList");
			String blackList = switchBlackList.getString(deployParam.getEnv());
			if(null != blackList){
				String[] blackTenantIdList = blackList.split(",");
				// After retainAll, tenantIdList holds only the requested tenants that also appear
				// in the comma-separated blacklist for this env. For example, tenants [a,b] with
				// blacklist "b,c" leave [b], and the switch is rejected.
				tenantIdList.retainAll(Arrays.asList(blackTenantIdList));
				// errmsg is set before throwing so the generic catch below rethrows this exact
				// text instead of the generic failure message.
				if(CollUtil.isNotEmpty(tenantIdList)){
					errmsg = "切版失败：所选租户"+tenantIdList+"禁止进行切版操作";
					throw new BusinessException(errmsg);
				}
			}

            UnableSwitchAppDTO unableSwitchAppDTO = new UnableSwitchAppDTO();
			Map<String, Set<String>> compatibleParam = presetDataService.getValueByKey("deploy_switch_compatible_param", new TypeReference<Map <String,Set<String>>>(){});
			if (compatibleParam == null){
				compatibleParam = new HashMap<>();
			}
			checkDeployInfo(deployParam);
			RLock rLock = redissonClient.getLock(APP_DEPLOY_OR_SWITCH_LOCK);
            Boolean isLock = rLock.tryLock();
            // Up to 20 extra tryLock attempts, 500 ms apart, so a caller waits about 10 seconds at
            // most before giving up. The lock name is global, not per application, so all deploy
            // and switch requests are serialized against each other.
            for (Integer tryTimes = 1; !isLock && tryTimes <= 20; tryTimes++, isLock = rLock.tryLock()) {
                Thread.sleep(500);
            }

			if(!isLock){
				throw new BusinessException("服务器繁忙，请稍后再试！");
			}
            try {
				collectUnablePublishApp(deployParam, unableSwitchAppDTO, compatibleParam);

                for (ApplicationData applicationData : deployParam.getApplicationDataList()) {
                    String application = applicationData.getApplication();
                    ApplicationInfoDto applicationInfoDto = applicationData.getApplicationInfoDto();
					if(!unableSwitchAppDTO.getSwitchApp().contains(application)){
						continue;
					}
					// The mode defaults to "old" for every app and is reset each iteration. When a
					// non-empty "globalSwitch" set exists, every app not in it gets "new" and the
					// per-env lists are ignored. Otherwise only apps listed under the current env
					// get "new".
					deployParam.setPublishMode("old");
					if (!CollectionUtils.isEmpty(compatibleParam.get("globalSwitch"))){
						Set<String> globalSwitch = compatibleParam.get("globalSwitch");
						if (!globalSwitch.contains(application)){
							deployParam.setPublishMode("new");
						}
					}else {
						if (compatibleParam.containsKey(deployParam.getEnv()) && compatibleParam.get(deployParam.getEnv()).contains(application)){
							deployParam.setPublishMode("new");
						}
					}
                    HashMap<String, DeployLog> applicationMapDeployLog = unableSwitchAppDTO.getApplicationMapDeployLog();
                    DeployLog deployLog = applicationMapDeployLog.get(application);
                    //覆盖stack请求token
                    deployParam.setApplicationDataList(ListUtil.toList(applicationData));
                    String integrationToken = deployServiceApiHelper.getIntegrationToken(currentEnv+"-TEST", AthenaUserLocal.getUser().getTenantId());
                    deployParam.getCurrentUser().setToken(integrationToken);
                    // deployLog comes from the most recent publish in the pipeline's publish env.
                    // Its compile data and application config are reused as the switch payload, so
                    // a missing publish record fails here.
                    DeployLog swtichDeployLog = DeployLog.create(application, deployLog.getCompileData(), id, "waiting", deployParam, EnvOperateEnum.SWITCH,deployLog.getApplicationConfig());
					if (applicationInfoDto != null) {
						swtichDeployLog.setIndividual(applicationInfoDto.getIndividual());
					}
                    deployLogDao.insert(swtichDeployLog);
					String content = "{\"content\":{\"en_US\":\"Enter the cutting queue\",\"zh_CN\":\"进入切版队列\",\"zh_TW\":\"進入切版隊列\"}}";
                    DeployDetailV2 deployDetailV2 = new DeployDetailV2().setApplication(application).setDeployNo(id)
                            .setTime(new Date())
                            .setContent("进入切版队列").setLang(JSONObject.parseObject(content,
	                            new TypeReference<Map<String, MultiLanguageDTO>>() {
                                },new Feature[0]))
                            .setResult("success");
                    insertDeployDetail(deployDetailV2);
                    // Each eligible application becomes its own queue entry under SWITCH_LIST_KEY,
                    // in applicationDataList order.
                    redisCache.rpush(SWITCH_LIST_KEY,deployParam,0L);
					}
            } finally {
                // The lock is released only after every queued switch log and queue entry has been
                // written, so the pending-app check in collectUnablePublishApp and the queue
                // writes happen under one hold.
                rLock.unlock();
            }
            String warnMsg = "";
            if(CollUtil.isNotEmpty(unableSwitchAppDTO.getSwitchingApp())){
                warnMsg = warnMsg + unableSwitchAppDTO.getSwitchingApp() + "应用正在切版中，请稍后再试！\n";
            }
            if(CollUtil.isNotEmpty(unableSwitchAppDTO.getPublishingApp())){
                warnMsg = warnMsg + unableSwitchAppDTO.getPublishingApp() + "应用正在发版中，请稍后再试！\n";
            }
			if(CollUtil.isNotEmpty(unableSwitchAppDTO.getNotNewPublishApp())){
				warnMsg = warnMsg + unableSwitchAppDTO.getNotNewPublishApp() + "应用上次发版没有走新流程发布，请重新编译发布\n";
			}
            AddPlanResp addPlanResp = new AddPlanResp();
            if(StringUtils.isNotEmpty(warnMsg)){
                // Strips the trailing newline from the last warning line.
                String msg = warnMsg.substring(0,warnMsg.length()-1);
                addPlanResp.setWarnMsg(msg);
            }
            addPlanResp.setId(id);
            addPlanResp.setExecuteApp(unableSwitchAppDTO.getSwitchApp());
            return addPlanResp;
        }catch (InterruptedException e){
			Thread.currentThread().interrupt();
			log.error("切版失败,报错信息：",e);
			throw new BusinessException("切版失败，请联系相关人员！");
		}catch (Exception e) {
			if(StrUtil.isEmpty(errmsg)){
				log.error("切版失败,报错信息：",e);
				throw new BusinessException("切版失败，请联系相关人员！");
			}else{
				throw new BusinessException(errmsg);
			}
        }
    }

	@Override
	public AddPlanResp addPrivateSwitchPlan(DeployParamV3 deployParam) {
		List<TenantUser> tenantUsers = deployParam.getTenantUsers();
		// Tenant sids are resolved for the env before the switch. The first env record's serviceId
		// then selects the pipeline node used by collectUnablePublishApp.
		addTenantSid(tenantUsers, deployParam.getEnv());

		List<Env> envs = envService.queryByEnv(deployParam.getEnv());
		if (CollUtil.isEmpty(envs)) {
			throw new BusinessException("未找到env对应，请检查deployer数据库env表配置！");
		}
		deployParam.setEnvServiceId(envs.get(0).getServiceId());

		return addSwitchPlan(deployParam);
	}


    /**
    *
    *@Description 收集部署应用
    * @param deployParam
    * @param unableSwitchAppDTO
     * @param compatibleParam
     */
    private void collectUnablePublishApp(DeployParamV3 deployParam, UnableSwitchAppDTO unableSwitchAppDTO, Map<String, Set<String>> compatibleParam) {
        // Splits the requested apps into switchApp and unablePublishApp. Only apps in switchApp
        // are queued by addSwitchPlan. Duplicates in applicationDataList collapse to one app here.
        List<ApplicationData> applicationDataList = deployParam.getApplicationDataList();
        Set<String> applicationList = applicationDataList.stream().map(ApplicationData::getApplication).collect(Collectors.toSet());
        String env = deployParam.getEnv();
        String envServiceId = deployParam.getEnvServiceId();
        HashMap<String, DeployLog> applicationMapDeployLog = new HashMap<>();
        for (String app : applicationList) {
            TenantPipeLine tenantPipeLine = releasePipeLineService.queryTenantPipelineByApplication(app);
            Node node = TenantPipelineHelper.findNodeByServiceId(tenantPipeLine, envServiceId);
            // Each app's pipeline must contain a node for envServiceId with a "publish" env, or
            // this throws. The latest publish log from that env is then recorded per app, possibly
            // null.
            com.drarenor.athena.athenadeployer.domain.deploy.pipline.Env publishEnv = node.getEnvByOperate("publish");
			DeployLog deployLog = deployLogDao.selectRecentOneByDeployParamEnvAndTypeAndApplicationAndResult(app, publishEnv.getEnv());
            applicationMapDeployLog.put(app, deployLog);
        }
        unableSwitchAppDTO.setApplicationMapDeployLog(applicationMapDeployLog);
        // An app is excluded only when its env's compatibility list includes it and its last
        // publish did not use the "new" mode, so it must be republished through the new flow
        // first.
        List<String> notNewPublishApp = applicationList.stream().filter(a -> {
            if (applicationMapDeployLog.containsKey(a)) {
                DeployLog deployLog = applicationMapDeployLog.get(a);
                if (compatibleParam.containsKey(env) && compatibleParam.get(env).contains(a)) {
                    DeployParamV3 oldDeployParam = deployLog.getDeployParam();
                    return !"new".equals(oldDeployParam.getPublishMode());
                }
            }
            return false;
        }).collect(Collectors.toList());
        unableSwitchAppDTO.setNotNewPublishApp(notNewPublishApp);
        unableSwitchAppDTO.getUnablePublishApp().addAll(notNewPublishApp);
        for (String a : applicationList) {
            if (!unableSwitchAppDTO.getUnablePublishApp().contains(a)) {
                unableSwitchAppDTO.getSwitchApp().add(a);
            }
        }
    }

	private List<DeployLog> getRecentOnePublishDeployLog(Collection<String> applicationList, String deployDbMapEnv) {
		List<DeployLog> res= new ArrayList<>();
		if(CollectionUtils.isEmpty(applicationList)){
			return res;
		}
		for (String  application : applicationList) {
			DeployLog deployLog = deployLogDao.selectRecentOneByDeployParamEnvAndTypeAndApplicationAndResult(application, deployDbMapEnv);
			if(deployLog!=null){
				res.add(deployLog);
			}
		}
		return res;
	}

	/**
	 *  获取上一次该环境的发布信息
	 * @param applicationList
	 * @param env
	 * @return
	 */
	private List<Application> getLastEnvPublishInfo(Collection<String> applicationList, String env){
		// An empty list returns null rather than an empty list, so callers must check for null.
		if(CollectionUtils.isEmpty(applicationList)){
			return null;
		}
		return applicationDao.selectByApplicationListAndLatestEnv(applicationList,env);
	}

	private void updateDeployLog( String application, JSONObject compiledData, String deployNo, String result, JSONObject applicationConfig) {
		Update update = new Update();
		update.set("result", result);
		update.set("compileData", compiledData);
		if(applicationConfig != null){
			update.set("applicationConfig", applicationConfig);
		}
		// compiledData must be non-null. Matching by application and deployNo, the upsert creates
		// the log if absent, and applicationConfig is only overwritten when supplied.
		update.set("allowCustomPublish", compiledData.getBoolean("allowCustomPublish"));
		mongoTemplate.upsert(new Query(Criteria.where("application").is(application).and("deployNo").is(deployNo)),
				update, "deployLog");
	}

	@Override
	public void updateDeployLogResult(String application, String deployNo, String result) {
		Update update = new Update();
		update.set("result", result);
		// Upserts so a result can be recorded even before a log for this deployNo exists.
		mongoTemplate.upsert(new Query(Criteria.where("application").is(application).and("deployNo").is(deployNo)),
				update, "deployLog");
	}
}
