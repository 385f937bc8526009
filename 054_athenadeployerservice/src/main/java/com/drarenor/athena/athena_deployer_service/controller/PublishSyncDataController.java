/*
 * Receives publish-time sync requests under /publish/sync and forwards them to ESPService or to
 * the EmcApiHelper field. The two sync endpoints declared void return no ResultBean, so their
 * exceptions propagate to Spring. The version check asks ESPService for each service's reported
 * version and compares it with the requested minimum. The message-center sync forwards the raw
 * JSON body unchanged.
 */
package com.drarenor.athena.athena_deployer_service.controller;

import cn.hutool.core.collection.CollUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.deploy.PublishJobAndModelDataParam;
import com.drarenor.athena.athena_deployer_service.domain.deploy.PublishSyncDataParam;
import com.drarenor.athena.base.ResultBean;
import com.drarenor.athena.athena_deployer_service.http.emc.EmcApiHelper;
import com.drarenor.athena.athena_deployer_service.service.esp.ESPService;
import com.drarenor.athena.athena_deployer_service.util.VersionCompareUtils;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/publish/sync")
@Slf4j
public class PublishSyncDataController {

	@Autowired
	private ESPService eSPService;
	@Autowired
	private EmcApiHelper dapApiHelper;

	/**
	 * 数据视图同步到lcdp数据视图
	 * @param publishSyncDataParam
	 */
	@PostMapping("/syncDataViewToLcdpDataView")
	public void syncDataViewToLcdp(@RequestBody PublishSyncDataParam publishSyncDataParam){
		// The void return gives the caller no success payload. Any exception from the service call
		// escapes this method uncaught.
		eSPService.callDataViewEspServiceApi(publishSyncDataParam.getDataViewMap(), publishSyncDataParam.getTenantId(), publishSyncDataParam.getAppToken(), publishSyncDataParam.getServiceCode());
	}

	@PostMapping("/syncActivityAndModelToLcdp")
	public void syncActivityAndModelToLcdp(@RequestBody PublishJobAndModelDataParam publishJobAndModelDataParam){
		eSPService.callActivityEspServiceApi(publishJobAndModelDataParam.getActivityAndModelMap(), publishJobAndModelDataParam.getApplication(), publishJobAndModelDataParam.getPublishFlag(), publishJobAndModelDataParam.getTenantId(), publishJobAndModelDataParam.getAppToken(), publishJobAndModelDataParam.getServiceCode());
	}

	@PostMapping("/judgeModelDrivenEvnVersion")
	public ResultBean<String> judgeModelDrivenEvnVersion(@RequestBody PublishJobAndModelDataParam publishJobAndModelDataParam){
		// When serviceCodes is null or empty, the check is skipped and success is returned without
		// any remote call.
		List<String> serviceCodes = publishJobAndModelDataParam.getServiceCodes();
		if(CollUtil.isNotEmpty(serviceCodes)){
			try {
				String compareVersion = publishJobAndModelDataParam.getCompareVersion();
				String tenantId = publishJobAndModelDataParam.getTenantId();
				String appToken = publishJobAndModelDataParam.getAppToken();
				// fails on the first service whose SDK version (before any "-" suffix) is below compareVersion
				for (String serviceCode : serviceCodes) {
					String version = eSPService.getModelDrivenEvnVersion(tenantId, appToken, serviceCode, compareVersion);
					// Only the part before the first "-" is compared. For example, "1.2.3-beta"
					// becomes "1.2.3", and against compareVersion "1.2.4" the comparison is
					// negative, so the request fails for that service. A null version throws here
					// and is caught below.
					String[] versions = version.split("-");
					if (VersionCompareUtils.compareVersion(versions[0], compareVersion) < 0) {
						return ResultBean.fail(-1,
								String.format("%s服务SDK版本需要升级至%s，DAP版本需要升级至5.2.0.1136(含)以上！", serviceCode, compareVersion));
					}
				}
			} catch (Exception e) {
				// The first exception from any service stops the loop, and the remaining services
				// are not checked.
				return ResultBean.fail(-1, e.getMessage());
			}
		}
		return ResultBean.success();
	}

	@PostMapping("/syncMessageCenterToDap")
	public ResultBean<?> syncMessageCenterToDap(@RequestBody JSONObject jsonObject) {
		try{
			// The request body is forwarded as-is. Failures return -1 with the message but are not
			// logged here.
			dapApiHelper.publishSyncDap(jsonObject);
		} catch (Exception e) {
			return ResultBean.fail(-1, e.getMessage());
		}
		return ResultBean.success();
	}
}
