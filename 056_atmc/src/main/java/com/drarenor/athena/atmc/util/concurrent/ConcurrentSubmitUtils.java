package com.drarenor.athena.atmc.util.concurrent;

import lombok.Data;

/**
 * ConcurrentSubmitUtils
 */
@Data
public class ConcurrentSubmitUtils {

}
