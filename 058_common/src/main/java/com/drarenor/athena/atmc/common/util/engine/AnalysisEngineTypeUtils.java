package com.drarenor.athena.atmc.common.util.engine;

import lombok.Data;

/**
 * AnalysisEngineTypeUtils
 */
@Data
public class AnalysisEngineTypeUtils {

}
