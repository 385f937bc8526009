/*
 * Serves as the one shared entry point that routes a query to a service by the data source name,
 * which is either "bmd" or "dcp". Both services are built around the same HttpService. The
 * overloads fill in defaults and all funnel into two worker methods: the ten-argument getData for
 * schema queries and the SQL getData. Every dcp result is reshaped so its rows sit under "data",
 * and each response is wrapped as {"code": 200, "data": ...}. getCountData follows the same
 * wrapping but returns only a "total".
 */
package com.drarenor.athena.smartdata.sdk;

import com.drarenor.athena.smartdata.sdk.service.BmdService;
import com.drarenor.athena.smartdata.sdk.service.DcpService;
import com.drarenor.athena.smartdata.sdk.service.HttpService;
import com.drarenor.athena.smartdata.sdk.service.impl.BmdServiceImpl;
import com.drarenor.athena.smartdata.sdk.service.impl.DcpServiceImpl;
import com.drarenor.athena.smartdata.sdk.service.impl.HttpServiceImpl;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.CollectionUtils;

/**
 * 获取业务中台/边缘数据中台的数据工具类 <p/>
 */
public class DataSourceInvokerProxy {
  /**
   * Built eagerly when the class loads, so the constructor's services exist before any caller
   * reaches getInstance.
   */
  private static final DataSourceInvokerProxy INSTANCE = new DataSourceInvokerProxy();

  private BmdService bmdService;
  private DcpService dcpService;

  /**
   * Both service implementations receive the same HttpServiceImpl object, so they share whatever
   * state it holds.
   */
  private DataSourceInvokerProxy() {
    HttpService httpService = new HttpServiceImpl();
    this.bmdService = new BmdServiceImpl(httpService);
    this.dcpService = new DcpServiceImpl(httpService);
  }

  public static DataSourceInvokerProxy getInstance() {
    return INSTANCE;
  }

  public BmdService getBmdService() {
    return bmdService;
  }

  /**
   * Because every caller goes through the one shared instance, replacing a service here changes
   * the service used by all later calls.
   */
  public void setBmdService(BmdService bmdService) {
    this.bmdService = bmdService;
  }

  public DcpService getDcpService() {
    return dcpService;
  }

  public void setDcpService(DcpService dcpService) {
    this.dcpService = dcpService;
  }

  /**
   * Forwards with userId set to "", and the next overload then supplies empty eocMaps, empty roles
   * and messageId "".
   */
  public Map<String, Object> getData(String dataSource, Map<String, Object> querySchema, String tenantId, String locale, String userToken, String routerKey) {
    // userId 默认给个""
    return getData(dataSource, querySchema, tenantId, locale, userToken, "", routerKey);
  }

  public Map<String, Object> getData(String dataSource, Map<String, Object> querySchema, String tenantId, String locale, String userToken, String userId, String routerKey) {
    DataSourceInvokerProxy invokerProxy = DataSourceInvokerProxy.getInstance();
    // The immutable Collections.EMPTY_LIST is passed on to dcpService, so that service must not
    // add to these lists.
    return invokerProxy.getData(dataSource, querySchema, tenantId, locale, userToken, userId, routerKey, Collections.EMPTY_LIST, Collections.EMPTY_LIST);
  }


  public Map<String, Object> getData(String dataSource, Map<String, Object> querySchema, String tenantId, String locale, String userToken, String userId, String routerKey, List<Map<String, Object>> eocMaps, List<String> roles) {
    // Supplies messageId "" and otherwise passes everything through unchanged.
    return this.getData(dataSource, querySchema, tenantId, locale, userToken, userId, routerKey, eocMaps, roles, "");
  }


  /**
   * 根据数据源，获取指定的数据<p/>
   */
  public Map<String, Object> getData(String dataSource, Map<String, Object> querySchema, String tenantId, String locale, String userToken, String userId, String routerKey, List<Map<String, Object>> eocMaps, List<String> roles, String messageId) {
    Map<String, Object> responseData = new HashMap<>(3);
    Map<String, Object> data = new HashMap<>(3);
    // The match is exact and case-sensitive. Any other value, including null, skips both branches
    // and still returns code 200 with an empty data map. A "bmd" result is stored as returned,
    // even if it is null.
    if ("bmd".equals(dataSource)) {
      data = bmdService.getBmdModelDataQuery(querySchema, tenantId, locale, userToken, userId, routerKey, messageId);
    } else if ("dcp".equals(dataSource)) {
      data = dcpService.getDcpModelDataQuery(querySchema, tenantId, locale, userToken, userId, routerKey, eocMaps, roles, messageId);
      // A null dcp result becomes {"data": []}, so callers always get a map under "data".
      if (data == null) {
        data = new HashMap<>(1);
        data.put("data", Collections.EMPTY_LIST);
      } else {
        // The "list" value must be a Collection, or the cast throws ClassCastException. The
        // returned map must be mutable, because it is written to. An empty list leaves "list" in
        // place and adds "data": []. A non-empty one moves, for example {"list":[r1,r2],"total":2}
        // becomes {"total":2,"data":[r1,r2]}.
        if (data.get("list")==null || CollectionUtils.isEmpty((Collection<?>) data.get("list"))) {
          data.put("data",Collections.EMPTY_LIST);
        } else {
          data.put("data", data.get("list"));
          data.remove("list");
        }
      }
    }
    // The code is 200 on every path; no branch reports a failure through this field.
    responseData.put("code", 200);
    responseData.put("data", data);
    return responseData;
  }

  /**
   * 根据sql语句获取数据
   */
  public Map<String, Object> getData(String dataSource, String selectSql, String totalSql, String tenantId, String locale, String userToken, String userId, String routerKey) {
    // Only "dcp" is served here: the "bmd" branch is empty, so "bmd" and unknown sources get code
    // 200 with an empty data map.
    Map<String, Object> responseData = new HashMap<>(3);
    Map<String, Object> data = new HashMap<>(3);
    if ("bmd".equals(dataSource)) {

    } else if ("dcp".equals(dataSource)) {
      // Both SQL strings travel in one parameter map, under the keys "totalSQL" and "selectSQL".
      Map<String, Object> param = new HashMap<>(2);
      param.put("totalSQL", totalSql);
      param.put("selectSQL", selectSql);
      data = dcpService.getDcpModelDataQueryBySQL(param, tenantId, locale, userToken, userId, routerKey);
      // This is the same reshaping as the schema query: a null result becomes {"data": []}, and a
      // non-empty "list" is renamed to "data".
      if (data == null) {
        data = new HashMap<>(1);
        data.put("data", Collections.EMPTY_LIST);
      } else {
        if (data.get("list")==null || CollectionUtils.isEmpty((Collection<?>) data.get("list"))) {
          data.put("data",Collections.EMPTY_LIST);
        } else {
          data.put("data", data.get("list"));
          data.remove("list");
        }
      }
    }
    responseData.put("code", 200);
    responseData.put("data", data);
    return responseData;
  }

  /**
   * Only "dcp" queries a service. Any other source reports {"code":200,"data":{"total":0}}.
   * Whatever Integer the dcp service returns, including null, is stored as "total" unchanged.
   */
  public Map<String, Object> getCountData(String dataSource, Map<String, Object> querySchema, String tenantId, String locale, String userToken, String userId, String routerKey, List<Map<String, Object>> eocMaps, List<String> roles, String messageId) {
    Map<String, Object> responseData = new HashMap<>(3);
    Map<String, Object> data = new HashMap<>(3);
    Integer count = new Integer(0);
    if ("bmd".equals(dataSource)) {

    } else if ("dcp".equals(dataSource)) {
      count= dcpService.countDcpModelDataQuery(querySchema, tenantId, locale, userToken, userId, routerKey, eocMaps, roles, messageId);
    }

    data.put("total", count);

    responseData.put("code", 200);
    responseData.put("data", data);
    return responseData;
  }

}
