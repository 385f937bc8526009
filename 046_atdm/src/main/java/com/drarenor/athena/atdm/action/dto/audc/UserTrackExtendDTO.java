/*
 * Mutable holder for one user tracking record, including who acted, what operation was done on
 * which target and field, and the work it belongs to; Lombok generates only getters and setters,
 * so instances compare by identity.
 */
package com.drarenor.athena.atdm.action.dto.audc;

import lombok.Getter;
import lombok.Setter;

import java.util.Map;

@Getter
@Setter
public class UserTrackExtendDTO {
    private Long createDate;

    /**
     * createDate and createDateStr are set separately, and nothing here keeps them in step.
     */
    private String createDateStr;

    private Long uniqueId;

    private String clientId;

    private String source;

    private String sessionId;

    private String userId;

    private String tenantId;

    private Long timestamp;

    private String operation;

    private String operationName;

    private String mode;

    private String target;

    private String targetName;

    private String field;

    private String fieldName;

    private String workType;

    private String workPattern;

    private String workCategory;

    private String workCode;

    /**
     * Lombok setters store the given map reference directly, so later changes to the caller's map
     * show through.
     */
    private Map<String,Object> workContent;

    private Map<String,Object> attachData;
}
