package com.drarenor.athena.atmc.util;

import lombok.Data;

/**
 * PropertyPlaceholderUtil
 */
@Data
public class PropertyPlaceholderUtil {

}
