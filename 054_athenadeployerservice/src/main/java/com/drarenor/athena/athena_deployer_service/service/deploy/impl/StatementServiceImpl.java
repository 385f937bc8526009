/*
 * Publishes reports to two downstream report services and syncs report resources between
 * environments, all through JSON POST requests. Each public method reads the target service's base
 * domain from ModuleConfig, builds a request body from the caller's JSON and sends it with
 * HttpUtil. A "status" field in the response body other than 200 counts as failure. Report
 * publishing goes to either the tbb or the abi service. syncAbi uses the environment label to
 * decide whether to restore a theme set, import reports, or do nothing, then calls one or both
 * private helpers. Calls share no state beyond the injected configuration and services.
 */
package com.drarenor.athena.athena_deployer_service.service.deploy.impl;

import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.enums.AbiAddressEnum;
import com.drarenor.athena.athena_deployer_service.http.designer.DeployerServiceDesignerApiHelper;
import com.drarenor.athena.athena_deployer_service.service.deploy.StatementService;
import com.drarenor.athena.athena_deployer_service.service.iam.IamService;
import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.config.ModuleConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class StatementServiceImpl implements StatementService {

    /**
     * Source of the tbb and abi base domains. Every outbound URL is built from these, and a
     * missing module or an empty domain aborts the call with BusinessException.
     */
    @Autowired
    private ModuleConfig moduleConfig;

    /**
     * Fallback environment label for tbb publishing when the request carries no env.
     */
    @Value("${envMode}")
    private String envMode;

    /**
     * Supplies per-tenant integration tokens and ISV codes.
     */
    @Autowired
    private IamService iamService;
    @Autowired
    private DeployerServiceDesignerApiHelper designerApiHelper;

    @Override
    public JSONObject tbbStatementPublish(JSONObject jsonObject) {
        // The tokens are stripped from a copy, so the log line omits them while jsonObject keeps
        // tbbInnerToken for the header set below. The copy is shallow, so only top-level keys are
        // removed.
        JSONObject logParam = new JSONObject(new HashMap<>(jsonObject));
        logParam.remove("tbbInnerToken");
        logParam.remove("abiInnerToken");
        logParam.remove("token");
        log.info("tbbStatementPublish param:{}", JSON.toJSONString(logParam));
        ModuleConfig.Module tbb = moduleConfig.getTbb();
        if(null == tbb || StringUtils.isEmpty(tbb.getDomain())){
            throw new BusinessException("环境变量为空，请确认tbb服务配置是否正常！");
        }
        String tbbUri = jsonObject.getString("tbb_uri");
        if(StringUtils.isBlank(tbbUri)){
            tbbUri = tbb.getDomain();
        }
        // A caller-supplied tbb_uri is accepted only if it equals the configured domain exactly,
        // so the request always goes to the configured host. A blank value falls back to that
        // domain, while any textual difference, even a trailing slash, is rejected.
        if(!tbbUri.equals(tbb.getDomain())){
            throw new BusinessException("tbb服务地址与配置不一致：" + tbbUri);
        }
        String tbbServiceUrl = tbbUri + "/tbb-system/platform_integration/publish_report";
        // Round-trips the tenantIds array through JSON text to get a plain List for the request
        // body.
        List<String> tenantIdList = JSON.parseObject(JSON.toJSONString(jsonObject.getJSONArray("tenantIds")),List.class);
        String appCode = jsonObject.getString("appCode");
        String mode = jsonObject.getString("env");
        String innerToken = jsonObject.getString("tbbInnerToken");
        String unAppcode = jsonObject.getString("ucAppCode");
        Object reports = jsonObject.get("reports");
        log.info("tbbServiceUrl:{}",tbbServiceUrl);
        // Without an explicit env, the configured envMode is used, with the same test-label remap
        // applied to it.
        if(StringUtils.isEmpty(mode)) {
            mode=envMode;
            if("AliTest-TEST".equals(mode)) {
                mode="HuaweiTest-TEST";
            }
        }
        //TBB参数中将AliTest-TEST改为HuaweiTest-TEST
        if("AliTest-TEST".equals(mode)) {
            mode="HuaweiTest-TEST";
        }
        String operate = jsonObject.getString("operate");
        JSONArray reportList = jsonObject.getJSONArray("reportList");
        JSONObject param = new JSONObject();
        param.put("tenantIdList",tenantIdList);
        param.put("appCode",appCode);
        param.put("reportList",reportList);
        param.put("mode",mode);
        // A blank operate defaults to publish.
        param.put("operate",StrUtil.isBlank(operate)?"publish":operate);
        param.put("ucAppCode",unAppcode);
        param.put("reports", reports);
        param.put("ucTenantIdList",jsonObject.get("ucTenantIdList"));

        Map<String,String> headers = new HashMap<>();
        headers.put("Content-Type",MediaType.APPLICATION_JSON_VALUE);
        headers.put("innerToken",innerToken);
        log.info("tbb报表发布param--"+JSON.toJSONString(param));
        // tbbInnerToken travels only as the innerToken header, not in the body.
        String response = HttpUtil.createPost(tbbServiceUrl)
                .body(JSON.toJSONString(param)).addHeaders(headers).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        // Success is judged by the status field in the response body, not by the HTTP status code.
        // A missing or non-200 status logs the URL and raw response, then throws with the parsed
        // body.
        Integer code = responseObj.getInteger("status");
        if (code == null || code != 200){
            log.info("tbb报表发布url"+tbbServiceUrl);
            log.error("tbb报表发布失败"+response);
            throw new BusinessException("tbb报表发布失败！" + "返回信息："+responseObj);
        }
        return responseObj;
    }
    @Override
    public JSONObject abiStatementPublish(JSONObject jsonObject) {
        String tenantId = jsonObject.getString("tenantId");
        // The integration token is fetched for the tenant before the abi config is checked, so a
        // lookup failure surfaces first.
        String integrationToken = iamService.getIntegrationToken(tenantId);
        ModuleConfig.Module abi = moduleConfig.getAbi();
        if(null == abi || StringUtils.isEmpty(abi.getDomain())){
            throw new BusinessException("环境变量为空，请确认abi服务配置是否正常！");
        }
        String abiServiceUrl = abi.getDomain() + "/abi/lcdp.rpt.release?@routerKey=uploadabireport";
        JSONObject param = new JSONObject();
        String isvCode = jsonObject.getString("isvCode");
        String resid = jsonObject.getString("resid");
        String code = jsonObject.getString("code");
        String appCode = jsonObject.getString("appCode");
        String innerToken = jsonObject.getString("abiInnerToken");
        // Input keys are renamed for the abi API: isvCode becomes isvcode, code becomes
        // program_code, and appCode becomes app_id.
        param.put("isvcode", isvCode);
        param.put("resid", resid);
        param.put("program_code", code);
        param.put("app_id", appCode);

        Map<String,String> headers = new HashMap<>();
        headers.put("Content-Type",MediaType.APPLICATION_JSON_VALUE);
        headers.put("digi-middleware-auth-user",integrationToken);
        headers.put("innerToken",innerToken);
        String response = HttpUtil.createPost(abiServiceUrl)
                .body(JSON.toJSONString(param)).addHeaders(headers).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        Integer responseCode = responseObj.getInteger("status");
        // On failure the URL and body are logged; the tokens are not in the body, because they go
        // in the headers.
        if (responseCode == null || responseCode != 200){
            log.error("abi报表发布url：" + abiServiceUrl);
            log.error("abi报表发布body："+ JSON.toJSONString(param));
            log.error("abi报表发布失败：" + response);
            throw new BusinessException("abi报表(resid:"+ resid +")发布失败! " + "返回信息：" + responseObj);
        }
        return responseObj;
    }

    /**
     * The defaults of 1 and 4 stay in effect for any env outside the three prod/dev labels, so the
     * theme sync for the two test labels always sends exportType 1 and importType 4. For the
     * prod/dev labels, a domain containing "paas" selects the paas export type and the test import
     * type, whatever the env. Otherwise the export type is the test type and the import type
     * follows the env. Example: DEV-TEST with a domain lacking "paas" gives EXPORT_TYPE_TEST and
     * IMPORT_TYPE_DEV, then resources r1 and r2 are imported as "r1,r2". Any other env does
     * nothing.
     */
    @Override
    public void syncAbi(String env, List<String> resIds, String application,String token, String tenantId) {
        Integer exportType = 1;
        Integer importType = 4;
        Boolean needCallAbiApi = Boolean.FALSE;
        if("HuaweiProd-TEST".equals(env) || "AzureProd-TEST".equals(env) || "DEV-TEST".equals(env)){
            needCallAbiApi = Boolean.TRUE;
            ModuleConfig.Module abi = moduleConfig.getAbi();
            if(null == abi || StringUtils.isEmpty(abi.getDomain())){
                throw new BusinessException("环境变量为空，请确认abi服务配置是否正常！");
            }
            String domain = abi.getDomain();
            if(domain.contains("paas")){
                exportType = AbiAddressEnum.EXPORT_TYPE_PAAS.getType();
                importType = AbiAddressEnum.IMPORT_TYPE_TEST.getType();
            }else {
                exportType = AbiAddressEnum.EXPORT_TYPE_TEST.getType();
                if("HuaweiProd-TEST".equals(env)){
                    importType = AbiAddressEnum.IMPORT_TYPE_HUAWEI.getType();
                }
                if("AzureProd-TEST".equals(env)){
                    importType = AbiAddressEnum.IMPORT_TYPE_AZUREPROD.getType();
                }
                if("DEV-TEST".equals(env)){
                    importType = AbiAddressEnum.IMPORT_TYPE_DEV.getType();
                }
            }
        }
        if("HuaweiTest-TEST".equals(env) || "AzureTest-TEST".equals(env)){
            // The area sent is a region name picked by which of the two test labels matched.
            String area = "HuaweiTest-TEST".equals(env) ? "华为":"微软";
            String isvCode = iamService.getIsvCode(tenantId);
            syncAbiTheme(area, isvCode, tenantId,application,importType,exportType);
        }
        if(needCallAbiApi){
            // Resource ids are sent as one comma-joined string.
            String resIdStr = String.join(",", resIds);
            callAbiApi(resIdStr, importType, exportType, application);
        }
    }

    //同步abi主题集
    private void syncAbiTheme(String area,String isvcode,String tenantID,String appCode,Integer importType,Integer exportType){
        // The theme-set restore is best effort. An empty response is ignored and a non-200 status
        // is only logged, so syncAbi finishes normally even when this call fails.
        ModuleConfig.Module abi = moduleConfig.getAbi();
        if(null == abi || StringUtils.isEmpty(abi.getDomain())){
            throw new BusinessException("环境变量为空，请确认abi服务配置是否正常！");
        }
        String domain = abi.getDomain();
        String url = "/abi/report/lcdp/restore/back?id=admin&pw=PASSWORD_PLACEHOLDER";
        JSONObject body = new JSONObject();
        body.put("area",area);
        body.put("isvcode",isvcode);
        body.put("tenantID",tenantID);
        body.put("appCode",appCode);
        body.put("importType",importType);
        body.put("exportType",exportType);
        log.info("syncAbiTheme body:" + body.toJSONString());
        String responseStr = HttpUtil.createPost(domain + url).body(body.toJSONString()).execute().body();
        log.info("/abi/report/lcdp/restore/back responseStr:"+responseStr);
        if(!StringUtils.isEmpty(responseStr)){
            JSONObject jsonObject = JSON.parseObject(responseStr);
            Integer status = jsonObject.getInteger("status");
            if(status == null || status != 200){
                log.info("同步abi主题集失败入参:{}",body.toJSONString());
                log.info("同步abi主题集失败返回信息:{}",responseStr);
            }
        }

    }
    //同步abi报表
    private void callAbiApi(String resIdStr,Integer importType,Integer exportType,String application){
        // Unlike the theme restore, a failed report import throws BusinessException with the raw
        // response, which stops syncAbi.
        ModuleConfig.Module abi = moduleConfig.getAbi();
        if(null == abi || StringUtils.isEmpty(abi.getDomain())){
            throw new BusinessException("环境变量为空，请确认abi服务配置是否正常！");
        }
        String domain = abi.getDomain();
        String url = "/abi/lcdp.rpt.imports?@routerKey=uploadabireport";

        JSONObject body = new JSONObject();
        body.put("ids",resIdStr);
        //报表导入类型
        body.put("importType",importType);
        //报表导出类型
        body.put("exportType",exportType);
        // The application code is sent under appCode; the request carries no token headers.
        body.put("appCode",application);
        String responseStr = HttpUtil.createPost(domain + url).body(body.toJSONString()).execute().body();
        log.info("/abi/lcdp.rpt.imports response:"+responseStr);
        JSONObject jsonObject = JSON.parseObject(responseStr);
        Integer status = jsonObject.getInteger("status");
        if(status == null || status != 200){
            log.info("/abi/lcdp.rpt.imports同步abi报表失败入参:{}", body);
            log.info("/abi/lcdp.rpt.imports同步abi报表失败返回信息:{}", responseStr);
            throw new BusinessException("同步abi报表失败:"+responseStr);
        }
    }
}
