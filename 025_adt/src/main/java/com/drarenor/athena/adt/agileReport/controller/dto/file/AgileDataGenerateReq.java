/*
 * Request body that carries a messageId and a pptId, with Lombok-generated accessors.
 */
package com.drarenor.athena.adt.agileReport.controller.dto.file;

import lombok.Data;

@Data
public class AgileDataGenerateReq {

    private Long messageId;

    private Long pptId;

}
