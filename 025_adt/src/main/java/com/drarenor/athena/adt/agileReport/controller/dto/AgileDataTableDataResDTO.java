/*
 * Table data response: a message, field descriptions and rows, each a list of string-keyed maps.
 */
package com.drarenor.athena.adt.agileReport.controller.dto;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class AgileDataTableDataResDTO {

    private String msg;

    private List<Map<String, Object>> fields;

    private List<Map<String, Object>> data;
}
