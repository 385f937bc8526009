/*
 * Serializable request carrying a list of metric debug entries, each a free-form map.
 */
package com.drarenor.athena.adt.domain.dto.echo;

import lombok.Data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Request carrying metric debug entries.
 */
@Data
public class MetricDebugMessageReq implements Serializable {

    private List<Map<String,Object>> metricDebugList;
}
