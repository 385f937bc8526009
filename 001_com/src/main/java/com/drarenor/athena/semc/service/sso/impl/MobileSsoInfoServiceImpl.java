/*
 * Reads and writes mobile SSO records through MyBatis-Plus. The listing and the duplicate check
 * filter on a tenant id, taken from the request or else from the logged-in user through
 * Utils.getTenantId, and a save fills in a missing tenant from the same context.
 */
package com.drarenor.athena.semc.service.sso.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.semc.dto.erpsso.QuerySsoListReq;
import com.drarenor.athena.semc.entity.sso.MobileSsoInfo;
import com.drarenor.athena.semc.mapper.sso.MobileSsoInfoMapper;
import com.drarenor.athena.semc.service.sso.IMobileSsoInfoService;
import com.drarenor.athena.semc.util.Utils;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class MobileSsoInfoServiceImpl extends ServiceImpl<MobileSsoInfoMapper, MobileSsoInfo> implements IMobileSsoInfoService {

    @Override
    public List<MobileSsoInfo> queryMobileLinkSsoList(QuerySsoListReq req) {
        // A tenant id of only whitespace counts as absent, as does a null request, and both fall
        // back to the caller's tenant.
        String tenantId = req != null && StringUtils.isNotBlank(req.getTenantId()) ? req.getTenantId() : Utils.getTenantId();
        // The IN clause is added only for a non-empty id list, so a null request or an empty list
        // returns every record of the tenant rather than none.
        return list(new LambdaQueryWrapper<MobileSsoInfo>().eq(MobileSsoInfo::getTenantId, tenantId)
                .in(req != null && CollectionUtils.isNotEmpty(req.getIdList()), MobileSsoInfo::getId, req == null ? null : req.getIdList()));
    }

    @Override
    public List<MobileSsoInfo> existMobileApp(MobileSsoInfo mobileSsoInfo) {
        String appToken = mobileSsoInfo.getAppToken();
        // Finds other records of the tenant that clash with this one; the ne clause excludes the
        // record itself only when an id is set. A clash is an equal code, an equal name, or an
        // equal token when the token is non-blank. For example, editing id 7 named A finds any
        // other record named A.
        return list(new LambdaQueryWrapper<MobileSsoInfo>()
                .eq(MobileSsoInfo::getTenantId, Utils.getTenantId())
                .ne(mobileSsoInfo.getId() != null, MobileSsoInfo::getId, mobileSsoInfo.getId())
                .and(w -> w.eq(MobileSsoInfo::getAppCode, mobileSsoInfo.getAppCode()).or().eq(MobileSsoInfo::getAppName, mobileSsoInfo.getAppName())
                        .or(StringUtils.isNotBlank(appToken)).eq(StringUtils.isNotBlank(appToken), MobileSsoInfo::getAppToken, appToken)));
    }

    @Override
    public Long saveMobileSso(MobileSsoInfo mobileSsoInfo) {
        // Only a missing tenant is filled; one already set on the entity is kept.
        if (mobileSsoInfo.getTenantId() == null) {
            mobileSsoInfo.setTenantId(Utils.getTenantId());
        }
        // saveOrUpdate inserts when there is no id or no row with it and updates otherwise. After
        // an insert the generated key is on the entity, which is why the id is read from it next.
        saveOrUpdate(mobileSsoInfo);
        return mobileSsoInfo.getId();
    }

    @Override
    public MobileSsoInfo queryMobileSsoInfo(Long id) {
        return getById(id);
    }
}
