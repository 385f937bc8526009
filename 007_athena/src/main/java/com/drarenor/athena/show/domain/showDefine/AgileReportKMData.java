/*
 * Lombok data class for a report's settings: scene title and scene, refresh and page-turning
 * frequencies, show types and show entries, action and layout identifiers, codes and action
 * relations.
 */
package com.drarenor.athena.show.domain.showDefine;

import com.drarenor.athena.show.domain.agileDataDTO.AgileDataRelationDTO;
import com.drarenor.athena.show.domain.agileDataDTO.AgileReportShow;
import com.drarenor.athena.show.domain.agileDataDTO.AgileReportShowTypeDTO;
import com.drarenor.athena.show.domain.agileDataDTO.SceneDTO;
import lombok.Data;
import lombok.ToString;

import java.util.List;

@Data
@ToString
public class AgileReportKMData {
    private String sceneTitle;
    private SceneDTO scene;
    private Integer flashFrequency;
    private Integer pageTurningFrequency;
    private List<AgileReportShowTypeDTO> showType;
    private List<AgileReportShow> show;
    private String actionId;
    private String code;
    private String appCode;
    private List<AgileDataRelationDTO> actionRelation;
    private String layoutId;
}
