/*
 * Declares the step that turns one nested map into a list of flat rows.
 */
package com.drarenor.athena.executionengine.service.facade.transform;

import java.util.List;
import java.util.Map;

public interface IFlattener {

    /**
     * 压平，拓展map对象为列表.
     */
    List<Map<String, Object>> flatten(String mapKey, Map<String, Object> cMap);

}
