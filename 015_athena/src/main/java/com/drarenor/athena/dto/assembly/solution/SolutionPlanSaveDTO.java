/*
 * Request body for saving a solution plan: Lombok generates accessors, and Bean Validation checks
 * the description here and the inherited type and name through the getter overrides below. The
 * type doubles as the key exposed through IdKeyDto.
 */
package com.drarenor.athena.dto.assembly.solution;

import com.drarenor.athena.dto.action.MultiLanguageDTO;
import com.drarenor.athena.dto.assembly.IdKeyDto;
import com.drarenor.athena.dto.assembly.designer.DesignerBaseInfoDTO;
import com.drarenor.athena.dto.common.UrlDTO;

import jakarta.validation.constraints.NotBlank;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.validator.constraints.Length;

/**
 * Because callSuper is true, equals and hashCode also compare the fields inherited from
 * SolutionPlanBaseDTO.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SolutionPlanSaveDTO extends SolutionPlanBaseDTO implements SolutionPlanAdapter,IdKeyDto<String,String> {
    /**
     * 1-自有平台，2-标准库，3-标准商店，4-自研商店，5-行业库
     */
    private Integer category;

    /**
     * 版本号
     */
    private String version;

    /**
     * 方案图片URL
     */
    private String img;

    /**
     * 方案详情URL
     */
    private String detailUrl;

    /**
     * 方案描述
     */
    @NotBlank
    @Length(max = 512)
    private String description;

    /**
     * app応用类型
     */
    private String assemblyType;

    /**
     * 方案维护人
     */
    private String owner;

    /**
     * 方案的設計人戶籍
     */
    private List<DesignerBaseInfoDTO> designerList;

    /**
     * 方案的設計人戶籍, 只用在新增,修改设计人是补充操作要生效
     */
    private List<DesignerBaseInfoDTO> designerForAddList;

    /**
     * 後台設定頁 第几页启用前台设定页开关
     */
    private Integer frontBizSetupPageIdx = 0;

    /**
     * 畫布
     */
    private Map<String,Object> canvas;

    /**
     * 业务设定页面布局方式(H:水平,V:垂直)
     */
    private String layoutMode;

    /**
     * SSO配置
     */
    private UrlDTO ssoConfig;

    /**
     * Callback entries for app creation, using the same element type as the compile and publish
     * lists.
     */
    private List<SolutionPlanDetailDTO.AppCallBackDTO> appCreateCallback;

    private List<SolutionPlanDetailDTO.AppCallBackDTO> appUpdateCallback;

    /**
     * 編譯後回調
     */
    private List<SolutionPlanDetailDTO.AppCallBackDTO> compile;

    /**
     * 发布后回调
     */
    private List<SolutionPlanDetailDTO.AppCallBackDTO> publish;

    /**
     * 是否为自研上架
     */
    private Boolean isStdPublish;

    /**
     * 支援语系码
     */
    private Map<String,MultiLanguageDTO<String>> lang;

    /**
     * app合併的json參數
     */
    private Map<String,Object> mergeJson;

    /**
     * Overriding only to attach constraints, since Bean Validation reads annotations on getters;
     * the type must be non-blank and at most 30 characters.
     */
    @Override
    @NotBlank
    @Length(max = 30)
    public String getType() {
        return super.getType();
    }

    /**
     * Same pattern for the name, limited to 40 characters.
     */
    @Override
    @NotBlank
    @Length(max = 40)
    public String getName() {
        return super.getName();
    }

    /**
     * The type is the unique key, so two plans with the same type yield the same key.
     */
    @Override
    public String obtainUniqueKey() {
        return getType();
    }
}
