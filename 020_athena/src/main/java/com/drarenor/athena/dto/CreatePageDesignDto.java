/*
 * Carries the request for a new page design; templateType is required by @NotEmpty. Its two
 * factory methods turn the request into new PageDesign and PageDsl entities, take the tenant id
 * from the current thread's token, and stamp creator and editor info through UserHelper.
 * pageDslList is not read by either method.
 */
package com.drarenor.athena.dto;

import com.drarenor.athena.domain.PageDesign;
import com.drarenor.athena.domain.PageDsl;
import com.drarenor.athena.dto.action.MultiLanguageDTO;
import com.drarenor.athena.utils.CurThreadInfoUtils;
import com.drarenor.athena.utils.user.UserHelper;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotEmpty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class CreatePageDesignDto {

    @Schema(description = "添加类型|basic_table-基础表格，editable_table-可编辑表格")
    @NotEmpty(message = "templateType不能为空")
    private String templateType;

    @Schema(description = "应用code")
    private String application;

    @Schema(description = "作业名")
    private String name;

    private String version;

    private String dslCode;

    private Boolean isMobile;

    private Map<String, MultiLanguageDTO> lang;

    private List<PageDslDto> pageDslList = new ArrayList<>();

    /**
     * Copies only the design-level fields; version and pageDslList are not used here.
     */
    public PageDesign createPageDesign() {
        PageDesign pageDesign = new PageDesign();
        pageDesign.setLang(lang);
        pageDesign.setName(name);
        pageDesign.setAdpApplication(application);
        // Reads the tenant from the token bound to the current thread, so the method must run on a
        // thread that has one.
        pageDesign.setAdpTenantId(CurThreadInfoUtils.getCurTokenTenant().getTenantId());
        pageDesign.setTemplateType(templateType);
        pageDesign.setIsMobile(isMobile);
        pageDesign.setDslCode(dslCode);
        // Both create and edit info are filled, so a new record starts with both sets of fields
        // stamped.
        UserHelper.fillCreateInfo(pageDesign);
        UserHelper.fillEditInfo(pageDesign);
        return pageDesign;
    }

    /**
     * Sets only application, tenant, version and audit fields; code, name, pageDesignCode and type
     * are left unset.
     */
    public PageDsl createPageDsl() {
        PageDsl pageDsl = new PageDsl();
        pageDsl.setAdpApplication(application);
        pageDsl.setAdpTenantId(CurThreadInfoUtils.getCurTokenTenant().getTenantId());
        pageDsl.setVersion(version);
        UserHelper.fillCreateInfo(pageDsl);
        UserHelper.fillEditInfo(pageDsl);
        return pageDsl;
    }
}
