/*
 * Carries the data of a ptm-project-card event as a Lombok bean on top of EventBaseModel; setters
 * return the object itself so calls can chain, and a builder or either constructor can create it.
 */
package com.drarenor.athena.atmc.common.event.model;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmProjectDTO;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

import java.time.LocalDateTime;
import java.util.List;

/**
 * ptm-project-card 通用资料模型
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
@Accessors(chain = true)
public class PtmProjectCardGroupModel extends EventBaseModel {
    private Long id;
    private String projectCode;
    private String projectName;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    private String personInCharge;
    private String personInChargeName;
    private Integer state;
    /**
     * Boxed fields such as this stay null until set, so unboxing an unset value to boolean throws
     * NullPointerException.
     */
    private Boolean completedReport;
    private String engine;
    private String targetId;
    private String targetName;
    private String name;
    private List<PtmProjectDTO> project;
    private List<String> relatedUsers;
}
