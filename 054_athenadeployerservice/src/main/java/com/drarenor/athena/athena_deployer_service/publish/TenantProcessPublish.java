/*
 * Deploys a tenant-custom application package and then switches the application to it, in that
 * order, through two KM calls. Only requests whose KM deploy app type is "tenantCustom" are
 * handled, and others return without action. The switch request is signed over its deploy id, a
 * random nonce and a timestamp one hour ahead.
 */
package com.drarenor.athena.athena_deployer_service.publish;

import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.deploy.CustomPublishParam;
import com.drarenor.athena.athena_deployer_service.http.km.dto.DeployAppReqDto;
import com.drarenor.athena.athena_deployer_service.http.km.dto.SwitchAppReqDto;
import com.drarenor.athena.athena_deployer_service.util.KmSecurityUtils;

import java.util.Calendar;
import java.util.Date;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * 用户自定义发布
 */
@Slf4j
@Service
public class TenantProcessPublish extends BaseCustomPublishService implements CustomPublish {

    @Override
    public void publishWithCompile(CustomPublishParam customPublishParam) {
        if (("tenantCustom").equals(customPublishParam.getKmDeployAppType())) {
            DeployAppReqDto deployAppReqDto = DeployAppReqDto.create(customPublishParam);
            JSONObject compileData = customPublishParam.getCompileData();
            // The deploy request points at an already compiled file by its id instead of carrying
            // collected data.
            String compiledDataFileId = compileData.getString("compiledDataFileId");
            deployAppReqDto.setFileId(compiledDataFileId);
            kmApiHelper.deployApp(deployAppReqDto,customPublishParam.getCurrentUser().getTenantId());
            SwitchAppReqDto switchAppReqDto = new SwitchAppReqDto();
            switchAppReqDto.setApplication(customPublishParam.getApplication());
            switchAppReqDto.setDeployId(customPublishParam.getKmDeployId());
            // A random hyphen-free UUID from Hutool, so each signed request differs.
            switchAppReqDto.setNonce(IdUtil.fastSimpleUUID());
            switchAppReqDto.setSync(true);
            switchAppReqDto.setUpdateEspVersion(false);
            Date currentDate = new Date();
            Calendar calendar = Calendar.getInstance();  // 获取当前时间
            calendar.setTime(currentDate);
            // The timestamp is the current time plus one hour in milliseconds; for example
            // 1,000,000 becomes 4,600,000.
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            switchAppReqDto.setTimestamp(calendar.getTimeInMillis());
            // The signed text is the plain string concatenation of deploy id, nonce and timestamp,
            // for example "d1" + "ab12" + 4600000 gives "d1ab124600000", so all three must be set
            // before this line.
            switchAppReqDto.setSignature(KmSecurityUtils.sign(switchAppReqDto.getDeployId() +  switchAppReqDto.getNonce() + switchAppReqDto.getTimestamp()));
            kmApiHelper.switchApp(switchAppReqDto,customPublishParam.getCurrentUser().getTenantId());
        }
    }

}
