/*
 * Describes a BI board layout: titles and tips plus a list of chart designs, each pointing to data
 * sets by string id.
 */
package com.drarenor.athena.adt.agileReport.controller.dto;

import lombok.Data;

import java.util.List;

@Data
public class ScrumBIBoardDTO {
    private String boardTitle;
    private String title;
    private List<BoardDesign> boardDesign;
    private String tips;



    /**
     * One chart on the board.
     */
    @Data
    public static class BoardDesign {

        private String id;
        private String chartTitle;
        private List<String> dataSetId;
        private String question;
        private String chartType;
        private String showContent;
    }

}
