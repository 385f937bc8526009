/*
 * Lombok holder for a Mongo request: collection name, operation name, a query, and one or several
 * documents.
 */
package com.drarenor.athena.datamap.povo;

import java.util.List;
import java.util.Map;
import lombok.Data;

@Data
public class MongoCrudReq {

    private Map<String, Object> query;

    private List<Map> docs;

    private Map doc;

    private String col;

    private String op;
}
