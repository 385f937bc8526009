/*
 * Makes synchronous ESP calls. It fills an EspRequest's missing token, tenant, locale and router
 * key from the current servlet request and service context, and copies it into a RequestModel with
 * fixed host version, host account and data key. It sends the model through Invoker.invokeRestSync
 * and parses the JSON reply into EspBody. It must run on a thread with servlet request attributes
 * bound, because getRequest() is called on whatever RequestContextHolder returns.
 */
package com.drarenor.athena.datamap.spi;

import com.alibaba.fastjson.JSON;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.knowledgegraph.domain.esp.EspBody;
import com.drarenor.athena.kmservice.povo.EspRequest;
import com.drarenor.athena.esp.sdk.Invoker;
import com.drarenor.athena.esp.sdk.model.RequestModel;
import com.drarenor.athena.esp.sdk.model.ResponseModel;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Service
public class EspService {

    /**
     * logger
     */
    private static final Logger log = LoggerFactory.getLogger(EspService.class);

    public EspBody invokeSync(EspRequest request){

        EspBody body = new EspBody();
        //request && tenantId && token && routerKey && locale
        HttpServletRequest httpRequest = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                .getRequest();
        Map<String, Object> profile = DWServiceContext.getContext().getProfile();
        // The tenant comes from the service context profile, not from a request header.
        String tenantId = (String) profile.getOrDefault("tenantId", null); //租户号
        String routerKey = httpRequest.getHeader("routerKey");
        String token = httpRequest.getHeader("token");
        String locale = httpRequest.getHeader("locale");

        // When the HTTP request has no token header, the token header recorded in the service
        // context is used.
        if(null == token) {
            token = (String) DWServiceContext.getContext().getRequestHeader().get("token");
        }
        if(null == locale){
            locale = "zh_CN";
        }
        // Values already set on the EspRequest take precedence; only null fields are filled from
        // context.
        if(null == request.getToken()) request.setToken(token);
        if(null == request.getTenantId()) request.setTenantId(tenantId);
        if(null == request.getLocale()) request.setLocale(locale);
        if(null == request.getRouterKey()) request.setRouterKey(routerKey);

        RequestModel requestModel = new RequestModel();
        requestModel.setHostProd(request.getHostProd());
        requestModel.setHostVer("1.0");
        requestModel.setHostId(request.getHostId());
        requestModel.setHostAcct("athena");
        requestModel.setLanguage(request.getLocale());
        requestModel.setTenantId(request.getTenantId());
        requestModel.setServiceProd(request.getProductName());
        requestModel.setServiceName(request.getServiceName());
        Map<String, Object> eocMap = (Map) request.getEocMap();
        requestModel.setEocMap(eocMap);
        // The body sent is request.jsonBody(), while eocMap is passed through as a raw Map.
        requestModel.setBodyJsonString(request.jsonBody());

        Map<String, String> datakeyMap = new HashMap<String, String>();
        datakeyMap.put("appCode", "DDSM");
        requestModel.setDatakeyMap(datakeyMap);

        Map<String, String> headerMap = new HashMap<String, String>();
        if(null != request.getToken()) headerMap.put("token", request.getToken());
        if(null != request.getRouterKey()) headerMap.put("routerKey", request.getRouterKey());
        // Extra headers are added last, so they overwrite token or routerKey entries with the same
        // key.
        if(null != request.getHeaders()) headerMap.putAll(request.getHeaders());
        requestModel.setHeaderMap(headerMap);

        try{
            ResponseModel responseModel = Invoker.invokeRestSync(requestModel);
            // An empty reply leaves body as the fresh EspBody created above, with success and msg
            // left untouched by this method.
            if(StringUtils.isNotEmpty(responseModel.getBodyJsonString())){
                body = JSON.parseObject(responseModel.getBodyJsonString(), EspBody.class);
                System.out.println(body);
                // success is set only when the execution code is "0"; any other code copies the
                // execution description into msg.
                if ("0".equals(body.getStd_data().getExecution().getCode())) {
                    body.setSuccess(true);
                } else {
                    body.setMsg(body.getStd_data().getExecution().getDescription());
                }
            }else{
                log.info("EspService.invokeSync invoke bodyJsonString is empty !");
            }

            log.info("ResponseModel from esp:"+ JSON.toJSONString(responseModel));
        }catch (Exception e){
            log.error("invoke esp failed",e);
        }
        return body;
    }
}
