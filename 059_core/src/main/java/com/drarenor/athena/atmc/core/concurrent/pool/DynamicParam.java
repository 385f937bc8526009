/*
 * Wanted core and maximum pool sizes that AbstractDynamicThreadPool applies before it runs each
 * task.
 */
package com.drarenor.athena.atmc.core.concurrent.pool;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * DynamicParam
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DynamicParam {
    private Integer coreSize;
    private Integer maxSize;
}
