package com.drarenor.athena.atmc.http.util;

import lombok.Data;

/**
 * AtmcStrUtil
 */
@Data
public class AtmcStrUtil {

}
