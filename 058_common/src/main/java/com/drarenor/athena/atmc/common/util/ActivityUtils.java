package com.drarenor.athena.atmc.common.util;

import lombok.Data;

/**
 * ActivityUtils
 */
@Data
public class ActivityUtils {

}
