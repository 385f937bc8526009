/*
 * Describes a board by code, id, name and a multi-dialogue flag; no field of the outer class uses
 * the nested BoardQuestion type.
 */
package com.drarenor.athena.adt.domain.dto.km;

import lombok.Data;

import java.util.Map;

@Data
public class AgileDataQueryBoardDTO {

    private String asaCode;
    private String boardId;
    private String boardName;
    private Boolean multiDialogue;

    @Data
    public static class BoardQuestion{
        private String appCode;
        private String chartTitle;
        private String question;
        private Integer showType;
        private String snapshotId;
        private Map<String,Object> solutionStep;
    }
}
