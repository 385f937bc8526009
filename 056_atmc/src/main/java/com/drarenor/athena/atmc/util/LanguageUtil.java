package com.drarenor.athena.atmc.util;

import lombok.Data;

/**
 * LanguageUtil
 */
@Data
public class LanguageUtil {

}
