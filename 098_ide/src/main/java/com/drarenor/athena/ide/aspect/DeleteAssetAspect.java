/*
 * Intercepts each method annotated with @DeleteAsset and, before its body runs, deletes the
 * matching assets in the asset center over HTTP. The advice takes the asset type from the method
 * annotation and gathers the code, code list and version code from parameters marked @AssetCode,
 * @AssetCodeList and @AssetVersionCode. It then sends one delete request per code. A missing code
 * or a non-zero response code throws, so the annotated method does not run.
 */
package com.drarenor.athena.ide.aspect;

import com.alibaba.fastjson2.JSONObject;
import com.drarenor.athena.common.exception.BizException;
import com.drarenor.athena.common.httpHelper.IamCommonApiHelper;
import com.drarenor.athena.common.utils.CurThreadInfoUtil;
import com.drarenor.athena.common.utils.HttpClientBaseUtil;
import com.drarenor.athena.ide.annotation.AssetCode;
import com.drarenor.athena.ide.annotation.AssetCodeList;
import com.drarenor.athena.ide.annotation.AssetVersionCode;
import com.drarenor.athena.ide.annotation.DeleteAsset;
import com.drarenor.athena.ide.entity.AssetEntity;
import com.drarenor.athena.ide.entity.ManageContext;
import com.drarenor.athena.ide.entity.dto.AssetDto;
import com.google.common.collect.Lists;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 删除资产切面
 */
@Aspect
@Slf4j
@Component
public class DeleteAssetAspect {

    @Autowired
    private HttpClientBaseUtil httpClientBaseUtil;

    @Autowired
    private IamCommonApiHelper iamServiceApiHelper;

    /**
     * Base URL of the asset center, read from module.ide.domain; a blank value is only detected
     * when a delete request is built, not at startup.
     */
    @Value("${module.ide.domain}")
    private String assetDomain;

    @Pointcut("@annotation(com.drarenor.athena.ide.annotation.DeleteAsset)")
    public void deleteAssetPointcut() {
        log.info("deleteAssetPointcut");
    }

    @Before("deleteAssetPointcut()")
    public void beforeDeleteAsset(JoinPoint joinPoint) {
        // before 通知会在类的方法被执行前执行
        // 获取方法参数
        Object[] args = joinPoint.getArgs();
        // A method without arguments cannot carry an asset code, so it runs without any deletion.
        if(args == null || args.length == 0) {
            return;
        }

        // 获取方法签名信息
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        // 获取切点方法
        Method targetMethod = methodSignature.getMethod();
        DeleteAsset deleteAsset = targetMethod.getAnnotation(DeleteAsset.class);
        if(deleteAsset == null){
            log.warn("方法未标注@DeleteAsset注解");
            return;
        }
        String assetType = deleteAsset.assetType();

        // 获取参数注解的二维数组
        Annotation[][] parameterAnnotations = targetMethod.getParameterAnnotations();
        // 参数的注解获取
        AssetDto assetDto = getAssetValue(parameterAnnotations, args);

        // Throwing here aborts the annotated method, so a call whose code parameter is blank and
        // whose list is empty or absent never proceeds.
        if(StringUtils.isBlank(assetDto.getAssetCode()) && CollectionUtils.isEmpty(assetDto.getAssetCodeList())){
            throw new BizException("删除资产失败，无法获取资产编码");
        }

        // A non-blank single code takes precedence, and the list is used only when no single code
        // was given. Example: list [a, b] with version v1 yields two requests, one for a and one
        // for b, each carrying dataId v1; the first failure stops the loop.
        if(StringUtils.isNotBlank(assetDto.getAssetCode())){
            deleteAsset(assetDto, assetType);
        }else if(!CollectionUtils.isEmpty(assetDto.getAssetCodeList())){

            assetDto.getAssetCodeList().stream().forEach(assetCode -> {
                AssetDto entryAssetDto = new AssetDto();
                entryAssetDto.setAssetCode(assetCode);
                entryAssetDto.setAssetVersionCode(assetDto.getAssetVersionCode());
                deleteAsset(entryAssetDto, assetType);
            });
        }
    }

    /**
     * Scans the parameter annotation matrix, whose rows line up with args by index, and copies
     * each marked argument into a fresh AssetDto. Unmarked parameters are ignored, and if two
     * parameters carry the same marker the later one wins. A null code or version becomes an empty
     * string, and a null list becomes a list holding one empty string.
     */
    private AssetDto getAssetValue(Annotation[][] parameterAnnotations, Object[] args) {
        Object assetCodeValue = null;
        Object assetVersionCodeValue = null;
        AssetDto asset = new AssetDto();
        // 遍历每个参数
        for (int i = 0; i < parameterAnnotations.length; i++) {

            // 遍历每个参数上的注解
            for (Annotation annotation : parameterAnnotations[i]) {
                if (annotation instanceof AssetCode) {
                    assetCodeValue = args[i];
                    asset.setAssetCode(null != assetCodeValue ? assetCodeValue.toString() : "");
                }
                if (annotation instanceof AssetCodeList) {
                    assetCodeValue = args[i];
                    asset.setAssetCodeList(null != assetCodeValue ? (List<String>) assetCodeValue : Lists.newArrayList(""));
                }
                if(annotation instanceof AssetVersionCode){
                    assetVersionCodeValue = args[i];
                    asset.setAssetVersionCode(null != assetVersionCodeValue? assetVersionCodeValue.toString():"");
                }
            }
        }

        return asset;
    }


    /**
     * Posts a one-element list describing the asset to the deleteAsset endpoint and returns the
     * data object when the response code is 0; any other code is logged and thrown as a
     * RuntimeException carrying the server message.
     */
    private JSONObject deleteAsset(AssetDto assetDto, String assetType) {

        if (StringUtils.isBlank(assetDomain)) {
            throw new RuntimeException("资产删除失败，请检查资产中心域名配置是否正确");
        }
        String url = assetDomain + "/athena-designer/assetCenter/deleteAsset";

        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type", "application/json");
        headers.add("digi-middleware-auth-user", getToken());

        // 其他请求参数
        AssetEntity assetEntity = new AssetEntity();
        assetEntity.setCode(assetDto.getAssetCode());
        assetEntity.setType(assetType);
        // The version code is sent as the manage context's dataId only when it is present;
        // otherwise no manage context is attached.
        if(StringUtils.isNotBlank(assetDto.getAssetVersionCode())){
            ManageContext manageContext = new ManageContext();
            manageContext.setDataId(assetDto.getAssetVersionCode());
            assetEntity.setManageContext(manageContext);
        }
        List<AssetEntity> assetEntityList = new ArrayList<>();
        assetEntityList.add(assetEntity);

        // 构建请求
        HttpEntity<Object> request = new HttpEntity<>(assetEntityList, headers);
        ResponseEntity<JSONObject> responseEntity = httpClientBaseUtil.post(url, request, JSONObject.class);
        // 提取响应体
        JSONObject responseBody = responseEntity.getBody();
        if(responseBody.getInteger("code") == 0){
            return responseBody.getJSONObject("data");
        }
        log.error("资产【" + assetEntity.getCode() + "】删除失败：" + responseBody.getString("msg"));
        throw new RuntimeException("资产【" + assetEntity.getCode() + "】删除失败：" + responseBody.getString("msg"));
    }

    /**
     * Uses the caller's token from the current thread, falling back to an integration token from
     * the IAM helper when the thread has none.
     */
    private String getToken() {
        String token = CurThreadInfoUtil.getToken();
        if(StringUtils.isBlank(token)){
            return iamServiceApiHelper.getIntegrationToken();
        }
        return token;
    }
}
