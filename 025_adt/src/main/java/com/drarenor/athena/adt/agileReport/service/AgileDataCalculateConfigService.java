/*
 * Contract for calculation-standard configuration: CRUD on AgileDataCalculateConfig, per-user
 * lookups, updating or deleting calculation markers by an application id-and-number string, and
 * billing checks through external goods lookups.
 */
package com.drarenor.athena.adt.agileReport.service;

import com.drarenor.athena.adt.domain.dto.cac.CacGoods;
import com.drarenor.athena.adt.domain.dto.km.KMIsBillingGoodsResDTO;
import com.drarenor.athena.adt.domain.po.AgileDataCalculateConfig;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

/*
    核算物件接口
 */
public interface AgileDataCalculateConfigService {
    /**
     * 基础数据接口 - 核算标准CRUD
     */
    Object insert(AgileDataCalculateConfig agileDataCalculateConfig, AuthoredUser authoredUser);
    /**
     * Like insert, it returns Object, so callers must know the concrete result type.
     */
    Object update(AgileDataCalculateConfig agileDataCalculateConfig, AuthoredUser authoredUser);
    Object delete(AgileDataCalculateConfig agileDataCalculateConfig, AuthoredUser authoredUser);

    /**
     * 2. 按用户获取核算标准
     */
    boolean queryCalculateConfigByUser(AuthoredUser authoredUser);

    /**
     * 3. 根据code替换核算标识
     */
    void updateCalculateTypeByParam(String applicationIdAndNo, String configKey);

    /**
     * 4. 调用cac 获取核算标准
     */
    CacGoods queryCalculateCacByConfig(AuthoredUser authoredUser);

    /**
     * 5. 根据code删除核算标识
     */
    void deleteCalculateTypeByParam(String applicationIdAndNo);

    /**
     * 6. 根据token查询是否计费
     */
    KMIsBillingGoodsResDTO getIsBilling(AuthoredUser authoredUser);

    /**
     * Takes no user argument, unlike the user-scoped queries above.
     */
    AgileDataCalculateConfig queryCalculateConfig();
}
