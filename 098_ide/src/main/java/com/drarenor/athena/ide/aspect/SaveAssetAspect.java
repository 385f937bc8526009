/*
 * Registers the first argument of each @SaveAsset-annotated method with the asset center before
 * that method runs, provided the current thread asks for registration. The argument's unproxied
 * class must carry @Asset, whose code, name and desc values name the fields to read and whose type
 * becomes the asset type. Those values, the whole object serialized as JSON and the current
 * application go into an AssetEntity, which the loaded AssetService may supplement before it is
 * posted. A missing code value or a non-zero response code throws, which stops the annotated
 * method.
 */
package com.drarenor.athena.ide.aspect;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.drarenor.athena.common.httpHelper.IamCommonApiHelper;
import com.drarenor.athena.common.utils.CurThreadInfoUtil;
import com.drarenor.athena.common.utils.HttpClientBaseUtil;
import com.drarenor.athena.common.utils.ObjectUtil;
import com.drarenor.athena.ide.annotation.Asset;
import com.drarenor.athena.ide.entity.AssetEntity;
import com.drarenor.athena.ide.entity.ManageContext;
import com.drarenor.athena.ide.service.AssetService;
import com.drarenor.athena.ide.service.loader.AssetServiceLoader;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/**
 * 保存资产切面
 * 1、接收方法取第一个入参，判断类是否被Asset注解标注
 * 2、抽取字段组装参数注册到资产中心
 */
@Aspect
@Slf4j
@Component
public class SaveAssetAspect {

    @Autowired
    private HttpClientBaseUtil httpClientBaseUtil;

    @Autowired
    private IamCommonApiHelper iamServiceApiHelper;

    @Value("${module.ide.domain}")
    private String assetDomain;

    /**
     * 声明一个切点注解
     */
    @Pointcut("@annotation(com.drarenor.athena.ide.annotation.SaveAsset)")
    public void assetOperationPointcut() {
        log.info("saveAssetPointcut");
    }

    /**
     * 切面之前处理
     */
    @Before("assetOperationPointcut()")
    public void beforeAssetOperation(JoinPoint joinPoint) {
        // The per-thread flag lets callers skip registration entirely; when it is false, no
        // argument is inspected and no request is sent.
        if(!CurThreadInfoUtil.getNeedRegisterAsset()){
            log.info("该资产不需要注册！");
            return;
        }
        // before 通知会在类的方法被执行前执行
        // 获取方法参数
        Object[] args = joinPoint.getArgs();
        if(args == null || args.length == 0){
            return;
        }
        // 取第一个参数作为资产对象
        Object asset = args[0];
        if(asset == null){
            return;
        }

        // 获取原始类（排除代理类）
        Class<?> targetAssetClass = ObjectUtil.getOriginalClass(asset);
        // An object whose class lacks @Asset passes through without registration.
        Asset assetAnnotation = targetAssetClass.getAnnotation(Asset.class);
        if(assetAnnotation == null){
            return;
        }
        // 获取字段属性名【Code】
        String codeFieldName = assetAnnotation.code();
        // 获取字段属性名【Name】
        String nameFieldName = assetAnnotation.name();
        // 获取字段属性名【Desc】
        String descFieldName = assetAnnotation.desc();
        String assetType = assetAnnotation.type();

        // 获取字段【Code】的值
        Object assetCode = ObjectUtil.getFieldValue(asset, targetAssetClass, codeFieldName);

        // 获取字段【Name】的值
        Object assetName = ObjectUtil.getFieldValue(asset, targetAssetClass, nameFieldName);

        // 获取字段【Desc】的值
        Object assetDesc = ObjectUtil.getFieldValue(asset, targetAssetClass, descFieldName);

        // Only the code is mandatory; a null name or description is sent as an empty string.
        if(assetCode == null){
            throw new IllegalArgumentException("资产对象的["+codeFieldName+"]字段值为空，无法获取资产编码");
        }

        // 获取资产服务
        AssetService assetService = AssetServiceLoader.getInstance();

        AssetEntity assetEntity = new AssetEntity();
        ManageContext manageContext = new ManageContext();
        manageContext.setApplication(CurThreadInfoUtil.getApplication());
        assetEntity.setManageContext(manageContext);
        assetEntity.setType(assetType);
        assetEntity.setCode(assetCode.toString());
        // The complete asset object is serialized with fastjson2 as the business data, regardless
        // of which fields the annotation names.
        assetEntity.setBusinessData(JSON.toJSONString(asset));
        assetEntity.setAssetName((null != assetName)?assetName.toString():"");
        assetEntity.setAssetDesc((null != assetDesc)?assetDesc.toString():"");

        // The entity returned by the service is what gets posted, so any type-specific additions
        // made there reach the asset center.
        AssetEntity completeAsset = assetService.suppleAssetInfo(assetEntity, asset);

        JSONObject registerAsset = registerAsset(completeAsset);
        // The assetId logged here is read from the data object of a successful response.
        log.info("资产【" + assetEntity.getAssetName() + "】注册成功，资产编号：" + registerAsset.getString("assetId"));
    }

    /**
     * Unlike deletion, posts the single entity rather than a list to the saveAsset endpoint and
     * logs the URL, request body and response. It returns the data object only for response code
     * 0; otherwise it logs and throws with the server message.
     */
    private JSONObject registerAsset(AssetEntity assetEntity) {

        if (StringUtils.isBlank(assetDomain)) {
            throw new RuntimeException("资产注册失败，请检查资产中心域名配置是否正确");
        }
        String url = assetDomain + "/athena-designer/assetCenter/saveAsset";

        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type", "application/json");
        headers.add("digi-middleware-auth-user", getToken());

        // 构建请求
        HttpEntity<Object> request = new HttpEntity<>(assetEntity, headers);
        ResponseEntity<JSONObject> responseEntity = httpClientBaseUtil.post(url, request, JSONObject.class);
        // 提取响应体
        JSONObject responseBody = responseEntity.getBody();
        log.info("资产【" + assetEntity.getAssetName() + "】注册请求地址：{}，请求体{}，响应体：{}",
                url, request.getBody(), responseBody);


        if(responseBody.getInteger("code") == 0){
            return responseBody.getJSONObject("data");
        }

        log.error("资产【" + assetEntity.getAssetName() + "】注册失败：" + responseBody.getString("msg"));
        throw new RuntimeException("资产【" + assetEntity.getAssetName() + "】注册失败：" + responseBody.getString("msg"));
    }

    /**
     * Prefers the token bound to the current thread and falls back to the IAM helper's integration
     * token when that token is blank.
     */
    private String getToken() {
        String token = CurThreadInfoUtil.getToken();
        if(StringUtils.isBlank(token)){
            return iamServiceApiHelper.getIntegrationToken();
        }
        return token;
    }
}
