package com.drarenor.athena.atmc.core.concurrent.pool;

import lombok.Data;

/**
 * DynamicParam
 */
@Data
public class DynamicParam {

}
