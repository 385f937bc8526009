/*
 * Lombok-generated data holder describing an AI board layout: an overall grid size in columns and
 * rows, plus a list of chart areas, each carrying a chart ID, its own column and row span, and a
 * position given as start and end indexes on the column and row axes.
 */
package com.drarenor.athena.adt.domain.dto.aiBoard;

import lombok.Data;

import java.util.List;

/**
 * AI看板布局信息
 *
 */
@Data
public class AIBoardLayout {
    /*模板配置*/
    private layoutAll overallLayout;
    private List<layoutArea> charts;
    @Data
    public static class layoutIndex {
        private Integer start;
        private Integer end;
    }
    @Data
    public static class layoutDimensions {
        private Integer areaCols;
        private Integer areaRow;
    }
    @Data
    public static class layoutPosition {
        private layoutIndex layoutCol; //index并列值，取同一层级的对应字段
        private layoutIndex layoutRow;
    }
    @Data
    public static class layoutAll {
        private Integer layoutCols;
        private Integer layoutRows;
    }
    @Data
    public static class  layoutArea {
        private String chartId; //区域ID
        private layoutDimensions dimensions;
        private layoutPosition position;
    }
}
