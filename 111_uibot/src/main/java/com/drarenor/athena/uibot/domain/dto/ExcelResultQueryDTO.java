/*
 * Describes one maintain request. apiType picks the table or cross-check interface, operation
 * picks the action code, and the record fields supply the data. cloudDTOLIST and needExecuteCloud
 * steer the follow-up cloud step.
 */
package com.drarenor.athena.uibot.domain.dto;

import com.drarenor.athena.uibot.domain.ReportMongoDBOPerationDTO;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
import lombok.Data;

import java.util.List;

@Data
public class ExcelResultQueryDTO {
    private String category;
    private String apiType;
    private int operation;
    private ReportMongoPO reportMongoPO;
    private List<ReportMongoPO> reportMongoPOList;
    private List<ReportMongoDBOPerationDTO> cloudDTOLIST;
    private Boolean needExecuteCloud;
}
