/*
 * Lombok @Data response DTO for one card's data source, giving the card, project, flow, start
 * time, EOC details and source ids.
 */
package com.drarenor.athena.atmc.task.model;

import com.drarenor.athena.appcore.domain.LanguageMark;
import lombok.Data;

import java.time.LocalDateTime;
import java.util.Map;
import java.util.Set;

@Data
public class TaskDataSourceRespDTO {

    private Long cardId;//卡片id

    private Long projectId;//专案id
    @LanguageMark
    private String projectName;
    private String tmTaskId;//流程id
    private LocalDateTime startTime;//开始时间

    private String eocCode;//EOC代码

    private String eocName;//EOC名称

    private Integer eocType;//EOC类型

    /**
     * Held as a Set, so a repeated source id is kept only once.
     */
    private Set<String> sourceIds;//数据源id

    private Map<String, Object> sourceDetailAction;

    private Map<String, String> businessUnit;
}
