package com.drarenor.athena.atmc.util;

import lombok.Data;

/**
 * RandomUtil
 */
@Data
public class RandomUtil {

}
