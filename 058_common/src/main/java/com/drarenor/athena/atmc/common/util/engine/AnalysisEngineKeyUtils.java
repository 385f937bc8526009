package com.drarenor.athena.atmc.common.util.engine;

import lombok.Data;

/**
 * AnalysisEngineKeyUtils
 */
@Data
public class AnalysisEngineKeyUtils {

}
