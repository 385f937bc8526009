/*
 * Serializable request bean carrying the form, submitter, reimbursement user, process and task
 * fields of a callout, all as strings except two string lists; Lombok generates accessors, equals,
 * hashCode, constructors and a builder.
 */
package com.drarenor.athena.semc.vo.maycur;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class MaycurCalloutParamsReq implements Serializable {

    private String entCode;
    private String formCode;
    private String formDataCode;
    private String formName;
    private String formType;
    private String formSubType;
    private String submitter;
    private String submitterName;
    private String reimUser;
    private String reimUserName;
    private String reason;
    private String procInsId;
    private String eventScenario;
    private String taskId;
    private String taskActionType;
    private List<String> taskAssignee;
    /**
     * Kept as plain text, so no date parsing or format check happens in this class.
     */
    private String eventTime;
    private String allocationCode;
    private List<String> assigneUserCodes;
}
