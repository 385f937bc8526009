/*
 * Converts company, site and region identifiers in JSON messages and id maps between their eoc_*
 * and om_* forms, using a per-tenant, per-product mapping fetched over HTTP from the MDC service.
 * transformRequest is the main request-side path: it swaps in a parent service name, fills the
 * product and app version from an execution-info lookup, resolves the employee account, then
 * fetches the mapping and stores it on the MessageModel. With that mapping it fills datakey and OM
 * maps, rewrites the body and builds dispatch info. transformResponse reuses the stored mapping
 * for the response body and fetches it only when none was stored. The recursive transform
 * overloads walk every nested object and array, and searchSubEocJsonObject finds the mapping entry
 * whose fields equal all given conditions.
 */
package com.drarenor.athena.esp.sdk.util;

import com.drarenor.athena.esp.sdk.constants.AppConstant;
import com.drarenor.athena.esp.sdk.constants.URLConstant;
import com.drarenor.athena.esp.sdk.enums.EocTypeEnum;
import com.drarenor.athena.esp.sdk.exception.JsonFormatException;
import com.drarenor.athena.esp.sdk.exception.ProductUIDNotFoundException;
import com.drarenor.athena.esp.sdk.exception.TenantInfoNotFoundException;
import com.drarenor.athena.esp.sdk.model.EocDispatchInfoModel;
import com.drarenor.athena.esp.sdk.model.MessageModel;
import com.drarenor.athena.esp.sdk.model.RequestModel;
import com.drarenor.athena.esp.sdk.model.ResponseModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * Holds static helpers only; apart from the constants, the logger is the one static field, so
 * concurrent callers share no mutable state here.
 */
public class EocOmTransformUtil {
  private static Log log = LogFactory.getLog(EocOmTransformUtil.class);

  /**
   * The request body is tenant_id, prod_name and optional id and uid. The reply is the mapping
   * whose level arrays searchSubEocJsonObject walks, and whose uid, prod_type and enterprise entry
   * transformRequest and setDispatchInfo read.
   */
  private static final String PATH_DAP_MDC_TENANT_PRODUCT_OPERATION_LIST_GET = "/restful/standard/mdc/TenantProductOperationList/Get";
  /**
   * Used only by getDispatchInfo; the reply's data.dispatch array holds entries whose
   * operation_manager object may carry eoc_company_id.
   */
  private static final String PATH_MDC_TENANT_PRODUCT_API_DISPATCH_INFO_GET= "/restful/standard/mdc/TenantProductApiDispatchInfo/Get";
  /**
   * transformAcct posts a userId body here; a reply whose code is "200" carries the employee id in
   * data.
   */
  private static final String PATH_EOC_EMP_ID = "/api/eoc/v2/emp/id";
  /**
   * getActionExecutionInfo queries this path with actionId set to "esp_" plus the API name; its
   * response object supplies productName, productUid, appCode and appVersion.
   */
  private static final String PATH_TM_QUERY_EXECUTION_INFO_GET = "/restful/service/knowledgegraph/action/queryExecutionInfo";
  
  /**
   * checkTransform uses this pattern with find(). It looks for a quoted key such as
   * "eoc_company_id" or "ex_om_site_id", a colon, and a quoted value. For example
   * {"om_site_id":"S1"} passes, while {"eoc_company_id":12} or {"eoc_company_id":null} does not,
   * so such messages are returned untouched with no mapping lookup.
   */
  private static final String REGULAR = "[\"'](ex_){0,1}(eoc|om)_(company|site|region)_id[\"']\\s*:\\s*[\"'].+[\"']";
  /**
   * This pattern is applied with String.matches, so the whole key must fit and some prefix ending
   * in an underscore must come before eoc or om. "ex_eoc_company_id" matches; plain
   * "eoc_company_id" does not and is converted by the per-type transform calls instead. Site keys
   * are absent because they are only converted together with their company key.
   */
  private static final String EOC_TAG_REGEX = ".*_(eoc|om)_(company|region)_id";

  /**
   * Field of a mapping entry that names the datakey under which that entry's OM id is stored.
   */
  private static final String DATAKEY = "datakey";
  /**
   * Top-level field of the mapping reply, used as the product uid when the request has none.
   */
  private static final String UID = "uid";
  /**
   * Read both from messages or maps and from mapping region entries, so a region match can be
   * narrowed to one region type.
   */
  private static final String REGION_TYPE = "region_type";
  /**
   * Message field whose value becomes the region_type condition when converting the EX_REGION
   * type.
   */
  private static final String EX_REGION_TYPE = "ex_region_type";

  /**
   * Service chain header; it is copied onto the outgoing mapping, dispatch, execution-info and
   * employee-id calls whenever the incoming request or caller supplies it.
   */
  private static final String KEY_HEADER_CHAIN_INFO = "digi-dap-service-chain-info";
  /**
   * Forwarded under the same rule as the chain header.
   */
  private static final String KEY_HEADER_SECURITY_TOKEN = "security-token";
  /**
   * Every outgoing call sets this header to the tenant id.
   */
  private static final String KEY_HEADER_ROUTER_KEY = "routerKey";
  /**
   * The configured AppConstant value wins; only transformAcct falls back to the incoming request's
   * header when the configured token is blank.
   */
  private static final String KEY_HEADER_APP_TOKEN = "digi-middleware-auth-app";
  /**
   * Sent only when AppConstant.APP_SECRET is non-blank, and never taken from the request.
   */
  private static final String KEY_HEADER_APP_SECRET = "digi-middleware-auth-app-secret";
  /**
   * Used only on the employee-id call, and filled from the request's token header.
   */
  private static final String KEY_HEADER_USER_TOKEN = "digi-middleware-auth-user";
  /**
   * Preferred user token header; when it is blank, setExecutionProduct and setAppVersionInfo fall
   * back to KEY_HEADER_DIGI_TOKEN.
   */
  private static final String KEY_HEADER_TOKEN = "token";
  private static final String KEY_HEADER_DIGI_TOKEN = "digi-token";

  /**
   * 
   * @desc
   *  1.讀取 digi-compressed 資訊和 source_prod
   *  2.取出該 message, 解析 compressed_data, 解壓縮, 同時更新 "std_data".parameter
   *  3.更新 om 轉到 eoc
   */
  public static String uncompressAndTransform(String message, String tenantId, Map<String, ?> headers) throws Exception {
    // First the compression header is read. Then std_data.parameter.compressed_data is
    // decompressed into a JSON value that replaces parameter. Finally, if the header names a
    // source product, the ids are converted through transform.
    JsonParser tJsonParser = new JsonParser();
    JsonObject tCompressHeaderJsonObject = null;
    String tProd = null;
    try {
        //check request header 裡是否有內建壓縮資訊
        tCompressHeaderJsonObject = headers.get("digi-compressed") != null ? tJsonParser.parse(headers.get("digi-compressed").toString()).getAsJsonObject() : null;
        // A header value that is not valid JSON raises JsonSyntaxException, which the catch below
        // swallows. Both values then stay null, so the message is returned as given.
        tProd = tCompressHeaderJsonObject != null && tCompressHeaderJsonObject.get("source_prod") != null ? tCompressHeaderJsonObject.get("source_prod").getAsString() : null;
    } catch (JsonSyntaxException e) {
        // Ignore Exception
    }

    //對於此Request沒有壓縮資訊則return
    if (tCompressHeaderJsonObject == null) {
        // Without the header, nothing else is attempted, not even decompression.
        log.warn("[Thread.id " + Thread.currentThread().getId() + "]Cannot uncompress: compressed info not found.");
        return message;
    }

    //解壓縮
    String msg;
    // From here the message must be a JSON object with std_data.parameter.compressed_data as a
    // string; a missing level raises a NullPointerException that reaches the caller.
    JsonObject tMessageJsonObject = tJsonParser.parse(message).getAsJsonObject();
    msg = CompressUtil.uncompress(tMessageJsonObject.get("std_data").getAsJsonObject().get("parameter").getAsJsonObject().get("compressed_data").getAsString());
    // The whole parameter object is replaced, so fields it held besides compressed_data are not
    // kept.
    tMessageJsonObject.get("std_data").getAsJsonObject().add("parameter", tJsonParser.parse(msg));

    //轉換
    if (tProd == null) {
        log.warn("[Thread.id " + Thread.currentThread().getId() + "]Cannot transform om to eoc: source product info not found.");
        // The result here is decompressed but not converted.
        return tMessageJsonObject.toString();
    } else {
        // The product comes from the header's source_prod, and the uid is left null.
        return transform(tMessageJsonObject.toString(), tenantId, tProd);
    }
  }

  /**
   * Same as the four-argument form with no product uid.
   */
  public static String transform(String message, String tenantId, String product) throws Exception {
    return transform(message, tenantId, product, null);
  }

  public static String transform(String message, String tenantId, String product, String uid) throws Exception {
    // The regex pre-check runs before the mapping request, so messages without a quoted id cost no
    // HTTP call.
    if (checkTransform(message)) {
      // No chain or security-token header is forwarded on this path.
      JsonObject tMappingJsonObject = getMappingJsonObject(tenantId, product, null, uid, null, null);
      // A mapping that lacks the company or region level array makes hasTransformInfo throw
      // instead of returning false.
      if (hasTransformInfo(tMappingJsonObject)) {
        // No RequestModel is passed, so company ids found in the message are not recorded as
        // dispatch companies.
        return transform(message, tMappingJsonObject, null);
      }
    }
    // Every skip reason returns the input string unchanged.
    return message;
  }

  public static String transformByServiceName(String message, String tenantId, String serviceName, String userToken) throws Exception {
    // The product is resolved from the execution-info service by API name, then conversion
    // proceeds as in transform; unlike setExecutionProduct, the reply's status is not checked.
    JsonObject tActionExecutionInfoJsonObject = getActionExecutionInfo(tenantId, serviceName, userToken, null, null);
    // A reply without a response object or productName throws here, before the blank check below.
    String tProd = tActionExecutionInfoJsonObject.get("response").getAsJsonObject().get("productName").getAsString();
    if (StringUtil.isEmptyOrSpace(tProd)) {
      throw new TenantInfoNotFoundException(String.format("Service product is empty or space. KnowledgeMap host:[%s], tenantId:[%s], api:[%s]", URLConstant.TM_BASE_URL, tenantId, serviceName));
    }
    return transform(message, tenantId, tProd);
  }
  
  /**
   * The order matters. The service name is replaced first. The product must be known before
   * transformAcct switches on it and before the mapping is fetched. setDispatchInfo needs the
   * mapping stored on the MessageModel.
   */
  public static void transformRequest(MessageModel messageModel) throws Exception {
	  
	RequestModel requestModel = messageModel.getRequestModel();
    // Runs before the DAP check, so the parent name applies on both paths.
    transformServiceName(requestModel);

    if(DAPSelectInvokeType.canDapInvoke(messageModel)){
      // Returning here leaves no mapping on the MessageModel; transformResponse then fetches one
      // itself if the response carries ids.
      return;
    }
	  
    // Both headers are passed to the mapping lookup so it joins the caller's service chain.
    String dapChain = requestModel.getHeader(KEY_HEADER_CHAIN_INFO);
    String securityToken = requestModel.getHeader(KEY_HEADER_SECURITY_TOKEN);

    // A product from the request header skips the execution-info call here, though
    // setAppVersionInfo may still make it.
    if(requestModel.getServiceProd() == null ) {
        log.info("[Thread.id " + Thread.currentThread().getId() + "]request service product is null!");
        // 1.Request 的 header 有沒有 "service-prod" 屬性
        // 2. get Execution Product info (request: tenant_id、service_name、user_token、header; response: product_name)
        setExecutionProduct(messageModel);
    }

    //取得應用程序版本信息
    setAppVersionInfo(messageModel);

    // 1.Request 是否為使用者帳號,查詢EocId
    transformAcct(requestModel);
    // 1.準備 Token、Tenant、Prod 參數集合
    // 2.發 http request 去搜尋 eoc 資訊
    // 3.return mappingJsonObject(Json)
    JsonObject mappingJsonObject = getMappingJsonObject(requestModel.getTenantId(), requestModel.getServiceProd(), null, requestModel.getServiceProdUid(), dapChain, securityToken);
    // Stored so transformResponse and setDispatchInfo use this mapping without querying again.
    messageModel.setEocMappingJsonObject(mappingJsonObject);
    // Request 的 header 確認是否有 "service-prod-uid" 屬性,沒有則根據 mappingJsonObject.get("uid") 取出放入 requestModel
    if(requestModel.getServiceProdUid() == null) {
    	// A uid from the request header or from the execution-info reply wins. The mapping's uid
    	// is only a fallback, and if it is also absent, ProductUIDNotFoundException stops the
    	// request.
    	if(mappingJsonObject.get(UID) == null)
    		throw new ProductUIDNotFoundException(String.format("Product UID not found. MDC host:[%s], tenantId:[%s], product:[%s]", URLConstant.MDC_BASE_URL, requestModel.getTenantId(), requestModel.getServiceProd()));
    	requestModel.setServiceProdUid(mappingJsonObject.get(UID).getAsString());
    }
    // 取出Eoc id 對應 datakey 放入 requestModel
    if(mappingJsonObject.get(EocTypeEnum.ENTERPRISE.getLevelTag()) != null) {
    	// The enterprise entry is a single object, not an array. Its datakey maps to its OM tag
    	// value, which must then be present.
    	JsonObject tEntObject = mappingJsonObject.get(EocTypeEnum.ENTERPRISE.getLevelTag()).getAsJsonObject();
    	if(tEntObject.has(DATAKEY))
    		requestModel.addDatakey(tEntObject.get(DATAKEY).getAsString(), tEntObject.get(EocTypeEnum.ENTERPRISE.getOmTag()).getAsString());
    }
    // Datakey, OM map and body conversion happen only when the company or region array has
    // entries; dispatch info and idempotency below run either way.
    if (hasTransformInfo(mappingJsonObject)) {
        //Eoc Id 轉換到 Datakey，含有公司ID才轉，沒有就不理
        Map<String, String> tEocMap = messageModel.getRequestModel().getEocMap();
        // The maps are touched only when the request already carries EOC ids.
        if (tEocMap != null && !tEocMap.isEmpty()) {
          // Created lazily so transformDatakey always has a map to write into.
          if (requestModel.getDatakeyMap() == null) {
              requestModel.setDatakeyMap(new HashMap<>());
          }
          // Adds datakey entries for the matched company, then its matched site, then the matched
          // region.
          transformDatakey(requestModel.getDatakeyMap(), tEocMap, mappingJsonObject);
          //Eoc Id 轉換到 OmId，含有公司ID才轉，沒有就不理
          if (requestModel.getOmMap() == null) {
              requestModel.setOmMap(new HashMap<>());
          }
          // Fills OM ids for the same EOC ids; a source map holding OM tags instead would be
          // converted the other way.
          transformEocOmMap(requestModel.getOmMap(), tEocMap, mappingJsonObject);
        }
        //轉換Request Body
        String tBody = messageModel.getRequestModel().getBodyJsonString();
        if (checkTransform(tBody)) {
            // The RequestModel is passed on. Every object in the body, nested ones included, that
            // has a non-blank company EOC tag records that id as a dispatch company, and
            // setDispatchInfo prefers those ids over the MDC list.
            requestModel.setBodyJsonString(transform(tBody, mappingJsonObject, requestModel));
        }
    }
    //設定 EOC 派發資訊
    setDispatchInfo(messageModel);

    //取出此API是否為冪等
    requestModel.setIdempotency(MDCUtil.getApiIdempotency(requestModel.getServiceName(), requestModel.getTenantId()));
  }

  /**
   *  檢查servicename 關聯
   *  若api有對應的父api, 改用父api名稱, 並將原名稱記入 datakey 的 sub_api_name
   **/
  private static void transformServiceName(RequestModel requestModel){
    // The original name is kept so it can be stored as sub_api_name after the swap.
    String serviceName = requestModel.getServiceName();
    String parentServiceName = MDCUtil.getParentServiceName(requestModel.getServiceName(), requestModel.getTenantId());
    // A null or empty parent means the service keeps its own name and nothing is added.
    if(!StringUtil.isEmpty(parentServiceName)){
      log.info("[Thread.id " + Thread.currentThread().getId() + "] service name " + requestModel.getServiceName() + " change " + parentServiceName);
      requestModel.setServiceName(parentServiceName);
      // When the request has no datakey map, a new one is created and set back; an earlier
      // sub_api_name value is overwritten.
      Map<String,String> dateKeyMap = requestModel.getDatakeyMap();
      if(null == dateKeyMap){
        dateKeyMap = new HashMap<>();
      }
      dateKeyMap.put("sub_api_name", serviceName);
      requestModel.setDatakeyMap(dateKeyMap);
    }
  }

  /**
   * Converts the response body with the mapping saved by transformRequest, and fetches the mapping
   * only when none was stored.
   */
  public static void transformResponse(MessageModel messageModel) throws Exception {
    ResponseModel resposeModel = messageModel.getResponseModel();
    String tBody = resposeModel.getBodyJsonString();
    // Bodies without a quoted id skip both the lookup and the rewrite.
    if (checkTransform(tBody)) {
      String tenantId = messageModel.getRequestModel().getTenantId();
      String product = messageModel.getRequestModel().getServiceProd();
      String uid = messageModel.getRequestModel().getServiceProdUid();
      // The mapping is null when transformRequest returned at the DAP check or was not called; the
      // fetched mapping is stored on the MessageModel.
      if(messageModel.getEocMappingJsonObject() == null) {
          //還沒轉換過,重查 mapping
          //若有 header 的服務鏈資訊則需在此 request 一併帶入
          String dapChain = messageModel.getRequestModel().getHeader(KEY_HEADER_CHAIN_INFO);
          String securityToken = messageModel.getRequestModel().getHeader(KEY_HEADER_SECURITY_TOKEN);
          messageModel.setEocMappingJsonObject(getMappingJsonObject(tenantId, product, null, uid, dapChain, securityToken));
      }
      if (hasTransformInfo(messageModel.getEocMappingJsonObject())) {
        // No RequestModel is passed, so response company ids are not added to the dispatch list.
        resposeModel.setBodyJsonString(transform(tBody, messageModel.getEocMappingJsonObject(), null));
      }
    }
  }
 
  /**
   * Sets the employee account for the host account. The system account gets fixed values per
   * product; any other account goes through the EOC employee-id lookup. A null or blank host
   * account leaves the employee account unset.
   */
  private static void transformAcct(RequestModel requestModel) throws Exception {
      String tUserId = requestModel.getHostAcct();
      if (tUserId != null && !tUserId.trim().equals("")) {
          // 判斷是否系統帳號,是則依產品設定預設員工帳號
          if(tUserId.trim().equals("athena")) {
              // The product must be non-null here. In transformRequest it comes from the header or
              // from setExecutionProduct, which throws when it finds none; a null value would make
              // the switch throw NullPointerException.
              String serviceProd = requestModel.getServiceProd();
              switch (serviceProd) {
                  case "E10":
                      requestModel.setHostEmpAcct("dcms");
                      break;
                  case "WFGP":
                      requestModel.setHostEmpAcct("DS");
                      break;
                  // Two product codes share one account by falling through to the next case.
                  case "T100":
                  case "TIPTOP":
                      requestModel.setHostEmpAcct("tiptop");
                      break;
                  // Any other product uses the host account itself as the employee account.
                  default:
                      requestModel.setHostEmpAcct(tUserId);
              }
              // The system account never reaches the EOC call.
              return;
          }
          // 1.準備 URL、Header、Body ,並透過 HttpPost 組 requrest
          String tURL = URLConstant.EOC_BASE_URL + PATH_EOC_EMP_ID;
          HttpPost tHttpPost = new HttpPost(tURL);
          JsonObject tJsonObject = new JsonObject();
          // The user id is sent trimmed.
          tJsonObject.addProperty("userId", tUserId.trim());
          StringEntity tStringEntity = new StringEntity(tJsonObject.toString(), ContentType.APPLICATION_JSON);
          tHttpPost.setEntity(tStringEntity);
          // The user's own token header is sent as the user auth header.
          tHttpPost.addHeader(KEY_HEADER_USER_TOKEN, requestModel.getHeader(KEY_HEADER_TOKEN));
          tHttpPost.addHeader(KEY_HEADER_ROUTER_KEY, requestModel.getTenantId());
          if (requestModel.getHeader(KEY_HEADER_CHAIN_INFO) != null) {
              tHttpPost.addHeader(KEY_HEADER_CHAIN_INFO, requestModel.getHeader(KEY_HEADER_CHAIN_INFO));
          }
          if (requestModel.getHeader(KEY_HEADER_SECURITY_TOKEN) != null) {
              tHttpPost.addHeader(KEY_HEADER_SECURITY_TOKEN, requestModel.getHeader(KEY_HEADER_SECURITY_TOKEN));
          }

          // The configured app token takes precedence; the request's header is used only when the
          // configured one is blank.
          if (!StringUtil.isEmptyOrSpace(AppConstant.APP_TOKEN)) {
              tHttpPost.addHeader(KEY_HEADER_APP_TOKEN, AppConstant.APP_TOKEN);
          } else if (requestModel.getHeader(KEY_HEADER_APP_TOKEN) != null) {
              tHttpPost.addHeader(KEY_HEADER_APP_TOKEN, requestModel.getHeader(KEY_HEADER_APP_TOKEN));
          }

          if (!StringUtil.isEmptyOrSpace(AppConstant.APP_SECRET)) {
              tHttpPost.addHeader(KEY_HEADER_APP_SECRET, AppConstant.APP_SECRET);
          }

          // 發 http request, 查詢指定 user id 對應的 empId
          HttpResponse tHttpResponse = HttpInvokeUtil.executeHttp(tHttpPost);
          JsonObject tReturnJsonObject = JsonUtil.parseHttpResponseBody(tHttpResponse, tURL);
          // Success means a code field whose string form is exactly "200", and a missing code
          // counts as failure. For example, {"code":200,"data":"E01"} passes because getAsString
          // turns the number 200 into "200".
          if (tReturnJsonObject.get("code") == null || !tReturnJsonObject.get("code").getAsString().equals("200")) {
              String tCode = null, tErrorMessage = null;
              if (tReturnJsonObject.get("code") != null) {
                  tCode = tReturnJsonObject.get("code").getAsString();
              }
              if (tReturnJsonObject.get("errorMessage") != null) {
                  tErrorMessage = tReturnJsonObject.get("errorMessage").getAsString();
              }
              // The exception text carries the host, user id, token header, code and error message
              // for diagnosis.
              throw new Exception(String.format("EmpId not found. EOC host:[%s], user id:[%s], user token:[%s], response code:[%s], error message:[%s]", URLConstant.EOC_BASE_URL, tUserId, requestModel.getHeader(KEY_HEADER_TOKEN), tCode, tErrorMessage));
          }
          // data must be a primitive holding the employee id.
          requestModel.setHostEmpAcct(tReturnJsonObject.get("data").getAsString());
      }
  }

  //將 eocId 對應 datakey 添加到 requestModel 的 datakeyMap裡
  private static void transformDatakey(Map<String, String> datakeys, Map<String, String> eocmap, JsonObject mappingJsonObject) {
    //EOC會傳入兩組datakey,公司datakey，傳進來分別處理
    //取出 公司及地區
    transformDatakey(datakeys, eocmap, mappingJsonObject, EocTypeEnum.COMPANY);
    // The region runs after the company and writes into the same datakey map, so if the same
    // datakey name were used, the region's value would replace the company's.
    transformDatakey(datakeys, eocmap, mappingJsonObject, EocTypeEnum.REGION);
  }

  //將 eocId 對應 datakey 添加到 requestModel 的 datakeyMap裡
  private static void transformDatakey(Map<String, String> datakeys, Map<String, String> eocmap, JsonObject mappingJsonObject, EocTypeEnum eocType) {
      //判斷是否含此類型,取出尋找的 json 集合
      if (eocmap.get(eocType.getEocTag()) != null) {
          // The condition always holds the EOC id, and searchSubEocJsonObject requires every
          // condition key to match.
          Map<String, String> tConditionMap = new HashMap<String, String>();
          tConditionMap.put(eocType.getEocTag(), eocmap.get(eocType.getEocTag()));
          // The region type narrows the region match when the request supplies one.
          if (eocType.equals(EocTypeEnum.REGION) && eocmap.get(REGION_TYPE) != null) {
              tConditionMap.put(REGION_TYPE, eocmap.get(REGION_TYPE));
          }
          // 透過條件從上述的 jsonarray 找出衝應的子json 資料
          JsonObject tSubObj = searchSubEocJsonObject(mappingJsonObject, eocType, tConditionMap);
          // 含 datakey 才加入 requestModel.datakeyMap
          if (tSubObj != null && tSubObj.has(DATAKEY)) {
              // The entry's datakey name maps to its OM id; an entry with datakey "dk" and OM id
              // "C01" adds dk→C01, replacing any earlier value for dk.
              datakeys.put(tSubObj.get(DATAKEY).getAsString(), tSubObj.get(eocType.getOmTag()).getAsString());
              //如果是公司則再查找其下廠，如果是地區則不重新
              if (eocType.equals(EocTypeEnum.COMPANY)) {
                  // Sites are searched inside the matched company entry, not the whole mapping,
                  // using the same EOC map.
                  transformDatakey(datakeys, eocmap, tSubObj, EocTypeEnum.SITE);
              }
          }
      }
  }

  /**
   * Fetches the mapping by tenant and product alone, without uid, chain or security headers.
   */
  public static Map<String, String> transformEocOmMap(Map<String, String> targetMap, Map<String, String> sourceMap, String tenantId, String product) throws Exception {
    return transformEocOmMap(targetMap, sourceMap, tenantId, product, null, null);
  }

  public static Map<String, String> transformEocOmMap(Map<String, String> targetMap, Map<String, String> sourceMap, String tenantId, String product, String dapChain, String securityToken) throws Exception {
    // An empty source map skips the HTTP call and returns the target map as given.
    if (!sourceMap.isEmpty()) {
      JsonObject tMappingJsonObject = getMappingJsonObject(tenantId, product, null, null, dapChain, securityToken);
      transformEocOmMap(targetMap, sourceMap, tMappingJsonObject);
    }
    // Returns the same map instance that was passed in, filled in place.
    return targetMap;
  }

  private static void transformEocOmMap(Map<String, String> targetMap, Map<String, String> sourceMap, JsonObject mappingJsonObject) {
    //EOC會傳入兩組datakey,根據這兩組datakey轉換為OM的公司及廠別Key
    //判斷取出公司及地區
    transformEocOmMap(targetMap, sourceMap, mappingJsonObject, EocTypeEnum.COMPANY);
    // The company, with its site, comes first and then the region, all written into one target
    // map.
    transformEocOmMap(targetMap, sourceMap, mappingJsonObject, EocTypeEnum.REGION);
  }

  /**
   * Parses, converts in place and serialises; the input must be a JSON object.
   */
  private static String transform(String message, JsonObject mappingJsonObject, RequestModel requestModel) {
    JsonParser tJsonParser = new JsonParser();
    JsonObject tMessageJsonObject = tJsonParser.parse(message).getAsJsonObject();
    transform(tMessageJsonObject, mappingJsonObject, requestModel);
    return tMessageJsonObject.toString();
  }

  /**
   * First the plain top-level company, site and region keys of this object are converted. Then
   * every child is walked: arrays of objects and single objects recurse with the same mapping and
   * RequestModel, and prefixed keys matching EOC_TAG_REGEX are converted into tMap.
   */
  private static void transform(JsonObject messageJsonObject, JsonObject mappingJsonObject, RequestModel requestModel) {
    //取出公司、廠別、地區
    transform(messageJsonObject, mappingJsonObject, EocTypeEnum.COMPANY, requestModel);
    // 若為 地區的key象不為空,接以轉換
    transform(messageJsonObject, mappingJsonObject, EocTypeEnum.REGION, null);
    // 1.取出 result 每一筆 key 字串
    Map<String, String> tMap = new LinkedHashMap<String, String>();
    // Results go to tMap and are written after the loop, so the object is not modified while its
    // key set is being iterated.
    Set<String> tKeySet = messageJsonObject.keySet();
    Iterator<String> tIt = tKeySet.iterator();
    while (tIt.hasNext()) {
        String tKey = tIt.next();
        // 2.若查詢 key 為集合,則依序對集合內物件進行轉換
        if (messageJsonObject.get(tKey).isJsonArray()) {
            JsonArray tJsonArray = messageJsonObject.get(tKey).getAsJsonArray();
            for (int i = 0; i < tJsonArray.size(); i++) {
                // Array elements that are not objects, such as strings or numbers, are left alone.
                if (tJsonArray.get(i).isJsonObject()) {
                    transform(tJsonArray.get(i).getAsJsonObject(), mappingJsonObject, requestModel);
                }
            }
            //不為 Json 集合,則在此轉換
        } else if (messageJsonObject.get(tKey).isJsonObject()) {
            transform(messageJsonObject.get(tKey).getAsJsonObject(), mappingJsonObject, requestModel);
        } else if (tKey.matches(EOC_TAG_REGEX) && !JsonUtil.isNullOrEmptyOrSpace(messageJsonObject.get(tKey))) { //若 key名稱吻合自訂規則
            // Each prefixed key is converted on its own; replace keeps whatever prefix comes
            // before eoc or om in the new key.
            Map<String, String> tCondition = new HashMap<String, String>();
            // 3.若為 公司或廠別Key
            if (tKey.endsWith("eoc_company_id")) { //key 為 eoc_company_id
                tCondition.put("eoc_company_id", messageJsonObject.get(tKey).getAsString());
                // For example, key "ex_eoc_company_id" with value "E1" searches the company array
                // for eoc_company_id "E1". If an entry is found, "ex_om_company_id" is added with
                // that entry's om_company_id.
                JsonObject tSubObj = searchSubEocJsonObject(mappingJsonObject, EocTypeEnum.COMPANY, tCondition);
                if (tSubObj != null) {
                    //完成 eoc_company_id 替換,並判斷是否需替換 eoc_site_id->om_site_id
                    tMap.put(tKey.replace("eoc_company_id", "om_company_id"), tSubObj.get("om_company_id").getAsString());
                    // The site key gets the same prefix as the company key and is searched only
                    // inside the matched company entry.
                    String tSiteKey = tKey.replace("eoc_company_id", "eoc_site_id");
                    if (!JsonUtil.isNullOrEmptyOrSpace(messageJsonObject.get(tSiteKey))) {
                        // Cleared so the site search matches on the site id alone.
                        tCondition.clear();
                        tCondition.put("eoc_site_id", messageJsonObject.get(tSiteKey).getAsString());
                        tSubObj = searchSubEocJsonObject(tSubObj, EocTypeEnum.SITE, tCondition);
                        if (tSubObj != null) {
                            tMap.put(tSiteKey.replace("eoc_site_id", "om_site_id"), tSubObj.get("om_site_id").getAsString());
                        }
                    }
                }
            } else if (tKey.endsWith("om_company_id")) { //key 為 om_company_id
                // Reverse direction: the OM company id finds the entry, and its EOC id is written
                // back under the prefixed EOC key.
                tCondition.put("om_company_id", messageJsonObject.get(tKey).getAsString());
                JsonObject tSubObj = searchSubEocJsonObject(mappingJsonObject, EocTypeEnum.COMPANY, tCondition);
                if (tSubObj != null) {
                    //完成 om_company_id 替換,並判斷是否需替換 om_site_id->eoc_site_id
                    tMap.put(tKey.replace("om_company_id", "eoc_company_id"), tSubObj.get("eoc_company_id").getAsString());
                    // Mirrors the EOC branch for sites, from om_site_id to eoc_site_id.
                    String tSiteKey = tKey.replace("om_company_id", "om_site_id");
                    if (!JsonUtil.isNullOrEmptyOrSpace(messageJsonObject.get(tSiteKey))) {
                        tCondition.clear();
                        tCondition.put("om_site_id", messageJsonObject.get(tSiteKey).getAsString());
                        tSubObj = searchSubEocJsonObject(tSubObj, EocTypeEnum.SITE, tCondition);
                        if (tSubObj != null) {
                            tMap.put(tSiteKey.replace("om_site_id", "eoc_site_id"), tSubObj.get("eoc_site_id").getAsString());
                        }
                    }
                }
            } else if (tKey.endsWith("eoc_region_id")) { //key 為 eoc_region_id
                tCondition.put("eoc_region_id", messageJsonObject.get(tKey).getAsString());
                // The region type key shares the prefix; for example, "ex_eoc_region_id" pairs
                // with "ex_region_type".
                String tTypeKey = tKey.replace("eoc_region_id", "region_type");
                // Only a non-blank type joins the condition; without it, the first region entry
                // with that id is taken.
                if (!JsonUtil.isNullOrEmptyOrSpace(messageJsonObject.get(tTypeKey))) {
                    tCondition.put("region_type", messageJsonObject.get(tTypeKey).getAsString());
                }
                // 地區用地區類別查找比較準確
                JsonObject tSubObj = searchSubEocJsonObject(mappingJsonObject, EocTypeEnum.REGION, tCondition);
                if (tSubObj != null) {
                    //完成 eoc_region_id 替換,根據地區類別替換
                    tMap.put(tKey.replace("eoc_region_id", "om_region_id"), tSubObj.get("om_region_id").getAsString());
                }
            } else if (tKey.endsWith("om_region_id")) { //key 為 om_region_id
                // Only the OM region id is used as the search condition here.
                tCondition.put("om_region_id", messageJsonObject.get(tKey).getAsString());
                // om to eoc 則不需要根據地區類別查詢
                String tTypeKey = tKey.replace("om_region_id", "region_type");
                JsonObject tSubObj = searchSubEocJsonObject(mappingJsonObject, EocTypeEnum.REGION, tCondition);
                // The region type is not searched on, but a non-blank one with the same prefix
                // must be present for the EOC id to be written.
                if (tSubObj != null && !JsonUtil.isNullOrEmptyOrSpace(messageJsonObject.get(tTypeKey))) {
                    tMap.put(tKey.replace("om_region_id", "eoc_region_id"), tSubObj.get("eoc_region_id").getAsString());
                }
            }
        }
    }
    tIt = tMap.keySet().iterator();
    while (tIt.hasNext()) {
        String tKey = tIt.next();
        // addProperty replaces an existing key, so a target key already in the message gets the
        // mapped value.
        messageJsonObject.addProperty(tKey, tMap.get(tKey));
    }
  }

  //取出公司、廠別、地區
  private static void transform(JsonObject messageJsonObject, JsonObject mappingJsonObject, EocTypeEnum eocType, RequestModel requestModel) {
    // The direction is picked by which tag is present. A non-blank EOC tag converts EOC to OM;
    // otherwise a non-blank OM tag converts OM to EOC. If both are blank, the object is left as
    // is.
    String sourceTag = null, targetTag = null;
    JsonElement element = null;

    element = messageJsonObject.get(eocType.getEocTag());
     //判斷是 ERP to OM
     if (!JsonUtil.isNullOrEmptyOrSpace(element)) {//判斷是否存在並非空
          sourceTag = eocType.getEocTag();
          targetTag = eocType.getOmTag();
     }else {
    	//判斷是 OM to ERP
    	 element = messageJsonObject.get(eocType.getOmTag());
         if (!JsonUtil.isNullOrEmptyOrSpace(element)) {
        	 sourceTag = eocType.getOmTag();
             targetTag = eocType.getEocTag();
    	 }
     }
	  
     if(sourceTag != null) {
    	 String sourceValue = element.getAsString();
      // Only an EOC-to-OM company conversion with a RequestModel records the company for dispatch;
      // the region and site calls pass null.
      if(requestModel != null &&
         EocTypeEnum.COMPANY.getEocTag().equals(sourceTag)){
        requestModel.addDispatchCompany(sourceValue);
      }

    	 // 透過條件從上述的 jsonarray 找出衝應的子json 資料
      Map<String, String> tConditionMap = new HashMap<String, String>();
      // "ex_" is removed because mapping entries use unprefixed field names; for plain types the
      // replace changes nothing.
      tConditionMap.put(sourceTag.replace("ex_", ""), sourceValue);
    	 if(eocType.equals(EocTypeEnum.REGION)) 
	         if(messageJsonObject.get(REGION_TYPE) != null) {  //ERP to OM
	        	 // A region type from the message narrows the region match, the same rule as in
	        	 // transformDatakey.
	        	 tConditionMap.put(REGION_TYPE, messageJsonObject.get(REGION_TYPE).getAsString());
	     }
			//EX 地區以 ex_region_type 為地區類別
			if(eocType.equals(EocTypeEnum.EX_REGION)) 
  	         if(messageJsonObject.get(EX_REGION_TYPE) != null) {  //ERP to OM
  	        	 // EX_REGION reads ex_region_type from the message but stores it under the plain
  	        	 // region_type condition key.
  	        	 tConditionMap.put(REGION_TYPE, messageJsonObject.get(EX_REGION_TYPE).getAsString());
  	         }

      JsonObject tSubObj = searchSubEocJsonObject(mappingJsonObject, eocType, tConditionMap);
    	 if (tSubObj != null) {
          // The counterpart tag is written, replacing any value it already held, with the entry's
          // field read without the "ex_" prefix.
          messageJsonObject.addProperty(targetTag, tSubObj.get(targetTag.replace("ex_", "")).getAsString());
          //如果是公司則再查找其下廠，如果是地區則不重新
          if(eocType.equals(EocTypeEnum.COMPANY)) {
        	  // The site is looked up inside the matched company entry with a null RequestModel,
        	  // so sites are never recorded for dispatch.
        	  transform(messageJsonObject, tSubObj, EocTypeEnum.SITE, null);
          }
			
			if(eocType.equals(EocTypeEnum.EX_COMPANY)) {
        	  transform(messageJsonObject, tSubObj, EocTypeEnum.EX_SITE, null);
			}
      }
     }
  }
  
  //取出公司、廠別、地區Map
  private static void transformEocOmMap(Map<String, String> targetMap, Map<String, String> sourceMap, JsonObject mappingJsonObject, EocTypeEnum eocType) {
      // Works like the per-type transform with the same direction choice, but reads from sourceMap
      // and writes into targetMap, leaving the source map untouched.
      String sourceTag = null, targetTag = null;
      if (!StringUtil.isEmptyOrSpace(sourceMap.get(eocType.getEocTag()))) { //判斷是否存在key
          sourceTag = eocType.getEocTag();
          targetTag = eocType.getOmTag();
      } else if (!StringUtil.isEmptyOrSpace(sourceMap.get(eocType.getOmTag()))) { //判斷是否存在key
          sourceTag = eocType.getOmTag();
          targetTag = eocType.getEocTag();
      }
      if (sourceTag != null) {
          String sourceValue = sourceMap.get(sourceTag);
          // 透過條件從上述的 jsonarray 找出衝應的子json 資料
          Map<String, String> tConditionMap = new HashMap<String, String>();
          tConditionMap.put(sourceTag, sourceValue);
          // The region type is copied into the target as well as used as a condition.
          if (eocType.equals(EocTypeEnum.REGION) && sourceMap.get(REGION_TYPE) != null) {
              targetMap.put(REGION_TYPE, sourceMap.get(REGION_TYPE));
              tConditionMap.put(REGION_TYPE, sourceMap.get(REGION_TYPE));
          }
          JsonObject tSubObj = searchSubEocJsonObject(mappingJsonObject, eocType, tConditionMap);
          if (tSubObj != null) {
              // Only the counterpart tag is written, never the source tag itself.
              targetMap.put(targetTag, tSubObj.get(targetTag).getAsString());
              if (eocType.equals(EocTypeEnum.COMPANY)) {
                  transformEocOmMap(targetMap, sourceMap, tSubObj, EocTypeEnum.SITE);
              }
          }
      }
  }

  /**
   * Makes sure the request has a product. It reuses or fetches the execution-info reply, requires
   * status "200", takes response.productName, and fills a missing uid from productUid.
   */
  private static void setExecutionProduct(MessageModel messageModel) throws Exception {
      RequestModel requestModel = messageModel.getRequestModel();
      //若有 header 的服務鏈資訊則需在此 request 一併帶入
      String dapChain = requestModel.getHeader(KEY_HEADER_CHAIN_INFO);
      String securityToken = requestModel.getHeader(KEY_HEADER_SECURITY_TOKEN);
      //尚未查詢過,查詢執行資訊
      if (messageModel.getActionExecutionInfoJsonObject() == null) {
          // The token header is tried first, and the alternative token header only when it is
          // blank.
          String token = requestModel.getHeader(KEY_HEADER_TOKEN);
          if(StringUtil.isEmptyOrSpace(token)){
              token = requestModel.getHeader(KEY_HEADER_DIGI_TOKEN);
          }
          // The reply is cached on the MessageModel, so setAppVersionInfo does not call the
          // service again.
          messageModel.setActionExecutionInfoJsonObject(getActionExecutionInfo(requestModel.getTenantId(), requestModel.getServiceName(), token, dapChain, securityToken));
      }
      JsonObject tActionExecutionInfoJsonObject = messageModel.getActionExecutionInfoJsonObject();
      String tStatus = (tActionExecutionInfoJsonObject.get("status") != null) ? tActionExecutionInfoJsonObject.get("status").getAsString() : null;
      // Any status other than the string "200", including a missing one, stops the request with
      // TenantInfoNotFoundException.
      if (! "200".equals(tStatus)) {
          String tErrorMessage = (tActionExecutionInfoJsonObject.get("errorMessage") != null) ? tActionExecutionInfoJsonObject.get("errorMessage").getAsString() : null;
          throw new TenantInfoNotFoundException(String.format("An error occurred while querying service product. KnowledgeMap host:[%s], tenantId:[%s], api:[%s], sourceReqid:[%s], token:[%s], response status:[%s], error message:[%s]", URLConstant.TM_BASE_URL, requestModel.getTenantId(), requestModel.getServiceName(), requestModel.getDebugInfo("sourceReqid"), requestModel.getHeader(KEY_HEADER_TOKEN), tStatus, tErrorMessage));
      }
      String tProd = null;
      try{
          // A missing response, a missing productName or a value that is not a primitive all end
          // in the catch below.
          tProd = tActionExecutionInfoJsonObject.get("response").getAsJsonObject().get("productName").getAsString();
      }catch (Exception e){
          throw new TenantInfoNotFoundException(String.format("Service product is empty or space. KnowledgeMap host:[%s], tenantId:[%s], api:[%s], KM response:[%s]]", URLConstant.TM_BASE_URL, requestModel.getTenantId(), requestModel.getServiceName(), tActionExecutionInfoJsonObject.toString()));
      }
      if (StringUtil.isEmptyOrSpace(tProd)) {
          throw new TenantInfoNotFoundException(String.format("Service product is empty or space. KnowledgeMap host:[%s], tenantId:[%s], api:[%s]", URLConstant.TM_BASE_URL, requestModel.getTenantId(), requestModel.getServiceName()));
      }
      requestModel.setServiceProd(tProd);
      //若Request 沒帶 "service-prod-uid" 且 KnowledgeMap 有回傳 productUid
      //取出  KnowledgeMap 裡的 productUid 來補Request對於API產品判斷
      if(requestModel.getServiceProdUid() == null && tActionExecutionInfoJsonObject.get("response").getAsJsonObject().get("productUid") != null
              && !tActionExecutionInfoJsonObject.get("response").getAsJsonObject().get("productUid").isJsonNull()){
          // A uid from the request wins; productUid fills it only when present and not JSON null.
          requestModel.setServiceProdUid(tActionExecutionInfoJsonObject.get("response").getAsJsonObject().get("productUid").getAsString());
      }

  }

    /**
     * Reads appCode and appVersion from the cached execution-info reply. Unlike
     * setExecutionProduct, a failed lookup is logged and skipped, not thrown.
     */
    private static void setAppVersionInfo(MessageModel messageModel) {
        RequestModel requestModel = messageModel.getRequestModel();
        String dapChain = requestModel.getHeader(KEY_HEADER_CHAIN_INFO);
        String securityToken = requestModel.getHeader(KEY_HEADER_SECURITY_TOKEN);
        // The cache is still null here only when the product came from the request header, so
        // setExecutionProduct did not run.
        if (messageModel.getActionExecutionInfoJsonObject() == null) {
            String token = requestModel.getHeader(KEY_HEADER_TOKEN);
            if(StringUtil.isEmptyOrSpace(token)){
                token = requestModel.getHeader(KEY_HEADER_DIGI_TOKEN);
            }
            try {
                messageModel.setActionExecutionInfoJsonObject(getActionExecutionInfo(requestModel.getTenantId(), requestModel.getServiceName(), token, dapChain, securityToken));
            } catch (Exception e) {
                log.error("[Thread.id " + Thread.currentThread().getId() + "]get Action Execution Info error:{}",e);
                // The cache stays null, so no app version is set.
                return ;
            }
        }
        JsonObject tActionExecutionInfoJsonObject = messageModel.getActionExecutionInfoJsonObject();
        String AppId = null, AppVer = null;
        // A missing or non-object response leaves both values null.
        if(!JsonUtil.isNull(tActionExecutionInfoJsonObject.get("response"))
                && tActionExecutionInfoJsonObject.get("response").isJsonObject()){
            AppId = tActionExecutionInfoJsonObject.get("response").getAsJsonObject().has("appCode")
                    && !tActionExecutionInfoJsonObject.get("response").getAsJsonObject().get("appCode").isJsonNull()
                    ? tActionExecutionInfoJsonObject.get("response").getAsJsonObject().get("appCode").getAsString() : null;
            AppVer = tActionExecutionInfoJsonObject.get("response").getAsJsonObject().has("appVersion")
                    && !tActionExecutionInfoJsonObject.get("response").getAsJsonObject().get("appVersion").isJsonNull()
                    ? tActionExecutionInfoJsonObject.get("response").getAsJsonObject().get("appVersion").getAsString() : null;
        }
        // The version is set only when the app code is non-blank; a null version is passed as is.
        if(StringUtil.isEmptyOrSpace(AppId)){
            return;
        }
        requestModel.setAppVer(AppId,AppVer);
    }

  //查詢 KnowledgeMap 的 API 執行資訊
  private static JsonObject getActionExecutionInfo(String tenantId, String apiName, String userToken, String dapChain, String securityToken) throws Exception {
      // 1.準備 URL、Header、Body ,並透過 HttpPost 組 requrest
      String tURL = URLConstant.TM_BASE_URL + PATH_TM_QUERY_EXECUTION_INFO_GET;
      HttpPost tHttpPost = new HttpPost(tURL);
      JsonObject tJsonObject = new JsonObject();
      // apiName must be non-null because it is trimmed; for example, API "a.b" is sent as actionId
      // "esp_a.b".
      tJsonObject.addProperty("actionId", "esp_" + apiName.trim());
      StringEntity tStringEntity = new StringEntity(tJsonObject.toString(), ContentType.APPLICATION_JSON);
      tHttpPost.setEntity(tStringEntity);
      // The user token is added as given, even when null.
      tHttpPost.addHeader(KEY_HEADER_TOKEN, userToken);
      tHttpPost.addHeader(KEY_HEADER_ROUTER_KEY, tenantId);

      if (!StringUtil.isEmptyOrSpace(AppConstant.APP_TOKEN)) {
          tHttpPost.addHeader(KEY_HEADER_APP_TOKEN, AppConstant.APP_TOKEN);
      }

      if (!StringUtil.isEmptyOrSpace(AppConstant.APP_SECRET)) {
          tHttpPost.addHeader(KEY_HEADER_APP_SECRET, AppConstant.APP_SECRET);
      }

      if (dapChain != null) {
          tHttpPost.addHeader(KEY_HEADER_CHAIN_INFO, dapChain);
      }
      if (securityToken != null) {
          tHttpPost.addHeader(KEY_HEADER_SECURITY_TOKEN, securityToken);
      }
      HttpResponse tHttpResponse = HttpInvokeUtil.executeHttp(tHttpPost);
      //若執行錯誤則 Exception
      JsonObject tReturnJsonObject = JsonUtil.parseHttpResponseBody(tHttpResponse, tURL);
      // The reply is returned without checking its status; callers read status or response
      // themselves.
      return tReturnJsonObject;
  }

  //查詢租戶產品的公司、廠別、地區對應
   public static JsonObject getMappingJsonObject(String tenantId, String product, String id, String uid, String dapChain, String securityToken) throws Exception {
     // 1.準備 URL、Header、Body ,並透過 HttpPost 組 requrest
     String tURL = URLConstant.MDC_BASE_URL + PATH_DAP_MDC_TENANT_PRODUCT_OPERATION_LIST_GET;
     HttpPost tHttpPost = new HttpPost(tURL);
     JsonObject tJsonObject = new JsonObject();
     // The tenant id and product are trimmed in the body, so both must be non-null; the routerKey
     // header gets the untrimmed tenant id.
     tJsonObject.addProperty("tenant_id", tenantId.trim());
     tJsonObject.addProperty("prod_name", product.trim());
     // id and uid are sent only when non-null, to narrow the query.
     if (id != null)
         tJsonObject.addProperty("id", id);
     if (uid != null) {
         tJsonObject.addProperty("uid", uid);
     }
     StringEntity tStringEntity = new StringEntity(tJsonObject.toString(), ContentType.APPLICATION_JSON);
     tHttpPost.setEntity(tStringEntity);
     //Header 參數:routerKey、應用授權、服務鏈資訊
     tHttpPost.addHeader(KEY_HEADER_ROUTER_KEY, tenantId);

     if (!StringUtil.isEmptyOrSpace(AppConstant.APP_TOKEN)) {
         tHttpPost.addHeader(KEY_HEADER_APP_TOKEN, AppConstant.APP_TOKEN);
     }

     if (!StringUtil.isEmptyOrSpace(AppConstant.APP_SECRET)) {
         tHttpPost.addHeader(KEY_HEADER_APP_SECRET, AppConstant.APP_SECRET);
     }

     if (dapChain != null) {
         tHttpPost.addHeader(KEY_HEADER_CHAIN_INFO, dapChain);
     }
     if (securityToken != null) {
         tHttpPost.addHeader(KEY_HEADER_SECURITY_TOKEN, securityToken);
     }

     HttpResponse tHttpResponse = HttpInvokeUtil.executeHttp(tHttpPost);
     //若執行錯誤則 Exception
     JsonObject tReturnJsonObject = JsonUtil.parseHttpResponseBody(tHttpResponse, tURL);
     // The reply is returned as parsed; hasTransformInfo and the callers read its fields.
     return tReturnJsonObject;
   }

  //完整匹配字串： ["][ex_](eoc|om)_(company|site|region)_id["]\s*:\s*["].+["]
  private static boolean checkTransform(String message) {
    // 1.訊息為空則不需轉換
    if(message != null && !message.isEmpty()) {
        // find() looks for the pattern anywhere in the text, so one matching id in any nested
        // object is enough to return true.
        Pattern tRegexP = Pattern.compile(REGULAR);
        Matcher tMatch = tRegexP.matcher(message);
        // 2.若找到匹配字串回傳 true ,否則回傳 false
        if (tMatch.find()) {
            return true;
        } else {
            return false;
        }
    }else {
        // Null or empty messages are never transformed.
        return false;
    }
  }

  //mapping Key 是否存在且大小不為0
  private static boolean hasTransformInfo(JsonObject mappingJsonObject) {
    // 不含公司、地區才退出
    if (mappingJsonObject.get(EocTypeEnum.COMPANY.getLevelTag()).getAsJsonArray().size() != 0 || mappingJsonObject.get(EocTypeEnum.REGION.getLevelTag()).getAsJsonArray().size() != 0) {
      // True when either level array is non-empty; both keys must exist as arrays, or get and
      // getAsJsonArray throw.
      return  true;
    }
    return false;
  }

  /**
   * Returns the first entry in the level array for eocType whose fields equal every condition
   * value. It returns null when that array is absent, empty or has no match.
   */
  private static JsonObject searchSubEocJsonObject(JsonObject eocJsonObject, EocTypeEnum eocType, Map<String, String> conditionMap) {
    // 判斷上層 json 是否存在此參數
    if (eocJsonObject.get(eocType.getLevelTag()) != null) {
      JsonArray eocJsonArray = eocJsonObject.get(eocType.getLevelTag()).getAsJsonArray();
      // jsonarray 有資料
      if (eocJsonArray.size() > 0) {
        Set<String> keySet = conditionMap.keySet();
        for (int i = 0; i < eocJsonArray.size(); i++) {
          boolean result = true;
          // Every array element must be a JSON object.
          JsonObject tObj = eocJsonArray.get(i).getAsJsonObject();
          //符合所有條件則退出
          for (String key : keySet) {
            // A condition key missing from an entry raises a NullPointerException instead of
            // skipping that entry; values are compared exactly, case included.
            if (!conditionMap.get(key).equals(tObj.get(key).getAsString())) {
              result = false;
              break;
            }
          }
          if (result) {
            // The first match wins, so later duplicates in the array are never returned.
            return tObj;
          }
        }
      }
    }
    return null;
  }

  /**
   * Builds the list of companies a request is dispatched to, but only for standard products and
   * only when no EOC company is set yet. Candidates are the recorded dispatch companies or the MDC
   * dispatch list, each given a datakey and OM id from the mapping. A single candidate goes
   * straight into the request; any other count is stored as a list.
   */
  private static void setDispatchInfo(MessageModel messageModel)
          throws ClientProtocolException, ParseException, IOException, JsonFormatException {
      RequestModel requestModel = messageModel.getRequestModel();
      //非標準產品則不需派發
      if(!JsonUtil.isNull(messageModel.getEocMappingJsonObject().get("prod_type"))
              && !"standard".equals(messageModel.getEocMappingJsonObject().get("prod_type").getAsString().trim()))
          return;
      //Eoc已填值則返回,不需派發
      if(requestModel.getEocMap() != null && !StringUtil.isEmptyOrSpace(requestModel.getEocMap().get("eoc_company_id")))
          return;
      // 判斷是否已為EOC派發結果
      if(requestModel.getHeaderMap().containsKey("digi-eoc-dispatch")){
          // A header from an earlier dispatch must hold an eoc_company_id array; its ids join the
          // dispatch companies, then the header is removed from the header map.
          JsonArray list = new JsonParser().parse(requestModel.getHeader("digi-eoc-dispatch"))
                  .getAsJsonObject().get("eoc_company_id").getAsJsonArray();
          for(JsonElement company : list){
              requestModel.addDispatchCompany(company.getAsString());
          }
          requestModel.getHeaderMap().remove("digi-eoc-dispatch");
      }

      JsonObject returnJsonObject;
      JsonArray dpJsonArray = null;
      try{
          // Any failure while fetching or reading data.dispatch is logged and ends dispatch setup
          // without an exception.
          returnJsonObject = getDispatchInfo(requestModel.getTenantId(), requestModel.getServiceProd(), requestModel.getServiceName(), requestModel.getUserToken(), requestModel.getHeader(KEY_HEADER_CHAIN_INFO), requestModel.getHeader(KEY_HEADER_SECURITY_TOKEN));
          dpJsonArray = returnJsonObject.get("data").getAsJsonObject().get("dispatch").getAsJsonArray();
      }catch (Exception e){
          log.error("[Thread.id " + Thread.currentThread().getId() + "]" + e);
          return;
      }
      // An empty MDC dispatch list means no dispatch, even when companies were recorded.
      if(dpJsonArray == null || dpJsonArray.size() == 0)
          return;

      List<EocDispatchInfoModel> dpList = new ArrayList<>();
      //已有指定派發公司則依此建立派發 List
      if(requestModel.getDispatchCompanys() != null && !requestModel.getDispatchCompanys().isEmpty()){
          // Recorded companies, from the header or the body conversion, replace the MDC list,
          // which then only decides whether dispatch happens at all.
          Iterator<String> tIt = requestModel.getDispatchCompanys().iterator();
          while(tIt.hasNext()){
              EocDispatchInfoModel dpModel = new EocDispatchInfoModel();
              dpModel.setEocCompanyId(tIt.next());
              dpList.add(dpModel);
          }
      }else{
          for (JsonElement dpJsonElement : dpJsonArray) {
              // Entries without operation_manager, or whose operation_manager lacks
              // eoc_company_id, are skipped.
              if(!JsonUtil.isNull(dpJsonElement.getAsJsonObject().get("operation_manager"))){
                  JsonObject doOperation = dpJsonElement.getAsJsonObject().get("operation_manager").getAsJsonObject();
                  if(doOperation.has("eoc_company_id")){
                      EocDispatchInfoModel dpModel = new EocDispatchInfoModel();
                      dpModel.setEocCompanyId(doOperation.get("eoc_company_id").getAsString());
                      dpList.add(dpModel);
                  }
              }
          }
      }
      for(EocDispatchInfoModel dpModel : dpList){
          Map<String, String> condition = new HashMap<>();
          condition.put("eoc_company_id", dpModel.getEocCompanyId());
          // Each candidate is looked up in the stored mapping; an unmatched one keeps a null OM id
          // and no datakey.
          JsonObject tSubObj = searchSubEocJsonObject(messageModel.getEocMappingJsonObject(),
                  EocTypeEnum.COMPANY,
                  condition);
          if (tSubObj != null && tSubObj.has(DATAKEY)) {
              dpModel.addDatakey(tSubObj.get(DATAKEY).getAsString(), tSubObj.get("om_company_id").getAsString());
              dpModel.setOmCompanyId(tSubObj.get("om_company_id").getAsString());
          }
      }

      // Exactly one candidate is applied to the request's EOC, OM and datakey maps; zero or
      // several go to the dispatch list.
      if(dpList.size() == 1){
          requestModel.addEocId("eoc_company_id", dpList.get(0).getEocCompanyId());
          // The OM id may be null if the company was not found in the mapping.
          requestModel.addOmId("om_company_id", dpList.get(0).getOmCompanyId());
          Iterator<String> tIt = dpList.get(0).getDatakey().keySet().iterator();
          // Only the first datakey entry is copied; the loop above adds at most one per matched
          // model.
          if(tIt.hasNext()){
              String key = tIt.next();
              requestModel.addDatakey(key, dpList.get(0).getDatakey(key));
          }
      }else{
          // With zero candidates, an empty list is stored.
          messageModel.getRequestModel().setEocDispatchInfoModelList(dpList);
      }
  }

    /**
     * Posts the tenant, product and API name to MDC with the user token; the values are sent as
     * given, untrimmed.
     */
    private static JsonObject getDispatchInfo(String tenantId, String prodName, String apiName, String userToken, String dapChain, String securityToken) throws Exception{
        // 1.準備 URL、Header、Body ,並透過 HttpPost 組 requrest
        String tURL = URLConstant.MDC_BASE_URL + PATH_MDC_TENANT_PRODUCT_API_DISPATCH_INFO_GET;
        HttpPost tHttpPost = new HttpPost(tURL);
        JsonObject tJsonObject = new JsonObject();
        tJsonObject.addProperty("tenant_id", tenantId);
        tJsonObject.addProperty("prod_name", prodName);
        tJsonObject.addProperty("api_name", apiName);
        StringEntity tStringEntity = new StringEntity(tJsonObject.toString(), ContentType.APPLICATION_JSON);
        tHttpPost.setEntity(tStringEntity);
        tHttpPost.addHeader(KEY_HEADER_TOKEN, userToken);
        tHttpPost.addHeader(KEY_HEADER_ROUTER_KEY, tenantId);

        if (!StringUtil.isEmptyOrSpace(AppConstant.APP_TOKEN)) {
          tHttpPost.addHeader(KEY_HEADER_APP_TOKEN, AppConstant.APP_TOKEN);
      	}

      	if (!StringUtil.isEmptyOrSpace(AppConstant.APP_SECRET)) {
          tHttpPost.addHeader(KEY_HEADER_APP_SECRET, AppConstant.APP_SECRET);
      	}
      
        if (dapChain != null) {
        	tHttpPost.addHeader(KEY_HEADER_CHAIN_INFO, dapChain);
        }
        if (securityToken != null) {
        	tHttpPost.addHeader(KEY_HEADER_SECURITY_TOKEN, securityToken);
        }
  
        HttpResponse tHttpResponse = HttpInvokeUtil.executeHttp(tHttpPost);
        //若執行錯誤則 Exception
        JsonObject tReturnJsonObject = JsonUtil.parseHttpResponseBody(tHttpResponse, tURL);
        // Returned as parsed; setDispatchInfo reads data.dispatch from it.
        return tReturnJsonObject;
    }
}
