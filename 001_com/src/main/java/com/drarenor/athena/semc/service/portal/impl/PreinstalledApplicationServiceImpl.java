/*
 * Serves tenant-scoped views of a global catalogue of preinstalled applications by pairing each
 * catalogue row with a per-tenant instance row that holds status, bind flag, credentials and extra
 * config. Listing creates any missing instances for the caller's tenant, registering apps with the
 * SSO service when needed. It then hides apps whose instance is unusable and fills bind flag and
 * blank credentials from the instance. The detail view merges the catalogue config JSON with the
 * instance's credentials and extra config. The remaining methods are thin lookups, updates and
 * deletes, and several read the tenant from AppAuthContextHolder instead of taking it as a
 * parameter.
 */
package com.drarenor.athena.semc.service.portal.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.semc.common.Constants;
import com.drarenor.athena.semc.common.enums.PreinstalledApplicationTypeEnum;
import com.drarenor.athena.semc.dto.erpsso.RegisterDTO;
import com.drarenor.athena.semc.dto.erpsso.ThirdSsoInfoDto;
import com.drarenor.athena.semc.dto.portal.PreinstalledApplicationConfigUpdateDto;
import com.drarenor.athena.semc.entity.portal.PreinstalledApplication;
import com.drarenor.athena.semc.entity.portal.PreinstalledApplicationInstance;
import com.drarenor.athena.semc.mapper.portal.PreinstalledApplicationInstanceMapper;
import com.drarenor.athena.semc.mapper.portal.PreinstalledApplicationMapper;
import com.drarenor.athena.semc.service.portal.IPreinstalledApplicationService;
import com.drarenor.athena.semc.service.sso.IThirdSsoInfoService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.compress.utils.Lists;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PreinstalledApplicationServiceImpl implements IPreinstalledApplicationService {

	private static final Logger log = LoggerFactory.getLogger(PreinstalledApplicationServiceImpl.class);
	/**
	 * Global catalogue table, not scoped by tenant; every tenant sees the same rows.
	 */
	@Resource
	private PreinstalledApplicationMapper preinstalledApplicationMapper;

	/**
	 * Per-tenant instance table, keyed by catalogue id plus tenant_id.
	 */
	@Resource
	private PreinstalledApplicationInstanceMapper preinstalledApplicationInstanceMapper;

	/**
	 * Used only by insertInstance to register apps and obtain sid, id and secret.
	 */
	@Autowired
	IThirdSsoInfoService thirdSsoInfoService;

	/**
	 * Returns the catalogue as seen by the caller's tenant, sorted by name. Example: catalogue ids
	 * 1, 2, 3 and tenant instances for 1 (enabled) and 2 (unusable): app 3 gets an instance, the
	 * instances are reloaded, app 2 is dropped, and apps 1 and 3 are returned with instance values
	 * filled in. On a tenant's first visit the whole catalogue is returned unfiltered, and
	 * credentials appear only where insertInstance wrote them onto the same objects.
	 */
	@Override
	public List<PreinstalledApplication> queryPreinstalledAppList(AuthoredUser authorizedUser) {
		List<PreinstalledApplication> preinstalledApplicationList = preinstalledApplicationMapper.selectList(Wrappers.emptyWrapper());
		QueryWrapper<PreinstalledApplicationInstance> queryWrapper = new QueryWrapper<>();
		queryWrapper.eq("tenant_id", authorizedUser.getTenantId());
		List<PreinstalledApplicationInstance> instanceList = preinstalledApplicationInstanceMapper.selectList(queryWrapper);
		// 实例表没数据情况，全部插入
		if (CollectionUtils.isEmpty(instanceList)) {
			insertInstance(authorizedUser, preinstalledApplicationList);
		} else {
			List<Long> instancePreIdList = instanceList.stream().map(PreinstalledApplicationInstance::getPreinstalledApplicationId).collect(Collectors.toList());
			// Catalogue entries with no instance row for this tenant yet, such as an app added to
			// the catalogue later or one whose registration failed.
			List<PreinstalledApplication> newAppList = preinstalledApplicationList.stream().filter(x -> !instancePreIdList.contains(x.getId())).collect(Collectors.toList());
			// 判断是否有新数据需要插入
			if (CollectionUtils.isNotEmpty(newAppList)) {
				insertInstance(authorizedUser, newAppList);
				// Reload so that the status filter and merge map below see the rows just inserted;
				// failed registrations left no row, so they stay absent.
				instanceList = preinstalledApplicationInstanceMapper.selectList(queryWrapper);
			}

			// Catalogue ids whose tenant instance carries VALID_STATUS_UNUSABLE; those apps are
			// removed from the result.
			List<Long> noValidIdList = instanceList.stream().filter(x -> Constants.VALID_STATUS_UNUSABLE.equals(x.getStatus()))
					.map(PreinstalledApplicationInstance::getPreinstalledApplicationId).collect(Collectors.toList());
			preinstalledApplicationList = preinstalledApplicationList.stream().filter(x -> !noValidIdList.contains(x.getId())).collect(Collectors.toList());
			// The merge function keeps the first row if a tenant holds two instances for one app,
			// so toMap does not throw on the duplicate key.
			Map<Long, PreinstalledApplicationInstance> applicationIdMap = instanceList.stream().collect(Collectors.toMap(
					PreinstalledApplicationInstance::getPreinstalledApplicationId, Function.identity(), (a, b) -> a));
			preinstalledApplicationList.forEach(x -> {
				PreinstalledApplicationInstance instance = applicationIdMap.get(x.getId());
				if (instance != null) {
					// 用户绑定方式
					x.setUserBindFlag(instance.getUserBindFlag());
					// 预设应用未配置时取instance的值
					x.setAppSid(x.getAppSid() == null ? instance.getAppSid() : x.getAppSid());
					// Catalogue values win; instance values only fill a null or empty catalogue
					// field. appSid is tested only for null, so an empty-string catalogue sid is
					// kept as is.
					x.setAppId(StringUtils.isEmpty(x.getAppId()) ? instance.getAppId() : x.getAppId());
					x.setAppSecret(StringUtils.isEmpty(x.getAppSecret()) ? instance.getAppSecret() : x.getAppSecret());
				}
			});
		}
		// Sorts in place; on the first-visit branch this is the list the mapper returned.
		preinstalledApplicationList.sort(Comparator.comparing(PreinstalledApplication::getApplicationName));
		return preinstalledApplicationList;
	}

	/**
	 * Builds one enabled instance per given app and batch-inserts them all. For AUTO or HAND bind
	 * flags it first registers the app through the SSO service and copies the returned sid, id and
	 * secret onto both the instance and the catalogue object; an app whose registration fails gets
	 * no instance, so the tenant's next visit registers it again.
	 */
	private void insertInstance(AuthoredUser authorizedUser, List<PreinstalledApplication> preinstalledApplicationList) {
		List<PreinstalledApplicationInstance> instanceList = Lists.newArrayList();
		preinstalledApplicationList.forEach(x -> {
			PreinstalledApplicationInstance instance = new PreinstalledApplicationInstance();
			// Primary key comes from the snowflake generator, not from the database.
			instance.setId(SnowflakeIdWorker.getInstance().newId());
			instance.setPreinstalledApplicationId(x.getId());
			// 首次进入实例化user_bind_flag和preinstalledApplication一致
			instance.setUserBindFlag(x.getUserBindFlag());
			instance.setLinkDisplayFlag(Constants.LinkDisplayFlagEnum.YES.getFlag());
			// New instances start enabled, so they pass the unusable filter in the listing.
			instance.setStatus(Constants.VALID_STATUS_ENABLE);
			instance.setCreateUserId(authorizedUser.getUserId());
			instance.setModifyUserId(authorizedUser.getUserId());
			instance.setTenantId(authorizedUser.getTenantId());
			// 绑定方式为自动或手动时注册应用
			if (Arrays.asList(Constants.BindFlagEnum.AUTO.getFlag(), Constants.BindFlagEnum.HAND.getFlag()).contains(x.getUserBindFlag())) {
				RegisterDTO registerReq = new RegisterDTO();
				registerReq.setName(x.getApplicationCode());
				registerReq.setDescription(x.getApplicationDescription());
				registerReq.setAppToken(x.getAppToken());
				if (PreinstalledApplicationTypeEnum.BS_APPLICATION.getValue().equals(x.getApplicationType())) {
					// BS apps take their callback URL from the catalogue config JSON; an empty DTO
					// stands in when the conversion yields null, leaving the callback null.
					ThirdSsoInfoDto thirdSsoInfoDto = Optional.ofNullable(JSON.toJavaObject(JSONObject.parseObject(x.getApplicationConfig()), ThirdSsoInfoDto.class)).orElse(new ThirdSsoInfoDto());
					registerReq.setCallbackUrl(thirdSsoInfoDto.getCallBackUrl());
				}else{
					// Non-BS apps get a callback URL built from the application code in a fixed
					// www-prefixed .com pattern.
					registerReq.setCallbackUrl(String.format("http://www.%s.com",x.getApplicationCode()));
				}
				try {
					RegisterDTO registerResp = thirdSsoInfoService.registerApp(registerReq);
					instance.setAppSid(registerResp.getSid());
					x.setAppSid(registerResp.getSid());
					instance.setAppId(registerResp.getId());
					x.setAppId(registerResp.getId());
					instance.setAppSecret(registerResp.getSecret());
					x.setAppSecret(registerResp.getSecret());
				} catch (Exception e) {
					log.error("PreinstalledApplicationServiceImpl invoke iam error error, registerReq:{}"
							, registerReq, e);
					// Returning from the lambda skips only this app; the loop goes on and the app
					// gets no instance.
					return;
				}
			}
			instanceList.add(instance);

		});
		// Nothing is written when every app failed registration or the input was empty.
		if (CollectionUtils.isNotEmpty(instanceList)) {
			preinstalledApplicationInstanceMapper.batchInsertInstance(instanceList);
		}
	}

	/**
	 * Starts from the catalogue config JSON and overwrites appSid, appId and appSecret with the
	 * tenant instance's values, even when those are null. This is the reverse of the listing,
	 * where catalogue values win. For the special type, every key of the instance's extra config
	 * is then copied in, replacing any same-named config key. selectOne expects at most one
	 * instance per app and tenant.
	 */
	@Override
	public JSONObject queryPreinstalledAppDetail(AuthoredUser userBase, String applicationType, long preinstalledApplicationId) {
		PreinstalledApplication preinstalledApplication = preinstalledApplicationMapper.selectById(preinstalledApplicationId);
		JSONObject jsonObject = JSONObject.parseObject(preinstalledApplication.getApplicationConfig());
		QueryWrapper<PreinstalledApplicationInstance> queryWrapper = new QueryWrapper<>();
		queryWrapper.eq("preinstalled_application_id", preinstalledApplicationId);
		queryWrapper.eq("tenant_id", userBase.getTenantId());
		PreinstalledApplicationInstance preinstalledApplicationInstance = preinstalledApplicationInstanceMapper.selectOne(queryWrapper);
		if (Objects.nonNull(preinstalledApplicationInstance)) {
			jsonObject.put("appSid", preinstalledApplicationInstance.getAppSid());
			jsonObject.put("appId", preinstalledApplicationInstance.getAppId());
			jsonObject.put("appSecret", preinstalledApplicationInstance.getAppSecret());
		}

		// Compares against the enum's type, while insertInstance compares the BS type by its
		// value.
		if (PreinstalledApplicationTypeEnum.SPECIAL_APPLICATION.getType().equals(applicationType)
				&& Objects.nonNull(preinstalledApplicationInstance) && Objects.nonNull(preinstalledApplicationInstance.getApplicationExtConfig())) {
			// 遍历JSON对象中的每个键值对并添加到结果JSON对象中
			for (Iterator<String> it = preinstalledApplicationInstance.getApplicationExtConfig().keys(); it.hasNext(); ) {
				String key =  it.next();
				jsonObject.put(key, preinstalledApplicationInstance.getApplicationExtConfig().get(key));
			}
		}
		return jsonObject;
	}

	/**
	 * Only the first id in the DTO's id list is applied; matching the row to update is left to the
	 * mapper's statement, which receives the built instance.
	 */
	@Override
	public void updatePreinstalledAppConfig(AuthoredUser basic, PreinstalledApplicationConfigUpdateDto preinstalledApplicationConfigUpdateDto) {
		QueryWrapper<PreinstalledApplicationInstance> queryWrapper = new QueryWrapper<>();
		queryWrapper.eq("preinstalled_application_id", preinstalledApplicationConfigUpdateDto.getPreinstalledApplicationId().get(0));
		queryWrapper.eq("tenant_id", basic.getTenantId());
		PreinstalledApplicationInstance instance = buildInstance(preinstalledApplicationConfigUpdateDto, basic);
		preinstalledApplicationInstanceMapper.updatePreinstalledApplicationInstance(instance);

	}

	/**
	 * Fills only the fields the update carries: app id, extra config, bind flag, status, tenant
	 * and modifying user; id, credentials and creator stay unset.
	 */
	private PreinstalledApplicationInstance buildInstance(PreinstalledApplicationConfigUpdateDto updateDto, AuthoredUser basic) {
		PreinstalledApplicationInstance instance = new PreinstalledApplicationInstance();
		instance.setPreinstalledApplicationId(updateDto.getPreinstalledApplicationId().get(0));
		instance.setApplicationExtConfig(updateDto.getConfig());
		instance.setUserBindFlag(updateDto.getUserBindFlag());
		instance.setStatus(updateDto.getStatus());
		instance.setTenantId(basic.getTenantId());
		instance.setModifyUserId(basic.getUserId());
		return instance;
	}

	@Override
	public List<PreinstalledApplication> queryPreinstalledApplicationList(List<Long> idList) {
		QueryWrapper<PreinstalledApplication> queryWrapper = new QueryWrapper<>();
		queryWrapper.in("id", idList);
		return preinstalledApplicationMapper.selectList(queryWrapper);
	}

	@Override
	public void updateAppInfo(List<Long> ssoIdList, Integer userBindFlag, Integer linkDisplayFlag) {
		// Tenant comes from the current auth context, so this must run inside an authenticated
		// request.
		String tenantId = AppAuthContextHolder.getContext().getAuthoredUser().getTenantId();
		preinstalledApplicationMapper.updateAppInfo(ssoIdList, userBindFlag,linkDisplayFlag, tenantId);
	}

	/**
	 * Each non-empty argument adds an equality condition, and the conditions are ANDed; with both
	 * empty the query has no condition and selectOne runs over the whole table.
	 */
	@Override
	public PreinstalledApplication getPreByCode(String application_code, String appId) {

		QueryWrapper<PreinstalledApplication> queryWrapper = new QueryWrapper<>();
		if (StringUtils.isNotEmpty(application_code)){
			queryWrapper.eq("application_code", application_code);
		}
		if (StringUtils.isNotEmpty(appId)){
			queryWrapper.eq("app_id", appId);
		}
		return preinstalledApplicationMapper.selectOne(queryWrapper);
	}


	/**
	 * Filters are optional and ANDed, but the tenant filter always applies, taken from the auth
	 * context. The ext-config argument matches as a LIKE substring, so several rows may match; the
	 * first in database order is returned, or null when none match.
	 */
	@Override
	public PreinstalledApplicationInstance getPreINstance(Long preinstalledId,String applicationExtConfig,String appId) {
		QueryWrapper<PreinstalledApplicationInstance> queryWrapper = new QueryWrapper<>();
		if (null != preinstalledId){
			List<Long> idList = new ArrayList<>();
			idList.add(preinstalledId);
			queryWrapper.in("preinstalled_application_id", idList);
		}
		if (StringUtils.isNotEmpty(applicationExtConfig)){
			queryWrapper.like("application_ext_config", applicationExtConfig);
		}
		if (StringUtils.isNotEmpty(appId)){
			queryWrapper.eq("app_id", appId);
		}
		AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
		queryWrapper.eq("tenant_id",authoredUser.getTenantId());
		List<PreinstalledApplicationInstance> applicationInstanceList = preinstalledApplicationInstanceMapper.selectList(queryWrapper);
		if (CollectionUtils.isEmpty(applicationInstanceList)){
			return null;
		}
		return applicationInstanceList.get(0);
	}

	@Override
	public Map<Long, PreinstalledApplication> getPreInfoMap() {
		List<PreinstalledApplication> preinstalledAppList = preinstalledApplicationMapper.selectList(new QueryWrapper<>());
		// Keys every catalogue row by id; on a duplicate id the first row is kept.
		Map<Long, PreinstalledApplication> preInfoMap = preinstalledAppList.stream().collect(Collectors.toMap(PreinstalledApplication::getId, Function.identity(), (a, b) -> a));
		return preInfoMap;
	}

	@Override
	public PreinstalledApplication getPreApp(Long id) {
		return preinstalledApplicationMapper.selectById(id);
	}

	@Override
	public Integer delApplicationInstance(List<Long> instanceId) {
		// Deletes instance rows by primary key and returns the affected-row count from the mapper.
		return preinstalledApplicationInstanceMapper.deleteBatchIds(instanceId);
	}

}
