package com.drarenor.athena.atmc.http.util;

import lombok.Data;

/**
 * AppTimeUtil
 */
@Data
public class AppTimeUtil {

}
