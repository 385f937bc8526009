/*
 * Wraps calls to the ESP integration layer. queryByEsp merges optional paging and a query
 * condition into the caller's parameter map and wraps it as std_data.parameter in a JSON body. It
 * then builds a RequestModel carrying fixed host identity, the current locale and the logged-in
 * user's tenant. invokeEsp sends the request through the ESP SDK and turns any invocation
 * exception into a ServiceException with code 500. throwEspError then checks the response in a
 * fixed order and throws a BizException at the first failure. On success, callers receive only the
 * response's std_data.parameter map.
 */
package com.drarenor.athena.semc.proxy.esp.service.impl;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.esp.sdk.Invoker;
import com.drarenor.athena.esp.sdk.model.RequestModel;
import com.drarenor.athena.esp.sdk.model.ResponseModel;
import com.drarenor.athena.esp.sdk.util.JsonUtil;
import com.drarenor.athena.semc.common.BizException;
import com.drarenor.athena.semc.common.ServiceException;
import com.drarenor.athena.semc.dto.PageInfo;
import com.drarenor.athena.semc.proxy.esp.service.ESPService;
import com.drarenor.athena.semc.util.DataTypeAdapter;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class ESPServiceImpl implements ESPService {
    /**
     * Same key is used to wrap the outgoing body and to unwrap the incoming one, so both sides
     * expect a std_data envelope.
     */
    private static final String BODY_STD_DATA = "std_data";
    /**
     * Message template formatted with three arguments in order: current time, service id and a
     * failure detail. It is shared by invocation failures, non-zero ESP codes and error fields in
     * the body.
     */
    private static final String EXECUTION_FAIL = "exception.execution.api.fail";
    private static Logger logger = LoggerFactory.getLogger(ESPServiceImpl.class);

    /**
     * Resolves message keys into the format templates used for every error thrown here.
     */
    @Resource
    private MessageUtils messageUtils;

    /**
     * A non-null parameter map passed in is modified in place, because paging keys and
     * query_condition are put straight into it. Example: pageSize 20 and pageNo 2 add
     * use_has_next=true, page_size=20 and page_no=2.
     */
    @Override
    public Map<String, Object> queryByEsp(String eaiSysName, String eaiSysUid, String serviceName, Map<String, String> extHeader, Map<String, Object> parameter, String queryCondition, PageInfo pageInfo) {
        Map<String, String> headers = createHeader(extHeader);
        Map<String, Object> bodyMap = new HashMap<>();
        Map<String, Object> stdData = new HashMap<>();
        // A null parameter map is replaced with a fresh one so paging keys and the condition can
        // still be added.
        if(parameter == null){
            parameter = new HashMap<>();
        }
        if(pageInfo != null){
            // use_has_next is set only together with page_size, so a pageNo without a pageSize
            // sends page_no and nothing else.
            if(pageInfo.getPageSize() != null){
                parameter.put("use_has_next", true);
                parameter.put("page_size", pageInfo.getPageSize());
            }
            if(pageInfo.getPageNo() != null){
                parameter.put("page_no", pageInfo.getPageNo());
            }
        }
        // isEmpty treats both null and "" as absent, but a whitespace-only condition is still
        // sent.
        if(!StringUtils.isEmpty(queryCondition)){
            parameter.put("query_condition", queryCondition);
        }
        stdData.put("parameter", parameter);
        bodyMap.put(BODY_STD_DATA, stdData);

        // The body is serialized to JSON before the request model is built, and this path always
        // invokes synchronously.
        RequestModel requestModel = createRequestModel(eaiSysName, eaiSysUid, serviceName, headers, JsonUtil.toString(bodyMap));
        return invokeEsp(requestModel, true);
    }

    /**
     * Copies extHeader into a new map, so the request never holds the caller's map; a null or
     * empty extHeader yields an empty header map.
     */
    private Map<String, String> createHeader(Map<String, String> extHeader){
        //create
        Map<String, String> headers = new HashMap<>();
        if(!CollectionUtils.isEmpty(extHeader)){
            headers.putAll(extHeader);
        }
        return headers;
    }

    /**
     * Host fields are constants. Language comes from the current thread's Spring locale, and the
     * tenant id comes from AppAuthContextHolder, so this depends on an authenticated user being
     * set on the calling thread.
     */
    private RequestModel createRequestModel(String eaiSysName, String eaiSysUid, String serviceName, Map<String, String> headers, String body){
        //create ESP API request model
        RequestModel requestModel = new RequestModel();
        requestModel.setHostProd("Athena");
        requestModel.setHostVer("1.0.0");
        requestModel.setHostAcct("athena");
        requestModel.setHostId("SEMC");
        requestModel.setLanguage(LocaleContextHolder.getLocale().toString());  //language
        requestModel.setTenantId(AppAuthContextHolder.getContext().getAuthoredUser().getTenantId());

        requestModel.setServiceProd(eaiSysName);
        requestModel.setServiceName(serviceName);
        requestModel.setServiceProdUid(eaiSysUid);

        requestModel.setBodyJsonString(body);
        requestModel.setHeaderMap(headers);
        return requestModel;
    }

    /**
     * serviceId joins product and service name, e.g. product "X" and service "y" give "X.y", and
     * it appears in every error message below.
     */
    private Map<String, Object> invokeEsp(RequestModel requestModel, boolean sync){
        String serviceId = requestModel.getServiceProd().concat(".").concat(requestModel.getServiceName());
        ResponseModel responseModel;
        try {
            // The whole request model, including body and headers, is logged at info level as
            // JSON.
            logger.info("Call ESP param:{}",new Gson().toJson(requestModel));
            // invoke API
            if(sync){
                responseModel = Invoker.invokeRestSync(requestModel);
            }else {
                responseModel = Invoker.invokeRestFasync(requestModel);
            }
            logger.info("Call ESP result:{}",new Gson().toJson(responseModel));
        } catch (Exception e) {
            // Any exception raised during invocation or logging becomes a ServiceException with
            // code 500; response validation happens only after this block completes.
            logger.error("Call ESP Error", e);
            String error = String.format(messageUtils.getMessage(EXECUTION_FAIL), LocalDateTime.now(), serviceId, e.getMessage());
            throw new ServiceException(500, error);
        }
        Map<String, Object> resultMap = throwEspError(serviceId, responseModel);
        Map<String, Object> stdDataMap = (Map<String, Object>)resultMap.getOrDefault(BODY_STD_DATA, null);
        if (stdDataMap != null) {
            // Returns the std_data.parameter map, which is null when the response's std_data has
            // no parameter key.
            return (Map<String, Object>) stdDataMap.getOrDefault("parameter", null);
        }else {
            return Maps.newHashMap();
        }
    }

    /**
     * Checks run in this order: espCode present and starting with "0"; body has text; parsed body
     * has no "error" key; std_data present; std_data.execution present; srvCode equal to "000".
     * Every failure throws a BizException with code 599, except the srvCode check, which takes its
     * code from execution. On success, the parsed body map is returned.
     */
    private Map<String, Object> throwEspError(String serviceId, ResponseModel responseModel) {
        // API Status check
        if (!Objects.isNull(responseModel) && !Objects.isNull(responseModel.getEspCode())) {
            // Only the first character is checked, so "000" and "0xx" pass while "100" fails.
            if (!responseModel.getEspCode().startsWith("0")) {
                String error = String.format(messageUtils.getMessage(EXECUTION_FAIL), LocalDateTime.now(), serviceId, responseModel.getEspMessage());
                throw BizException.getDefaultBizException(599, error);
            }
        } else {
            // Reached when the response or its espCode is null; this template is formatted with
            // the service id only.
            String error = String.format(messageUtils.getMessage("exception.execution.api.fail6"), serviceId);
            throw BizException.getDefaultBizException(599, error);
        }

        // body check
        if (!org.springframework.util.StringUtils.hasText(responseModel.getBodyJsonString())) {
            // hasText rejects null, empty and whitespace-only bodies before any parsing is
            // attempted.
            String error = String.format(messageUtils.getMessage("exception.execution.api.fail2"), serviceId);
            throw BizException.getDefaultBizException(599, error);
        }
        // DataTypeAdapter is registered for the Map<String, Object> type that the body is parsed
        // into.
        Gson gson = new GsonBuilder().registerTypeAdapter(new TypeToken<Map<String, Object>>(){}.getType(), new DataTypeAdapter()).create();
        Map<String, Object> espResponse = gson.fromJson(responseModel.getBodyJsonString(), new TypeToken<Map<String, Object>>(){}.getType());

        // error check
        if (espResponse.containsKey("error")) {
            // Only the presence of the "error" key counts here, so even an "error": null entry
            // fails the call.
            String error = String.format(messageUtils.getMessage(EXECUTION_FAIL), LocalDateTime.now(), serviceId, espResponse.get("error"));
            throw BizException.getDefaultBizException(599, error);
        }

        // std_data check
        Map<String, Object> stdDataMap = (Map<String, Object>) espResponse.getOrDefault(BODY_STD_DATA, null);
        if (stdDataMap == null) {
            // The fail3 and fail4 messages embed the raw response body next to the service id.
            String error = String.format(messageUtils.getMessage("exception.execution.api.fail3"), serviceId, responseModel.getBodyJsonString());
            throw BizException.getDefaultBizException(599, error);
        }

        // execution check
        Map<String, Object> execution = (Map<String, Object>) stdDataMap.getOrDefault("execution", null);
        if (execution == null) {
            String error = String.format(messageUtils.getMessage("exception.execution.api.fail4"), serviceId, responseModel.getBodyJsonString());
            throw BizException.getDefaultBizException(599, error);
        }

        // response check
        if (!"000".equals(responseModel.getSrvCode())) {
            // srvCode must equal "000" exactly, unlike the prefix check on espCode. The exception
            // code comes from execution.code and falls back to 599 when that is missing or not
            // numeric: "-1" gives -1, while "E01" gives 599.
            String description = (String) execution.getOrDefault("description", "");
            String code = (String) execution.getOrDefault("code", "");
            throw BizException.getDefaultBizException(NumberUtils.toInt(code, 599), description);
        }
        return espResponse;
    }
}
