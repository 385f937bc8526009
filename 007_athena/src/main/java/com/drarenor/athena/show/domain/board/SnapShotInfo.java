/*
 * Holds a snapshot id and a nested context whose business parameters, scene and pulled data rows
 * are all untyped string-keyed maps.
 */
package com.drarenor.athena.show.domain.board;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class SnapShotInfo {

    private String snapshotId;

    private SnapShotInfoContext context;

    @Data
    public static class SnapShotInfoContext {
        private Map<String, Object> bizParams;

        private Map<String, Object> scene;

        private List<Map<String, Object>> pullData;
    }

}
