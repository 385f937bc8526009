/*
 * Plain Lombok @Data holder with task and process identifiers, both a single pinningUser and a
 * pinningUsers list, and a list of serial-number and task-id pairs.
 */
package com.drarenor.athena.atmc.pinning.model;

import java.util.List;

import lombok.Data;

@Data
public class TaskPinningUserDTO {
    private Long mainTaskId;
    private String processSerialNumber;
    private List<String> pinningUsers;
    private String pinningUser;
    private String taskPerformId;
    private Integer type;
    private List<ProcessSerialNumberMainTaskIddDTO> processSerialNumberMainTaskIddDTOList;

}
