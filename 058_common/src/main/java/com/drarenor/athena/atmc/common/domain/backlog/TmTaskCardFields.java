/*
 * Plain data holder pairing a source name with a list of field maps; Lombok @Data generates
 * accessors, equals, hashCode and toString.
 */
package com.drarenor.athena.atmc.common.domain.backlog;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class TmTaskCardFields {

    private String dateSourceName;
    private List<Map<String, Object>> taskCardFieldList;
}
