/*
 * Mobile SSO record service implemented by MobileSsoInfoServiceImpl: a tenant listing narrowed by
 * ids, a duplicate check returning the clashing records, a save returning the id and a lookup by
 * id.
 */
package com.drarenor.athena.semc.service.sso;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.dto.erpsso.QuerySsoListReq;
import com.drarenor.athena.semc.entity.sso.MobileSsoInfo;

import java.util.List;

public interface IMobileSsoInfoService extends IService<MobileSsoInfo> {

    List<MobileSsoInfo> queryMobileLinkSsoList(QuerySsoListReq req);

    List<MobileSsoInfo> existMobileApp(MobileSsoInfo mobileSsoInfo);

    Long saveMobileSso(MobileSsoInfo mobileSsoInfo);

    MobileSsoInfo queryMobileSsoInfo(Long id);
}
