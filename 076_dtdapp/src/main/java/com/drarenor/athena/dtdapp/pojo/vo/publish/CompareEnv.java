/*
 * Holds an old and a new environment as untyped maps for comparison.
 */
package com.drarenor.athena.dtdapp.pojo.vo.publish;

import java.util.Map;
import lombok.Data;

@Data
public class CompareEnv {
    private Map<String,Object> oldEnv;
    private Map<String,Object> newEnv;
}
