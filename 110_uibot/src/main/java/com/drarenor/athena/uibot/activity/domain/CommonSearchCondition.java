/*
 * Wraps a list of SearchConditionGroup entries; Lombok generates its accessors and equality.
 */
package com.drarenor.athena.uibot.activity.domain;

import lombok.Data;
import java.util.List;

@Data
public class CommonSearchCondition {
    private List<SearchConditionGroup> searchConditions;
}
