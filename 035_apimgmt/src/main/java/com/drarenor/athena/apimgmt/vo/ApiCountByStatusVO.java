/*
 * Turns a map from approval-status codes to API counts into a serializable view holding one count
 * per status and their sum in pageTotal.
 */
package com.drarenor.athena.apimgmt.vo;

import cn.hutool.core.util.NumberUtil;

import com.drarenor.athena.apimgmt.model.ApprovedStatus;

import java.io.Serializable;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class ApiCountByStatusVO implements Serializable {
    private static final long serialVersionUID = 1L;
    private Integer draftNum;
    private Integer underReviewNum;
    private Integer developingNum;
    private Integer confirmedNum;
    private Integer deactivateNum;
    private Integer pageTotal;

    /**
     * A status missing from the map counts as 0, and keys matching none of the five statuses are
     * ignored; e.g. {DRAFT→3, CONFIRM→2} gives draftNum 3, confirmedNum 2, the rest 0, and
     * pageTotal 5.
     */
    public static ApiCountByStatusVO build(Map<Integer, Integer> apiIds) {
        ApiCountByStatusVO result = new ApiCountByStatusVO();
        result.setDraftNum(apiIds.getOrDefault(ApprovedStatus.DRAFT, 0));
        result.setUnderReviewNum(apiIds.getOrDefault(ApprovedStatus.REVIEW, 0));
        result.setDevelopingNum(apiIds.getOrDefault(ApprovedStatus.DEVELOP, 0));
        result.setConfirmedNum(apiIds.getOrDefault(ApprovedStatus.CONFIRM, 0));
        result.setDeactivateNum(apiIds.getOrDefault(ApprovedStatus.DEACTIVATED, 0));
        result.calTotal();
        return result;
    }

    /**
     * Adds the five counts with Hutool and converts the sum to int; setters do not refresh
     * pageTotal, so call this again after changing any count.
     */
    public void calTotal() {
        this.pageTotal = NumberUtil.add(new Number[]{this.draftNum, this.underReviewNum, this.developingNum, this.confirmedNum, this.deactivateNum}).intValue();
    }
}
