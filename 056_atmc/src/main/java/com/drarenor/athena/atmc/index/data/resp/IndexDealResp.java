/*
 * Serializable response bean holding project cards, task cards and two counts; Lombok @Data
 * generates its getters, setters, equals, hashCode and toString.
 */
package com.drarenor.athena.atmc.index.data.resp;

import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;
import com.drarenor.athena.atmc.common.domain.project.ProjectCardDTO;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class IndexDealResp implements Serializable {

    private List<ProjectCardDTO> projectList;

    private List<TaskCardDTO> taskList;

    /**
     * Boxed Integer, so it stays null until set rather than defaulting to zero.
     */
    private Integer advancedCount;

    private Integer advancedCountNew;

}
