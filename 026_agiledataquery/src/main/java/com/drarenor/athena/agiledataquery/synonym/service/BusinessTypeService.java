/*
 * Declares business-type operations scoped by tenant and app code: paged listing by pageNo and
 * pageSize, a system lookup by business type, an update of one record, and a sync.
 */
package com.drarenor.athena.agiledataquery.synonym.service;

import com.drarenor.athena.agiledataquery.synonym.domain.BusinessType;
import com.drarenor.athena.agiledataquery.synonym.domain.po.PageVo;

public interface BusinessTypeService {

     PageVo<BusinessType> getPage(String tenantId,String appCode,int pageNo,int pageSize);

     BusinessType getSystemOne(String tenantId, String businessType);


     /**
      * 修改
      * @param businessType
      */
     void update(BusinessType businessType);

     /**
      * 同步数据
      * 工作台无此数据的进行创建，多的进行删除
      * @param appCode
      */
     void syncData(String tenantId,String appCode);
}
