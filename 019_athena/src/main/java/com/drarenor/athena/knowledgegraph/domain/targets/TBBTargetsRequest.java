/*
 * Carries one tenant id with the batch of TBBTarget indicators to update. Lombok supplies the
 * accessors, a builder and both constructors.
 */
package com.drarenor.athena.knowledgegraph.domain.targets;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TBBTargetsRequest {
    /**
     * 租户id
     */
    private String tenantId;
    /**
     * 一组需要更新的指标
     */
    private List<TBBTarget> indicator_detail;
}
