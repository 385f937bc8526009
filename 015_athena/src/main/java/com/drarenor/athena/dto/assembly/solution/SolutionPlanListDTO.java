/*
 * Carries one row of a solution plan list and extends the shared base fields. It adds a show-sort
 * value computed from the creation time and the status.
 */
package com.drarenor.athena.dto.assembly.solution;

import com.drarenor.athena.dto.action.MultiLanguageDTO;
import com.drarenor.athena.dto.assembly.designer.DesignerBaseInfoDTO;
import com.drarenor.athena.mongodb.domain.PublishAble;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 解决方案列表项
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SolutionPlanListDTO extends SolutionPlanBaseDTO {
    private Integer category;
    private String version;
    private String img;
    private String description;
    private String assemblyType;
    private String owner;
    private Integer appType;
    private List<DesignerBaseInfoDTO> designerList;
    private Map<String, MultiLanguageDTO<String>> lang;
    /**
     * In this list DTO, publishTime is a formatted LocalDateTime. In the detail DTO it is a Date.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime publishTime;
    private String publishBy;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime createTime;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime editTime;
    private String editBy;

    /**
     * The "obtain" prefix keeps this out of bean getters, so it is not serialised as a property.
     * The computation is left to PublishAble.calShowSort, using createTime and the status
     * inherited from the base.
     */
    public long obtainShowSort() {
        return PublishAble.calShowSort(getCreateTime(), getStatus());
    }
}
