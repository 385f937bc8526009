/*
 * Links an action id and scene node type to its list of show type entries.
 */
package com.drarenor.athena.show.domain.agileDataDTO;

import lombok.Data;

import java.util.List;

@Data
public class AgileReportShowTypeDTO {

    private String actionId;

    private List<AgileReportShowTypeInfoDTO> type;

    private String sceneNodeType;

}
