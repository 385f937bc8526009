/*
 * Business form of a solution plan. SolutionConvertor copies it to and from ApplicationConfig and
 * to SolutionPlanDetailDTO, and ExportDataConvertor copies it to SolutionPlanSaveDTO, all by
 * same-name properties through Hutool BeanUtil. Renaming or retyping a field here can silently
 * drop that value in any of those conversions, so the names have to stay aligned across those
 * types.
 */
package com.drarenor.athena.bo.assembly;

import com.drarenor.athena.dto.action.MultiLanguageDTO;
import com.drarenor.athena.dto.assembly.designer.DesignerBaseInfoDTO;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanDetailDTO;
import com.drarenor.athena.dto.common.UrlDTO;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 解决方案（以 ApplicationConfig 文档存放，type 为方案编码）
 */
@Data
public class SolutionPlan implements IVersion {
    private String id;
    private String name;
    private String type;
    private String icon;
    private String status;
    private Integer category;
    private String version;
    private String img;
    private String detailUrl;
    private String description;
    private String assemblyType;
    private String owner;
    private Integer appType;
    /**
     * Designers are held as DesignerBaseInfoDTO, the same type that
     * DesignerConvertor.saveDTOToBaseInfoDTO produces, so saved designers can be placed here
     * without another conversion.
     */
    private List<DesignerBaseInfoDTO> designerList;
    private List<DesignerBaseInfoDTO> designerForAddList;
    private Integer frontBizSetupPageIdx;
    private Map<String, Object> canvas;
    private String layoutMode;
    private UrlDTO ssoConfig;
    /**
     * The four callback lists share the element type AppCallBackDTO, and this class neither reads
     * nor fills any of them.
     */
    private List<SolutionPlanDetailDTO.AppCallBackDTO> appCreateCallback;
    private List<SolutionPlanDetailDTO.AppCallBackDTO> appUpdateCallback;
    private List<SolutionPlanDetailDTO.AppCallBackDTO> compile;
    private List<SolutionPlanDetailDTO.AppCallBackDTO> publish;
    private Boolean isStdPublish;
    private Map<String, MultiLanguageDTO<String>> lang;
    private Map<String, Object> mergeJson;
    private Date publishTime;
    private String publishBy;
    private LocalDateTime createTime;
    private LocalDateTime editTime;
    private String createBy;
    private String editBy;
}
