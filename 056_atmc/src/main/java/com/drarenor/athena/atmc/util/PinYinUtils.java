package com.drarenor.athena.atmc.util;

import lombok.Data;

/**
 * PinYinUtils
 */
@Data
public class PinYinUtils {

}
