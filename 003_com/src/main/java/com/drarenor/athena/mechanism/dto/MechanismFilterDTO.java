/*
 * Request holder that pairs condition groups with raw rows, each row a map from field name to
 * value.
 */
package com.drarenor.athena.mechanism.dto;

import com.drarenor.athena.mechanism.widgets.config.MechanismConditionGroup;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 按业务条件过滤的数据：条件分组及待过滤的数据
 */
@Data
public class MechanismFilterDTO {

    private List<MechanismConditionGroup> groups;

    private List<Map<String, Object>> dataList;
}
