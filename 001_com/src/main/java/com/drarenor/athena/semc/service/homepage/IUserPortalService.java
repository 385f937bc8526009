/*
 * Extends MyBatis-Plus CRUD for UserPortalRecord with reading the latest record and a save from
 * SaveUserPortalReq that returns a Long.
 */
package com.drarenor.athena.semc.service.homepage;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.dto.homepage.SaveUserPortalReq;
import com.drarenor.athena.semc.entity.homepage.UserPortalRecord;

public interface IUserPortalService extends IService<UserPortalRecord> {
    //查询最近一次更新
    UserPortalRecord queryLatestUserPortal();
    //保存或更新最近一条记录
    Long saveLatestUserPortal(SaveUserPortalReq req);
}
