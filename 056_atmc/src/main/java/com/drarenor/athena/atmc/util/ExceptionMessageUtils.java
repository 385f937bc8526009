package com.drarenor.athena.atmc.util;

import lombok.Data;

/**
 * ExceptionMessageUtils
 */
@Data
public class ExceptionMessageUtils {

}
