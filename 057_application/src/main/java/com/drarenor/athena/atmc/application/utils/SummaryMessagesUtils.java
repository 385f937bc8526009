package com.drarenor.athena.atmc.application.utils;

import lombok.Data;

/**
 * SummaryMessagesUtils
 */
@Data
public class SummaryMessagesUtils {

}
