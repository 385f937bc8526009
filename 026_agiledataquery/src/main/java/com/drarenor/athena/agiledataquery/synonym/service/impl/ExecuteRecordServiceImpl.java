/*
 * Provides the execute-record operations for data synchronization: record listing, manual sync
 * triggering and Quartz job removal. A manual sync takes a Redis lock for the tenant, app and
 * entity type combination. It then picks the tenant's sync configurations that match the requested
 * app and hands them to `DataSynchronizationTask` in "manual" mode. Row labels are built by
 * looking up each row's entity type in a translation map built from `EntityTypeService.findList`.
 */
package com.drarenor.athena.agiledataquery.synonym.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.agiledataquery.config.RedisLock;
import com.drarenor.athena.agiledataquery.domain.definition.actions.MultiLanguageDTO;
import com.drarenor.athena.agiledataquery.synonym.dataSync.dao.SyncAppInfoDao;
import com.drarenor.athena.agiledataquery.synonym.dataSync.domain.LocalAppInfo;
import com.drarenor.athena.agiledataquery.synonym.domain.AthenaUserLocal;
import com.drarenor.athena.agiledataquery.synonym.domain.EntityType;
import com.drarenor.athena.agiledataquery.synonym.domain.ExecuteRecordRequest;
import com.drarenor.athena.agiledataquery.synonym.domain.ManualExecuteRequest;
import com.drarenor.athena.agiledataquery.synonym.http.OperatePlatformApiServiceHelper;
import com.drarenor.athena.agiledataquery.synonym.service.EntityTypeService;
import com.drarenor.athena.agiledataquery.synonym.service.ExecuteRecordService;
import com.drarenor.athena.agiledataquery.synonym.service.TranslateService;
import com.drarenor.athena.agiledataquery.synonym.task.DataSynchronizationTask;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.matchers.GroupMatcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class ExecuteRecordServiceImpl implements ExecuteRecordService {

	private static final Logger log = LoggerFactory.getLogger(ExecuteRecordServiceImpl.class);
	@Autowired
	private OperatePlatformApiServiceHelper operatePlatformApiServiceHelper;

	@Autowired
	private SyncAppInfoDao syncAppInfoDao;

	@Autowired
	private DataSynchronizationTask dataSynchronizationTask;

	@Autowired
	private RedisLock redisLock;

	@Autowired
	private EntityTypeService entityTypeService;

	@Autowired
	private TranslateService translationService;

	@Autowired
	private Scheduler scheduler;

	@Override
	public JSONObject list(ExecuteRecordRequest request) throws IOException {
		AthenaUserLocal.getUser().getToken();
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = jsonObject.getJSONArray("rows");
		JSONArray newjsonArray = new JSONArray();
		if (jsonArray != null && jsonArray.size() > 0) {
			Map<String, Map<String, MultiLanguageDTO>> entityLang = getEntityLang(request.getTenantId());
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject jsonArrayJSONObject = jsonArray.getJSONObject(i);
				String string = jsonArrayJSONObject.getString("entityType");
				Map<String, MultiLanguageDTO> stringMultiLanguageDTOMap = entityLang.get(string);
				jsonArrayJSONObject.put("lang", stringMultiLanguageDTOMap);
				newjsonArray.add(jsonArrayJSONObject);
			}
			jsonObject.put("rows", newjsonArray);
		}
		return jsonObject;
	}

	/**
	 * Goes through `EntityTypeService.findList`, so it carries that method's deletion of tenant
	 * types named like system types. Translation uses the field "entityType". It returns null when
	 * the tenant has no entity types.
	 */
	public Map<String, Map<String, MultiLanguageDTO>> getEntityLang(String tenantId) throws IOException {
		List<EntityType> entityTypes = entityTypeService.findList(tenantId);
		if (!CollectionUtils.isEmpty(entityTypes)) {
			Map<String, String> map = new HashMap<>();
			for (EntityType entityType : entityTypes) {
				map.put(entityType.getEntityTypeName(), entityType.getEntityTypeName());
			}
			return translationService.translateBatch(map, "entityType");
		}
		return null;
	}

	@Override
	public void manual(ManualExecuteRequest request) {
		String tenantId = AthenaUserLocal.getUser().getTenantId();
		String manualSynchronizationTaskLock = null;
		// One lock per tenant, app name, app type and entity type. Requests that differ in any of
		// these parts do not block each other.
		String redisKey = tenantId + "_" + request.getAppName() + "_" + request.getAppType() + "_" + request.getEntityType();
		try {
			//5min
			manualSynchronizationTaskLock = redisLock.tryLock(redisKey, 300000L);
			if (manualSynchronizationTaskLock == null) {
				throw new DWBusinessException("该租户5min之内已经手动同步过该产品的实体类型，请稍后再试");
			}
			List<LocalAppInfo> localListPage = syncAppInfoDao.findLocalListPage(tenantId);
			if (CollectionUtils.isEmpty(localListPage)) {
				log.info("未获取到当前租户的数据同步配置");
				throw new DWBusinessException("未获取到当前租户的数据同步配置");
			}
			// App name and app type must both match; `StringUtils.equals` treats two nulls as
			// equal.
			List<LocalAppInfo> collect = localListPage.stream().filter(e -> StringUtils.equals(e.getAppName(), request.getAppName()) && StringUtils.equals(e.getAppType(), request.getAppType())).collect(Collectors.toList());
			if(CollectionUtils.isEmpty(collect)){
				log.info("未获取到当前产品的数据同步配置");
				throw new DWBusinessException("未获取到当前产品的数据同步配置");
			}
			dataSynchronizationTask.createJob(collect, "manual", request.getEntityType());
		} catch (Exception e) {
			throw new DWBusinessException(e.getMessage());
		}
	}

	/**
	 * Jobs are grouped by tenant id. Any job in the current tenant's group whose name contains
	 * `jobId` as a substring is deleted, so one call can remove several jobs.
	 */
	@Override
	public void deleteJob(String jobId) {
		try {
			String tenantId = AthenaUserLocal.getUser().getTenantId();
			Set<JobKey> jobKeys = scheduler.getJobKeys(GroupMatcher.groupEquals(tenantId));
			for (JobKey jobKey : jobKeys) {
				if (jobKey.getName().contains(jobId)) {
					scheduler.deleteJob(jobKey);
					log.info("任务删除成功,jobKeyName:{}", jobKey.getName());
				}
			}
		} catch (SchedulerException e) {
			throw new DWBusinessException(e.getMessage());
		}
	}
}
