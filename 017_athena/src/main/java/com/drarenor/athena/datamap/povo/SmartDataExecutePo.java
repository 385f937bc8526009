/*
 * Execution input with tenant, action id, eoc map and untyped parameter list; both collections
 * start empty.
 */
package com.drarenor.athena.datamap.povo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class SmartDataExecutePo {

    private Map<String, Object> eocMap = new HashMap<>();

    private String tenantId;

    private String actionId;

    private List paras = new ArrayList();
}
