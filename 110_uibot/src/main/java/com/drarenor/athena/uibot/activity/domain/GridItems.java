/*
 * Holds a list of grids, each of which names only a target string.
 */
package com.drarenor.athena.uibot.activity.domain;

import lombok.Data;
import java.util.List;

@Data
public class GridItems {
    private List<GridItems.Grid> grids;

    @Data
    public static class Grid {
        private String target;
    }
}
