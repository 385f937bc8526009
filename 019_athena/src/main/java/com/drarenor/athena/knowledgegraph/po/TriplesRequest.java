/*
 * Bundles a scene triple, a version and nested triple lists, where keepAllNodes starts false
 * unless set.
 */
package com.drarenor.athena.knowledgegraph.po;

import com.drarenor.athena.knowledgegraph.vo.TriplesVO;
import lombok.Data;

import java.util.List;

@Data
public class TriplesRequest {

    private TriplesVO scene;

    private String version;

    private Boolean keepAllNodes = false;

    private List<List<TriplesVO>> triplesVOList;
}
