/*
 * Response payload telling whether the current goods item is billed, plus how many applications
 * may open it.
 */
package com.drarenor.athena.adt.domain.dto.km;

import lombok.Data;

import java.io.Serializable;

@Data
public class KMIsBillingGoodsResDTO implements Serializable {

    /**
     * 是否开通当前商品
     */
    private boolean isBilling;
    /**
     * 可以开通当前商品的申请数量
     */
    private Integer applyCount;
}
