package com.drarenor.athena.atmc.common.util;

import lombok.Data;

/**
 * CommonUtils
 */
@Data
public class CommonUtils {

}
