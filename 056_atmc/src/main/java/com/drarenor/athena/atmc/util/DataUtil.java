package com.drarenor.athena.atmc.util;

import lombok.Data;

/**
 * DataUtil
 */
@Data
public class DataUtil {

}
