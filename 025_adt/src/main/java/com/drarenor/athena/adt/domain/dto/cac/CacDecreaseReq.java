/*
 * Deduction request naming goods, tenant and module, filled from an Athena message event by a
 * static factory.
 */
package com.drarenor.athena.adt.domain.dto.cac;

import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import lombok.Data;

import java.io.Serializable;

@Data
public class CacDecreaseReq implements Serializable {
	/**
	 * 商品代碼
	 */
	private String goodsCode;
	/**
	 * 租戶ID
	 */
	private String tenantId;
	/**
	 * 模組ID
	 */
	private String moduleId;
	/**
	 * 扣減量
	 */
	private Integer decreaseCount;

	public static CacDecreaseReq builderCacDecrease(AthenaMessageEvent athenaMessageEvent){
		CacDecreaseReq cacDecreaseReqDto = new CacDecreaseReq();
		// Each event deducts exactly one unit, and the event's app code becomes the module ID.
		cacDecreaseReqDto.setDecreaseCount(1);
		cacDecreaseReqDto.setModuleId(athenaMessageEvent.getAppCode());
		cacDecreaseReqDto.setGoodsCode(athenaMessageEvent.getGoodsCode());
		// The event must carry a user, or getUser().getTenantId() throws NullPointerException.
		cacDecreaseReqDto.setTenantId(athenaMessageEvent.getUser().getTenantId());
		return cacDecreaseReqDto;
	}
}
