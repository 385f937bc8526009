/*
 * Worker id and its bit width, as returned by a WorkerIdHandler; JaSnowflakeId checks that the id
 * fits the width.
 */
package com.galritor.agile.framework.core.util.algorithm.id.snowflake;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class WorkerIdConfig {

    /**
     * 工作节点ID
     */
    private int workerId;

    /**
     * 工作节点ID 占用位数
     */
    private long workerIdBit;
}
