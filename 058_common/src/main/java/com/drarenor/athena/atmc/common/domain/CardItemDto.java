/*
 * Holds an activity id and a map of card attributes, with Lombok-generated accessors, equality
 * over both fields, and toString.
 */
package com.drarenor.athena.atmc.common.domain;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@EqualsAndHashCode
@ToString
public class CardItemDto {
	private Long activityId;
	private Map<String, Object> cardInfo;

	public CardItemDto(Long activityId, Map<String, Object> cardInfo) {
		this.activityId = activityId;
		// Only this constructor replaces a null map; the no-arg constructor and the setter can
		// still leave it null.
		if (cardInfo == null) {
			cardInfo = new HashMap<>();
		}
		this.cardInfo = cardInfo;
	}
}
