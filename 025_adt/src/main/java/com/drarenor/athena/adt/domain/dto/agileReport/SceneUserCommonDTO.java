/*
 * A who entry of a scene: a type string and its list of value maps.
 */
package com.drarenor.athena.adt.domain.dto.agileReport;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class SceneUserCommonDTO {

    private String type;

    private List<Map<String, Object>> value;
}
