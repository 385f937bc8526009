package com.drarenor.athena.agiledataquery.domain.definition.actions;

import lombok.Data;

import java.util.List;

/**
 * params and respSets are lists and may be null when nothing is mapped.
 */
@Data
public class MapAction {
    /** Act ID Apis */
    private String actionId;
    /** Enter parameters */
    private List<MapField> params;
    /** Returns the parameters */
    private List<MapField> respSets;
    /** Returns field mapping relationships */
    private String eocMap;
}
