/*
 * Calls ESP APIs through InvokerProxy and unwraps their std_data replies. query merges extra
 * parameters into the action. queryCore builds token and locale headers with createHeaders, may
 * read a stored reply from the collection-esp-data Mongo collection for the names in CAN_MOCK, and
 * otherwise calls invokeEsp, returning std_data.parameter. execute and executeReturnAll send
 * merged action parameters either with invokeRestSync or with invokeRestFasync, and queryByApiName
 * first fills in service details from the theme map. invokeEsp rejects empty bodies, error keys, a
 * missing std_data or execution, and a non-zero code, throwing CallApiException for each, while
 * two further methods post to ESP metadata endpoints with RestTemplate.
 */
package com.drarenor.athena.atdm.esp;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.auth.service.TokenVerifyService;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.exception.CallApiException;
import com.drarenor.athena.appcore.util.DataUtils;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atdm.RemoteProperties;
import com.drarenor.athena.atdm.action.gateway.ThemeMapQueryService;
import com.drarenor.athena.atdm.activity.domain.TmAction;
import com.drarenor.athena.atdm.datasource.datasource.proxy.ESPService;
import com.drarenor.athena.atdm.datasource.domain.Action;
import com.drarenor.athena.atdm.datasource.domain.ActionServiceId;
import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import com.drarenor.athena.atdm.datasource.domain.SubmitExecuteContext;
import com.drarenor.athena.atdm.datasource.dto.PageInfo;
import com.drarenor.athena.atdm.esp.dto.EspApiDTO;
import com.drarenor.athena.esp.sdk.model.ResponseModel;
import com.drarenor.athena.smartdata.sdk.InvokerProxy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;

@Service("espService")
public class ESPServiceImpl implements ESPService {


  @Autowired
  RestTemplate restTemplate;

  @Autowired
  RemoteProperties envProperties;

  @Autowired
  private ThemeMapQueryService themeMapQueryService;

  @Autowired
  private TokenVerifyService tokenVerifyService;

  /**
   * Optional bean: when it is absent, queryCore skips the Mongo lookup and always calls ESP.
   */
  @Autowired(required = false)
  @Qualifier("tagMongoTemplate")
  private MongoTemplate tagMongoTemplate;

  /**
   * Service names that queryCore may answer from Mongo, and that execute answers with an empty map
   * without calling ESP at all.
   */
  private static final Set<String> CAN_MOCK = new HashSet<String>() {
    {
      add("base.process.invalid");
      add("base.process.valid");
      add("base.process.delete");
      add("base.process.save");
    }
  };

  /**
   * The caller's parameter entries are written into the action's own paras map, so the action
   * keeps them after the call and same-named keys are overwritten. A null from queryCore, for
   * example when std_data has no parameter key, becomes an empty map.
   */
  public HashMap<String, Object> query(ExecuteContext executeContext, Action action, Map<String, Object> parameter) {

    //合并参数
    if (parameter != null) {
      if (action.getParas() == null) {
        action.setParas(new HashMap<>());
      }
      Map paras = action.getParas();
      for (Map.Entry<String, Object> stringObjectEntry : parameter.entrySet()) {
        paras.put(stringObjectEntry.getKey(), stringObjectEntry.getValue());
      }
    }
    //做查询
    HashMap<String, Object> result = queryCore(executeContext, action);
    if (result == null) {
      result = new HashMap<>();
    }
    return result;
  }

  private HashMap<String, Object> queryCore(ExecuteContext executeContext, Action action) {
    ActionServiceId serviceId = action.getServiceId();
    // Token resolution happens here and can change serviceId's tenant before the call (see
    // createHeaders).
    Map<String, String> headers = createHeaders(serviceId, serviceId.getProxyToken(), executeContext.getAuthoredUser().getToken(), executeContext.getLocale());
    HashMap<String, Object> stdDataMap;
    if ("esp_doapi.input.invoice.query".equals(action.getActionId())) {
      headers.put("digi-appname", "bwcloudpi");
    }
    String body = JsonUtils.objectToString(action.initParas(action.getParas()));
    try {
      stdDataMap = null;
      // A stored reply is tried only when the Mongo template exists and the service name is in
      // CAN_MOCK.
      if (null != tagMongoTemplate && CAN_MOCK.contains(serviceId.getName())) {
        stdDataMap = getCollectionESPData(action);
      }
      // Covers both the null returned when no document matches and the empty map returned when the
      // document lacks data.std_data; both fall back to the real ESP call.
      if (MapUtils.isEmpty(stdDataMap)) {
        stdDataMap = this.invokeEsp(action.getBusinessUnit(), serviceId, headers, body, true);
      }
      // Null when the reply has no parameter key.
      HashMap parameterMap = (HashMap) stdDataMap.getOrDefault("parameter", null);
      return parameterMap;

    } catch (CallApiException be) {
      throw be;
    } catch (Exception e) {
      String error = String.format("查询数据异常:%s--%s", serviceId.getName(), e.getMessage());
      throw new BusinessException(error, e);
    }
  }

  /**
   * sync true uses invokeRestSync and takes its string directly; false uses invokeRestFasync and
   * reads the JSON body from its response model. Returns the std_data map only after every check
   * below passes.
   */
  private HashMap invokeEsp(Map businessUnit, ActionServiceId serviceId, Map<String, String> headers, String body, boolean sync) throws Exception {
    String result;
    if (sync) {
      result = InvokerProxy.invokeRestSync("Athena", "1.0", "AgileInteraction", serviceId.getHostAcct(), serviceId.getTenant_id(), serviceId.getProd(), serviceId.getUid(), serviceId.getName(), null, headers, body, businessUnit);
    } else {
      ResponseModel responseModel = InvokerProxy.invokeRestFasync("Athena", "1.0", "AgileInteraction", serviceId.getHostAcct(), serviceId.getTenant_id(), serviceId.getProd(), serviceId.getUid(), serviceId.getName(), null, headers, body, businessUnit);
      result = responseModel.getBodyJsonString();

    }
    int ok = 200;
    // A body with a top-level "error" or "errorMessage" key is treated as a failure.
    if (result == null || result.length() == 0) {
      ok = 500;
    }
    if (result != null && hasErrorKey(result)) {
      ok = 500;
    }
    if (200 != ok) {
      throw new CallApiException(String.format("调用api异常:%s--%s", serviceId.getName(), result));
    }
    // Parsed again here even though hasErrorKey already parsed it, because that result is not
    // kept.
    HashMap resultMap = JsonUtils.jsonToObject(result, HashMap.class);
    HashMap stdDataMap = (HashMap) resultMap.getOrDefault("std_data", null);
    if (stdDataMap == null) {
      throw new CallApiException(String.format("调用api异常，没有返回std_data:%s--%s", serviceId.getName(), result));
    }
    HashMap executionMap = (HashMap) stdDataMap.getOrDefault("execution", null);
    if (executionMap == null) {
      throw new CallApiException(String.format("调用api异常，没有返回execution:%s--%s", serviceId.getName(), result));
    }
    // A missing code defaults to "0" and counts as success; for example, code "-1" throws with the
    // code and the whole body in the message.
    String code = (String) executionMap.getOrDefault("code", "0");
    if (!"0".equals(code)) {
      throw new CallApiException(String.format("调用api异常:%s,错误码:%s,返回值%s，", serviceId.getName(), code, result));
    }
    return stdDataMap;
  }

  /**
   * Only top-level keys are checked. If the text is not valid JSON, any occurrence of the
   * substring "error" anywhere in it counts as a failure.
   */
  private static boolean hasErrorKey(String result) {
    try {
      Map map = (Map) JsonUtils.jsonToObject(result, HashMap.class);
      return map != null && (map.containsKey("error") || map.containsKey("errorMessage"));
    } catch (Exception e) {
      return result.contains("error");
    }
  }


  /**
   * Token priority: the explicit proxyToken, then the context's proxy token, then the context
   * user's token, then the token argument. If none is set, no token header is added. The locale
   * header is always put, even when null.
   */
  private Map createHeaders(ActionServiceId serviceId, String proxyToken, String token, String local) {
    Map<String, String> headers = new HashMap<>();
    if (proxyToken != null) {
      headers.put("token", proxyToken);
    } else if (AppAuthContextHolder.getContext().getProxyToken() != null) {
      // The context proxy token is resolved to a user, and serviceId's tenant is switched to that
      // user's tenant, which changes the tenant the later invoke sends.
      AuthoredUser proxyAuthoredUser = tokenVerifyService.getUserInfo(AppAuthContextHolder.getContext().getProxyToken());
      serviceId.setTenant_id(proxyAuthoredUser.getTenantId());
      headers.put("token", AppAuthContextHolder.getContext().getProxyToken());
    } else if (AppAuthContextHolder.getContext().getAuthoredUser() != null) {
      headers.put("token", AppAuthContextHolder.getContext().getAuthoredUser().getToken());
    } else if (token != null) {
      headers.put("token", token);
    }
    headers.put("locale", local);
    return headers;
  }


  public HashMap execute(SubmitExecuteContext executeContext, Action action) {
    ActionServiceId serviceId = action.getServiceId();
    // Headers are built before the CAN_MOCK check, so a context proxy token still triggers the
    // user lookup for names that return early.
    Map<String, String> headers = createHeaders(serviceId, serviceId.getProxyToken(), executeContext.getAuthoredUser().getToken(), executeContext.getLocale());
    if (CAN_MOCK.contains(serviceId.getName())) {
      return new HashMap<>();
    }
    String body = "";
    // With no paras the body stays an empty string; otherwise the list of maps is merged into one
    // map before initParas builds the body.
    if (action.getParas() != null && action.getParas().size() > 0) {
      Optional<Map<String, Object>> optionalStringObjectMap = DataUtils.mergeMap(action.getParas());
      body = JsonUtils.objectToString(action.initParas(optionalStringObjectMap.get()));
    }
    HashMap stdDataMap;
    try {
      // A null invokeType or "sync" calls synchronously; any other value takes the asynchronous
      // path.
      if (action.getInvokeType() != null && !"sync".equals(action.getInvokeType())) {
        stdDataMap = this.invokeEsp(action.getBusinessUnit(), serviceId, headers, body, false);
      } else {
        stdDataMap = this.invokeEsp(action.getBusinessUnit(), serviceId, headers, body, true);
      }
      HashMap parameterMap = (HashMap) stdDataMap.getOrDefault("parameter", null);
      return parameterMap;

    } catch (BusinessException be) {
      throw be;
    } catch (Exception e) {
      String error = String.format("执行数据异常:%s--%s", serviceId.getName(), e.getMessage());
      throw new BusinessException(error, e);
    }
  }

  /**
   * Posts api_name to the ESP metadata cache. A present execution with a code other than "000"
   * yields "sync"; otherwise, including when execution is null, the API's data.type is returned.
   */
  @Override
  public String getApiMetadataInvokeType(String apiName) {
    HttpHeaders headerMap = new HttpHeaders();
    headerMap.add("Content-Type", "application/json;charset=UTF-8");
    Map<String, Object> paraMap = new HashMap<>();
    paraMap.put("api_name", apiName);
    String uri = envProperties.getEspUri() + "/ESP/MetadataCache/ApiMetadata/Get";
    HttpEntity httpEntity = new HttpEntity(paraMap, headerMap);

    ResponseEntity<EspApiDTO> responseEntity = restTemplate.postForEntity(uri, httpEntity, EspApiDTO.class);
    if (responseEntity.getBody().getExecution() != null && !"000".equals(responseEntity.getBody().getExecution().getCode())) {
      return "sync";
    }
    EspApiDTO resultDTO = responseEntity.getBody();
    return resultDTO.getData().getType();
  }

  /**
   * Builds a TmAction named after the API, with id "esp_" plus the API name, and lets the theme
   * map service add its product name and URL for the tenant before the ESP call.
   */
  public HashMap<String, Object> queryByApiName(ExecuteContext executeContext, String apiName, Map parameter) {
    TmAction tmAction = new TmAction();
    tmAction.setServiceName(apiName);
    tmAction.setType("ESP");
    tmAction.setActionId("esp_" + apiName);
    themeMapQueryService.appendActionInfo(executeContext.getTenantId(), tmAction);
    HashMap<String, Object> stdDataMap;

    ActionServiceId actionServiceId = new ActionServiceId();
    actionServiceId.setProd(tmAction.getProductName());
    actionServiceId.setTenant_id(executeContext.getTenantId());
    // The host account depends on the product: "dcms" for E10, "DS" for WFGP, and unset otherwise.
    if ("E10".equals(tmAction.getProductName())) {
      actionServiceId.setHostAcct("dcms");
    } else if ("WFGP".equals(tmAction.getProductName())) {
      actionServiceId.setHostAcct("DS");
    }
    // A non-empty URL without "CROSS" switches the product to SPT. For example, a URL containing
    // "/CROSS/" keeps the theme map product.
    if (!StringUtils.isEmpty(tmAction.getUrl()) && !tmAction.getUrl().contains("CROSS")) {
      actionServiceId.setProd("SPT");
    }
    // Setting the current user's token as proxy token makes createHeaders pick it first.
    if (AppAuthContextHolder.getContext().getAuthoredUser() != null) {
      actionServiceId.setProxyToken(AppAuthContextHolder.getContext().getAuthoredUser().getToken());
    }


    actionServiceId.setServiceUri(tmAction.getUrl());
    actionServiceId.setName(tmAction.getServiceName());
    Map<String, String> headers = createHeaders(actionServiceId, actionServiceId.getProxyToken(), executeContext.getAuthoredUser().getToken(), executeContext.getLocale());
    // The request body has the shape {"std_data":{"parameter":{...}}}.
    Map<String, Object> bodyMap = new HashMap<>();
    Map<String, Object> std_data = new HashMap<>();
    // A non-null parameter map is modified in place, so the caller's map receives enterprise_no
    // and site_no.
    if (parameter == null) parameter = new HashMap<>();
    bodyMap.put("std_data", std_data);
    std_data.put("parameter", parameter);
    //首先处理公司信息
    if (!parameter.containsKey("enterprise_no") && executeContext.getBusinessUnit() != null) {
      if (executeContext.getBusinessUnit().containsKey("eoc_company_id")) {
        parameter.put("enterprise_no", executeContext.getBusinessUnit().get("eoc_company_id"));
      } else {
        parameter.put("enterprise_no", "enterprise_no");
      }
      if (executeContext.getBusinessUnit().containsKey("eoc_site_id")) {
        parameter.put("site_no", executeContext.getBusinessUnit().get("eoc_site_id"));
      } else {
        parameter.put("site_no", "site_no");
      }
    }
    String body = JsonUtils.objectToString(bodyMap);
    try {
      // Uses the context's business unit, not an action's.
      stdDataMap = this.invokeEsp(executeContext.getBusinessUnit(), actionServiceId, headers, body, true);
      HashMap parameterMap = (HashMap) stdDataMap.getOrDefault("parameter", null);
      return parameterMap;

    } catch (CallApiException be) {
      throw be;
    } catch (Exception e) {
      String error = String.format("查询数据异常:%s--%s", apiName, e.getMessage());
      throw new BusinessException(error, e);
    }
  }

  /**
   * Matches documents whose actionId equals the action's id and uses the first one. Returns null
   * when none match, and an empty map when that document has no data or data.std_data.
   */
  private HashMap<String, Object> getCollectionESPData(Action action) {
    Query query = new Query(Criteria.where("actionId").in(action.getActionId()));
    List<Map> dataList = tagMongoTemplate.find(query, Map.class, "collection-esp-data");
    if (CollectionUtils.isNotEmpty(dataList)) {
      Map<String, Object> data = dataList.get(0);
      return (HashMap) Optional.ofNullable(data).map(tmpData -> tmpData.get("data")).map(tmpData -> ((Map) tmpData).get("std_data")).orElse(new HashMap<>());
    }
    return null;
  }
  @Override
  public HashMap<String, Object> queryByApiName(ExecuteContext executeContext, String apiName, Map<String, Object> parameter, PageInfo pageInfo, List<Map> extParas, List<Map> search) {
    // Copies the parameter map so the paging keys never reach the caller's map.
    Map<String, Object> allParameter = parameter == null ? new HashMap<>() : new HashMap<>(parameter);
    // ESP分页: use_has_next + page_no/page_size
    if (pageInfo != null && pageInfo.getPageSize() != null) {
      allParameter.put("use_has_next", true);
      // For example, pageNo null and pageSize 20 send use_has_next true, page_no 1 and page_size
      // 20. Nothing is added when pageInfo or its page size is null.
      allParameter.put("page_no", pageInfo.getPageNo() == null ? 1 : pageInfo.getPageNo());
      allParameter.put("page_size", pageInfo.getPageSize());
    }
    return queryByApiName(executeContext, apiName, allParameter);
  }

  /**
   * Builds the body like execute but has no CAN_MOCK shortcut, and returns the full std_data map
   * including execution rather than only parameter.
   */
  @Override
  public HashMap<String, Object> executeReturnAll(SubmitExecuteContext executeContext, Action action) {
    ActionServiceId serviceId = action.getServiceId();
    Map<String, String> headers = createHeaders(serviceId, serviceId.getProxyToken(), executeContext.getAuthoredUser().getToken(), executeContext.getLocale());
    String body = "";
    if (action.getParas() != null && action.getParas().size() > 0) {
      Optional<Map<String, Object>> optionalStringObjectMap = DataUtils.mergeMap(action.getParas());
      body = JsonUtils.objectToString(action.initParas(optionalStringObjectMap.get()));
    }
    try {
      return this.invokeEsp(action.getBusinessUnit(), serviceId, headers, body, action.getInvokeType() == null || "sync".equals(action.getInvokeType()));
    } catch (BusinessException be) {
      throw be;
    } catch (Exception e) {
      throw new BusinessException(String.format("执行数据异常:%s--%s", serviceId.getName(), e.getMessage()), e);
    }
  }

  /**
   * Posts api_name, api_version and, when a user is in the auth context, that user's tenant_id to
   * the ESP tenant product list endpoint, and returns the raw response body string.
   */
  @Override
  public String getTenantProductList(String apiName, String version) {
    HttpHeaders headerMap = new HttpHeaders();
    headerMap.add("Content-Type", "application/json;charset=UTF-8");
    Map<String, Object> paraMap = new HashMap<>();
    paraMap.put("api_name", apiName);
    paraMap.put("api_version", version);
    AuthoredUser user = AppAuthContextHolder.getContext().getAuthoredUser();
    if (user != null) {
      paraMap.put("tenant_id", user.getTenantId());
    }
    String uri = envProperties.getEspUri() + "/ESP/MetadataCache/TenantProductList/Get";
    return restTemplate.postForEntity(uri, new HttpEntity<>(paraMap, headerMap), String.class).getBody();
  }
}
