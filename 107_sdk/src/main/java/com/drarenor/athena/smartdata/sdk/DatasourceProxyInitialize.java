/*
 * Exposes static helpers that configure and call the shared DataSourceInvokerProxy. initConfig
 * writes the bmd and dcp base URLs into the static fields of DatasourceUrl. For each URL, an
 * explicit value wins; otherwise the URL comes from DataSourceUtil for the chosen region. The
 * getData, getDataBySql and countData helpers take no state of their own: each fetches
 * DataSourceInvokerProxy.getInstance() and forwards its arguments to the matching overload. main
 * shows a full sequence: build tenant lists, call initConfig, then run a dcp count query built
 * from a JSON query schema.
 */
package com.drarenor.athena.smartdata.sdk;

import com.drarenor.athena.smartdata.sdk.config.DatasourceUrl;
import com.drarenor.athena.smartdata.sdk.util.DataSourceJsonUtil;
import com.drarenor.athena.smartdata.sdk.util.DataSourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.StringUtils;

/**
 * 获取业务中台/边缘数据中台的数据工具类 <p/>
 *
 */
public final class DatasourceProxyInitialize {

  /**
   * @param regionType 待切换的环境，不填则为 huzhou_test
   * @param bmdUrl     非必填，不填则env类型的默认地址
   * @param dcpUrl     非必填，不填则env类型的默认地址
   */
  public static void initConfig(String regionType, String bmdUrl, String dcpUrl) {
    // StringUtils.hasLength is false only for null or "", so those fall back to "huzhou_test". A
    // whitespace-only region such as " " counts as given and is passed to DataSourceUtil as it
    // stands.
    if (!StringUtils.hasLength(regionType)) {
      regionType = "huzhou_test";
    }
    // An explicit URL is used as given, whatever the region. The region decides only the URLs left
    // empty. For example, initConfig("cn_test", "", "") takes both URLs from DataSourceUtil for
    // "cn_test". Passing a bmd URL with an empty dcp URL sets the bmd URL directly and derives
    // only the dcp one.
    if (StringUtils.hasLength(bmdUrl)) {
      DatasourceUrl.bmdUrl = bmdUrl;
    } else {
      // The region-derived URL is stored in DatasourceUrl, even if DataSourceUtil returns null for
      // an unknown region.
      DatasourceUrl.bmdUrl = DataSourceUtil.getBmdUrl(regionType);
    }
    if (StringUtils.hasLength(dcpUrl)) {
      DatasourceUrl.dcpUrl = dcpUrl;
    } else {
      // The dcp URL follows the same rule as the bmd URL: an explicit value first, otherwise the
      // region default from DataSourceUtil.
      DatasourceUrl.dcpUrl = DataSourceUtil.getDcpUrl(regionType);
    }
    // The chosen region and both resolved URLs are printed to standard output rather than a
    // logger.
    System.out.println("-------datasourceProxy初始化成功，当前处于:" + regionType + "环境------" +
            "业务中台地址：" + DatasourceUrl.bmdUrl + "，边缘数据中台地址：" + DatasourceUrl.dcpUrl);
  }


  /**
   * 根据数据源，获取指定的数据<p/>
   */
  public static Map<String, Object> getData(String dataSource, Map<String, Object> querySchema, String tenantId,
                                            String locale, String userToken, String routerKey) {
    // The shortest form of the query: the proxy chain fills userId "", empty eocMaps, empty roles
    // and messageId "", then normalizes dcp results so the rows appear under "data".
    DataSourceInvokerProxy invokerProxy = DataSourceInvokerProxy.getInstance();
    return invokerProxy.getData(dataSource, querySchema, tenantId, locale, userToken, routerKey);
  }


  /**
   * 根据sql语句获取数据
   */
  public static Map<String, Object> getDataBySql(String dataSource, String selectSql, String totalSql, String tenantId, String locale, String userToken, String userId, String routerKey) {
    // Forwards to the SQL overload, which only serves "dcp". For "bmd", the result is code 200
    // with an empty data map.
    DataSourceInvokerProxy invokerProxy = DataSourceInvokerProxy.getInstance();
    return invokerProxy.getData(dataSource, selectSql, totalSql, tenantId, locale, userToken, userId, routerKey);
  }


  public static Map<String, Object> getData(String dataSource, Map<String, Object> querySchema, String tenantId,
                                            String locale, String userToken, String userId, String routerKey) {
    // Differs from the six-argument form only by passing a real userId. The lists still default to
    // empty, and messageId defaults to "".
    DataSourceInvokerProxy invokerProxy = DataSourceInvokerProxy.getInstance();
    return invokerProxy.getData(dataSource, querySchema, tenantId, locale, userToken, userId, routerKey);
  }

  public static Map<String, Object> getData(String dataSource, Map<String, Object> querySchema, String tenantId, String locale, String userToken, String userId, String routerKey, List<Map<String, Object>> eocMaps, List<String> roles) {
    // Forwards the caller's eocMaps and roles, while the proxy supplies messageId "".
    DataSourceInvokerProxy invokerProxy = DataSourceInvokerProxy.getInstance();
    return invokerProxy.getData(dataSource, querySchema, tenantId, locale, userToken, userId, routerKey, eocMaps, roles);
  }


  public static Map<String, Object> getData(String dataSource, Map<String, Object> querySchema, String tenantId, String locale, String userToken, String userId, String routerKey, List<Map<String, Object>> eocMaps, List<String> roles, String messageId) {
    // Passes every argument straight through to the proxy's ten-argument worker, which performs
    // the routing and reshaping.
    DataSourceInvokerProxy invokerProxy = DataSourceInvokerProxy.getInstance();
    return invokerProxy.getData(dataSource, querySchema, tenantId, locale, userToken, userId, routerKey, eocMaps, roles, messageId);
  }


  public static Map<String, Object> countData(String dataSource, Map<String, Object> querySchema, String tenantId, String locale, String userToken, String userId, String routerKey, List<Map<String, Object>> eocMaps, List<String> roles, String messageId) {
    // Returns {"code":200,"data":{"total":n}}. Here n is the dcp count, or 0 for any other source.
    DataSourceInvokerProxy invokerProxy = DataSourceInvokerProxy.getInstance();
    return invokerProxy.getCountData(dataSource, querySchema, tenantId, locale, userToken, userId, routerKey, eocMaps, roles, messageId);
  }


  /**
   * Demonstrates a count request. It must call initConfig first, so the DatasourceUrl fields hold
   * the "cn_test" defaults. The returned map is discarded; only initConfig's console line is
   * printed.
   */
  public static void main(String[] args) {
    System.out.println("-------datasourceProxy启动成功------");

    // The argument list holds one company entry, while the schema JSON below carries its own,
    // longer eocMaps array. Both are passed on to countDcpModelDataQuery.
    List<Map<String, Object>> eocMaps = new ArrayList<>();
    Map<String, Object> eocMap = new HashMap<>(2);
    eocMap.put("eocCompanyId", "16");
    eocMap.put("eocCompanyName", "示例公司A");
    eocMaps.add(eocMap);
    List<String> roles = new ArrayList<>(1);
    roles.add("endUser");
    // Empty strings for both URLs make initConfig derive the bmd and dcp URLs from the "cn_test"
    // region.
    DatasourceProxyInitialize.initConfig("cn_test", "", "");
    // DataSourceJsonUtil.json2Map turns the schema into the querySchema map. The schema has summed
    // measures, dimensions, page settings of pageNo 1 and pageSize 5000, and a filter tree. In the
    // filter, the "between" node's rightValue "start_time#end_time" names the fields of the two
    // entries in "params", and its key joins those params' keys with "#". showFieldsMapping maps
    // field paths to output column names.
    countData("dcp",
            DataSourceJsonUtil.json2Map("{\"modelTypeId\":\"1710927769600311298\",\"showFieldsMapping\":{\"sales_order_detail.tenantsid,item_no,eoc_company_id.item__item_no\":\"ITEMCODE\",\"sales_order_detail__order_qty\":\"order_qty\",\"sales_order_detail.tenantsid,item_no,eoc_company_id.item__item_name\":\"ITEMNAME\",\"sales_order.tenantsid,salesman_no.employee__employee_no\":\"EMPLOYEECODE\",\"sales_order.tenantsid,settlement_customer_no.customer__customer_group_name\":\"CUSTOMERGROUPNAME\",\"sales_order.tenantsid,settlement_customer_no.customer__customer_no\":\"CUSTOMERCODE\",\"sales_order.tenantsid,settlement_customer_no.customer__customer_group_no\":\"CUSTOMERGROUPNO\",\"sales_order_detail__amount\":\"amount\",\"sales_order_detail.tenantsid,item_no,eoc_company_id.item__graph_no\":\"GRAPHNO\",\"sales_order__sales_department_name\":\"ADMINUNITNAME\",\"sales_order.tenantsid,salesman_no.employee__employee_name\":\"EMPLOYEENAME\",\"sales_order__sales_department_no\":\"ADMINUNITCODE\",\"sales_order_detail.tenantsid,item_no,eoc_company_id.item.tenantsid,feature_group_no.feature_group__feature_group_no\":\"ITEMGROUPNO\",\"sales_order_detail.tenantsid,item_no,eoc_company_id.item.tenantsid,feature_group_no.feature_group__feature_group_name\":\"ITEMGROUPNAME\",\"sales_order.tenantsid,settlement_customer_no.customer__customer_name\":\"CUSTOMERNAME\",\"sales_order_detail__local_curr_not_tax_amount\":\"local_curr_not_tax_amount\"},\"modelId\":\"1711193170720636929\",\"eocMaps\":[{\"eocCompanyId\":\"16\",\"eocCompanyName\":\"示例公司A\"},{\"eocCompanyId\":\"zc03\",\"eocCompanyName\":\"zc03\"},{\"eocCompanyId\":\"15\",\"eocCompanyName\":\"示例公司B\"},{\"eocCompanyId\":\"ZC01\",\"eocCompanyName\":\"ZC01\"},{\"eocCompanyId\":\"1229\",\"eocCompanyName\":\"1229\"},{\"eocCompanyId\":\"zc001\",\"eocCompanyName\":\"zc001\"},{\"eocCompanyId\":\"1\",\"eocCompanyName\":\"示例公司C\"},{\"eocCompanyId\":\"Z03\",\"eocCompanyName\":\"Z03\"},{\"eocCompanyId\":\"0324\",\"eocCompanyName\":\"示例公司D\"},{\"eocCompanyId\":\"Z02\",\"eocCompanyName\":\"Z02\"},{\"eocCompanyId\":\"00D01\",\"eocCompanyName\":\"00D01\"},{\"eocCompanyId\":\"Z01\",\"eocCompanyName\":\"Z01\"},{\"eocCompanyId\":\"007\",\"eocCompanyName\":\"007\"},{\"eocCompanyId\":\"J02\",\"eocCompanyName\":\"示例公司E\"},{\"eocCompanyId\":\"J01\",\"eocCompanyName\":\"J01\"},{\"eocCompanyId\":\"gbq01\",\"eocCompanyName\":\"gbq01\"},{\"eocCompanyId\":\"default\",\"eocCompanyName\":\"预设公司别\"},{\"eocCompanyId\":\"Cm01\",\"eocCompanyName\":\"Cm01\"},{\"eocCompanyId\":\"B01\",\"eocCompanyName\":\"B01\"},{\"eocCompanyId\":\"987\",\"eocCompanyName\":\"987\"},{\"eocCompanyId\":\"5\",\"eocCompanyName\":\"示例公司F\"},{\"eocCompanyId\":\"3\",\"eocCompanyName\":\"示例公司G\"},{\"eocCompanyId\":\"2\",\"eocCompanyName\":\"示例公司H\"}],\"dataType\":1,\"havingFilters\":[],\"distinct\":false,\"params\":[{\"releaseFlag\":0,\"field\":\"start_time\",\"dataType\":1,\"name\":\"订单日期\",\"value\":\"2024-01-01\",\"key\":\"a111c5d6-fedb-4064-8bfe-71b9354f3f53\",\"required\":\"0\"},{\"releaseFlag\":0,\"field\":\"end_time\",\"dataType\":1,\"name\":\"订单日期\",\"value\":\"2024-12-31\",\"key\":\"934e9d78-6332-47f6-9b98-0516d4218359\",\"required\":\"0\"}],\"fixedFields\":[],\"computedFields\":[{\"groupType\":\"m\",\"expression\":\"[sales_order_detail__local_curr_not_tax_amount]+[sales_order_detail__local_curr_tax]\",\"code\":\"sales_order_detail__amount\",\"field\":\"sales_order_detail__amount\",\"meta\":\"\",\"dataType\":3,\"formName\":\"sales_order_detail\",\"name\":\"本币含税金额\"},{\"groupType\":\"d\",\"expression\":\"DATEPART(m,[sales_order__so_date])\",\"code\":\"sales_order__MONTH\",\"field\":\"sales_order__MONTH\",\"meta\":\"\",\"dataType\":7,\"formName\":\"sales_order\",\"name\":\"月份\"}],\"fixedFieldsOld\":[],\"filter\":{\"children\":[{\"children\":[],\"leftValue\":\"sales_order__so_date\",\"rightValue\":\"start_time#end_time\",\"type\":\"list\",\"operator\":\"between\",\"key\":\"a111c5d6-fedb-4064-8bfe-71b9354f3f53#934e9d78-6332-47f6-9b98-0516d4218359\",\"logical\":\"and\",\"rightType\":\"param\"},{\"children\":[],\"leftValue\":\"sales_order__manage_status\",\"rightValue\":\"0\",\"type\":\"list\",\"operator\":\"not_eq\",\"logical\":\"and\",\"rightType\":\"const\"}],\"logical\":\"and\",\"rightType\":\"const\"},\"modelName\":\"销售订单\",\"measures\":[{\"filter\":{\"children\":[],\"logical\":\"and\"},\"field\":\"sales_order_detail__amount\",\"dataType\":3,\"aggregator\":{\"functionName\":\"求和\",\"function\":\"sum\",\"distinct\":false},\"name\":\"本币含税金额\"},{\"filter\":{\"children\":[],\"logical\":\"and\"},\"field\":\"sales_order_detail__order_qty\",\"dataType\":3,\"aggregator\":{\"functionName\":\"求和\",\"function\":\"sum\",\"distinct\":false},\"name\":\"订单数量\"},{\"filter\":{\"children\":[],\"logical\":\"and\"},\"field\":\"sales_order_detail__local_curr_not_tax_amount\",\"dataType\":3,\"aggregator\":{\"functionName\":\"求和\",\"function\":\"sum\",\"distinct\":false},\"name\":\"本币未税金额\"}],\"modelCode\":\"salesorder\",\"showType\":1,\"sortFields\":[],\"page\":{\"pageNo\":1,\"pageSize\":5000},\"resultType\":\"table\",\"dimensions\":[{\"field\":\"sales_order_detail.tenantsid,item_no,eoc_company_id.item__item_no\",\"defaultValue\":\"auto\",\"dataType\":0,\"name\":\"品号\"},{\"field\":\"sales_order_detail.tenantsid,item_no,eoc_company_id.item__item_name\",\"defaultValue\":\"auto\",\"dataType\":0,\"name\":\"品名\"},{\"field\":\"sales_order_detail.tenantsid,item_no,eoc_company_id.item__graph_no\",\"defaultValue\":\"auto\",\"dataType\":0,\"name\":\"图号\"},{\"field\":\"sales_order.tenantsid,salesman_no.employee__employee_no\",\"defaultValue\":\"auto\",\"dataType\":0,\"name\":\"员工编号\"},{\"field\":\"sales_order.tenantsid,salesman_no.employee__employee_name\",\"defaultValue\":\"auto\",\"dataType\":0,\"name\":\"员工姓名\"},{\"field\":\"sales_order__sales_department_no\",\"defaultValue\":\"auto\",\"dataType\":0,\"name\":\"销售部门编号\"},{\"field\":\"sales_order__sales_department_name\",\"defaultValue\":\"auto\",\"dataType\":0,\"name\":\"销售部门名称\"},{\"field\":\"sales_order_detail.tenantsid,item_no,eoc_company_id.item.tenantsid,feature_group_no.feature_group__feature_group_no\",\"defaultValue\":\"auto\",\"dataType\":0,\"name\":\"群组编号\"},{\"field\":\"sales_order_detail.tenantsid,item_no,eoc_company_id.item.tenantsid,feature_group_no.feature_group__feature_group_name\",\"defaultValue\":\"auto\",\"dataType\":0,\"name\":\"群组名称\"},{\"field\":\"sales_order.tenantsid,settlement_customer_no.customer__customer_no\",\"defaultValue\":\"auto\",\"dataType\":0,\"name\":\"客户编号\"},{\"field\":\"sales_order.tenantsid,settlement_customer_no.customer__customer_name\",\"defaultValue\":\"auto\",\"dataType\":0,\"name\":\"客户名称\"},{\"field\":\"sales_order.tenantsid,settlement_customer_no.customer__customer_group_no\",\"defaultValue\":\"auto\",\"dataType\":0,\"name\":\"客户群组编号\"},{\"field\":\"sales_order.tenantsid,settlement_customer_no.customer__customer_group_name\",\"defaultValue\":\"auto\",\"dataType\":0,\"name\":\"客户群组名称\"}]}\n"),
            "AthenaHZTest",
            "zh_CN",
            "<USER_TOKEN>",
            "demo.user@company.example",
            "AthenaHZTest",
            eocMaps,
            roles,
            "1223344555223");
  }

}
