package com.drarenor.athena.atmc.util;

import lombok.Data;

/**
 * SubmitActionUtil
 */
@Data
public class SubmitActionUtil {

}
