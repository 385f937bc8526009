package com.drarenor.athena.atmc.common.util;

import lombok.Data;

/**
 * StringUtil
 */
@Data
public class StringUtil {

}
