/*
 * Carries the full detail of one solution plan and extends the shared base fields. Its fields line
 * up by name with the ApplicationConfig document, which stores solution plans. AppCallBackDTO is
 * reused there for the callback lists.
 */
package com.drarenor.athena.dto.assembly.solution;

import com.drarenor.athena.dto.action.MultiLanguageDTO;
import com.drarenor.athena.dto.assembly.designer.DesignerBaseInfoDTO;
import com.drarenor.athena.dto.common.UrlDTO;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 解决方案详情
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SolutionPlanDetailDTO extends SolutionPlanBaseDTO implements SolutionPlanAdapter {
    private Integer category;
    private String version;
    private String img;
    private String detailUrl;
    private String description;
    private String assemblyType;
    private String owner;
    private Integer appType;
    /**
     * This holds only the base info of each designer, not their full detail.
     */
    private List<DesignerBaseInfoDTO> designerList;
    private Integer frontBizSetupPageIdx;
    private Map<String, Object> canvas;
    private String layoutMode;
    private UrlDTO ssoConfig;
    /**
     * Each of the four callback lists names the services to call at one lifecycle point: app
     * creation, app update, compile or publish.
     */
    private List<AppCallBackDTO> appCreateCallback;
    private List<AppCallBackDTO> appUpdateCallback;
    private List<AppCallBackDTO> compile;
    private List<AppCallBackDTO> publish;
    private Boolean isStdPublish;
    private Map<String, MultiLanguageDTO<String>> lang;
    /**
     * publishTime is a Date here and carries no format annotation. The two timestamps below it are
     * LocalDateTime and serialise with the pattern shown.
     */
    private Date publishTime;
    private String publishBy;
    /**
     * The pattern has no zone or offset, so the value is written as local wall-clock time.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime createTime;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime editTime;
    private String createBy;
    private String editBy;

    /**
     * 应用创建、更新、编译、发布时回调的服务
     */
    @Data
    public static class AppCallBackDTO {
        private String type;
        private String name;
    }
}
