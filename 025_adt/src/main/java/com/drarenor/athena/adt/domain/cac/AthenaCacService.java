package com.drarenor.athena.adt.domain.cac;

import com.drarenor.athena.adt.domain.dto.cac.CacCurrent;
import com.drarenor.athena.adt.domain.dto.cac.CacDecreaseReq;
import com.drarenor.athena.adt.domain.dto.cac.CacGoods;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

/**
 * Reads and decrements tenant authorization counts for an application goods code on behalf of a
 * user.
 */
public interface AthenaCacService {

	/**
	 * 根据应用goodsCode 查询cac 授权信息
	 * @param user
	 * @param goodsCode
	 * @return
	 */
	CacGoods getCacCurrentTenantGoods(AuthoredUser user, String goodsCode);

	/**
	 *根据应用goodsCode 扣减cac 次数信息
	 * @param user
	 * @param cacDecreaseReq
	 * @return
	 */
	CacCurrent decreaseCurrentTenant(AuthoredUser user, CacDecreaseReq cacDecreaseReq);

}
