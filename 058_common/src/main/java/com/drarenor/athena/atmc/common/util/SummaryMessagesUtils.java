package com.drarenor.athena.atmc.common.util;

import lombok.Data;

/**
 * SummaryMessagesUtils
 */
@Data
public class SummaryMessagesUtils {

}
