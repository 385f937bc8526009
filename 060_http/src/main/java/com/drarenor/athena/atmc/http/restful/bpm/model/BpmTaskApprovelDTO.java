package com.drarenor.athena.atmc.http.restful.bpm.model;

import lombok.Data;

import java.util.List;

/**
 * @desc bpm module response body of approval process
 */
@Data
public class BpmTaskApprovelDTO {

    // the code of project definition
    private String projectDefCode;

    // the code of task definition
    private String taskDefCode;

    // the chain of approver
    List<BpmTaskApproveActivityDTO> signProcess;

}
