/*
 * Declares business-variable value operations: paged listing per tenant and app code, an update of
 * one value, a sync keyed by tenant and model code, and a no-argument pass over historical
 * records.
 */
package com.drarenor.athena.agiledataquery.synonym.service;

import com.drarenor.athena.agiledataquery.synonym.domain.BusinessVariablesValue;
import com.drarenor.athena.agiledataquery.synonym.domain.po.PageVo;

public interface BusinessVariablesValueService {

     PageVo<BusinessVariablesValue> getPage(String tenantId, String appCode, int pageNo, int pageSize);


     /**
      * 修改
      * @param businessVariablesValue
      */
     void update(BusinessVariablesValue businessVariablesValue);

     /**
      * 同步数据
      * 工作台无此数据的进行创建，多的进行删除
      */
     void syncData(String tenantId, String modelCode);

     /**
      * 处理历史数据
      */
     void dealHistoryData();

}
