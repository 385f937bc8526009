/*
 * Carries a page's DSL payload and turns it into a new PageDsl domain object through
 * createPageDsl. Only application, version, lang, pageDesignCode, dsl and name are carried across;
 * code, type and designTime stay on the DTO.
 */
package com.drarenor.athena.dto;

import com.drarenor.athena.domain.Dsl;
import com.drarenor.athena.domain.PageDesignTime;
import com.drarenor.athena.domain.PageDsl;
import com.drarenor.athena.dto.action.MultiLanguageDTO;
import com.drarenor.athena.utils.CurThreadInfoUtils;
import com.drarenor.athena.utils.user.UserHelper;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

@Data
public class PageDslDto {
    private String code;
    /**
     * Starts as an empty Dsl, so a DTO built without one does not hand createPageDsl a null.
     */
    private Dsl dsl = new Dsl();
    @Schema(description = "页面类型|browse-浏览，edit-编辑")
    private String type;
    private PageDesignTime designTime;
    private String name;
    private String pageDesignCode;
    private String application;
    private String version;
    private Map<String, MultiLanguageDTO> lang = new HashMap<>();

    public PageDsl createPageDsl() {
        PageDsl pageDsl = new PageDsl();
        pageDsl.setAdpApplication(this.application);
        // The tenant comes from the calling thread's token, not from the DTO, so this needs a
        // request context with a current tenant.
        pageDsl.setAdpTenantId(CurThreadInfoUtils.getCurTokenTenant().getTenantId());
        pageDsl.setVersion(this.version);
        pageDsl.setLang(this.lang);
        pageDsl.setPageDesignCode(this.pageDesignCode);
        pageDsl.setDsl(this.dsl);
        pageDsl.setName(this.name);
        // Both creation and edit stamps are filled, so a new page starts with edit info too.
        UserHelper.fillCreateInfo(pageDsl);
        UserHelper.fillEditInfo(pageDsl);

        return pageDsl;
    }
}
