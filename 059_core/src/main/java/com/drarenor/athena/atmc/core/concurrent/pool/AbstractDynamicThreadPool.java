package com.drarenor.athena.atmc.core.concurrent.pool;

import lombok.Data;

/**
 * AbstractDynamicThreadPool
 */
@Data
public class AbstractDynamicThreadPool {

}
