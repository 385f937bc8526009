/*
 * Bundles application-to-task relations with the card sort settings so both travel as one value
 * object.
 */
package com.drarenor.athena.knowledgegraph.domain.task;

import com.drarenor.athena.knowledgegraph.domain.application.AppTaskRel;

import java.util.List;

import lombok.Data;

/**
 * @Description 应用与卡片关系和卡片排序信息
 */

@Data
public class AppRelationVO {
    private List<AppTaskRel> appTaskRelList;
    private CardOrder cardOrder;
}
