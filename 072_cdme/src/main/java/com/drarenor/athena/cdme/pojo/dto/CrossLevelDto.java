/*
 * Describes a cross-level sync: the tenant, the rule, the rule's original operating unit in
 * eocMap, and the new units in newEocList.
 */
package com.drarenor.athena.cdme.pojo.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 跨层级同步: 规则原运营单元与新的运营单元
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CrossLevelDto {

    private String tenantId;

    private String ruleId;

    private EocDto eocMap;

    private List<EocDto> newEocList;
}
