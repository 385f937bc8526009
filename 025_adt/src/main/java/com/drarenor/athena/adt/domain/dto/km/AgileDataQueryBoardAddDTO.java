/*
 * Holds the request body for adding a board: one config carries the board's name, codes, message
 * id and tenant and user ids, plus a list of questions with display settings.
 */
package com.drarenor.athena.adt.domain.dto.km;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class AgileDataQueryBoardAddDTO {

    private BoardConfig config;

    @Data
    public static class BoardConfig{
        private String asaCode;
        private String boardName;
        private String dataEntry;
        private Long messageId;
        private String tenantId;
        private String userId;
        private List<DataBoardQuestion> dataBoardQuestions;
    }

    @Data
    public static class DataBoardQuestion{
        private String appCode;
        private String chartTitle;
        private Boolean filterAnalysis;
        private String question;
        private String showType;
        /**
         * Holds open key-value data parameters with no fixed keys.
         */
        private Map<String,Object> dataParam;
    }
}
