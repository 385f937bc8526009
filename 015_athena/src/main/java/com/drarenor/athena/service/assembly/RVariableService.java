/*
 * Declares runtime-variable lookups: the current runtime variable, a value map for a given model
 * code, a context map, and variable resolution inside a URL.
 */
package com.drarenor.athena.service.assembly;

import com.drarenor.athena.bo.assembly.RuntimeVariable;
import com.drarenor.athena.dto.common.UrlDTO;

import java.util.Map;

public interface RVariableService {

    RuntimeVariable getRuntimeVar();


    Map<String,Object> getRuntimeVarMap(String modelCode);


    /**
     * build context options
     */
    Map<String,Object> buildContextMap();


    /**
     * resolve var in url
     */
    String resolveUrl(UrlDTO urlDTO,String varCode);


}
