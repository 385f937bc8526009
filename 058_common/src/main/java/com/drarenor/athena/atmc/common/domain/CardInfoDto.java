/*
 * Carries a card's free-form info map, a re-approval comment and its list of CardItemDto entries.
 */
package com.drarenor.athena.atmc.common.domain;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class CardInfoDto {
    private Map<String, Object> cardInfo;
    private String reApprovalComment;
    private List<CardItemDto> cardItemList;

}
