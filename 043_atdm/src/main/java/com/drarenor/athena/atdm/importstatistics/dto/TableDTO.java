/*
 * A name paired with a list of row maps keyed by string.
 */
package com.drarenor.athena.atdm.importstatistics.dto;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class TableDTO {

    private String name;

    private List<Map<String, Object>> data;
}
