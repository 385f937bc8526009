/*
 * Extends MyBatis-Plus CRUD for TenantPortalRecord with a no-argument query for one record and a
 * save from SaveTenantPortalReq that returns nothing.
 */
package com.drarenor.athena.semc.service.homepage;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.dto.homepage.SaveTenantPortalReq;
import com.drarenor.athena.semc.entity.homepage.TenantPortalRecord;

public interface TenantPortalRecordService extends IService<TenantPortalRecord> {
    TenantPortalRecord queryTenantPortal();
    void saveTenantPortal(SaveTenantPortalReq req);

}
