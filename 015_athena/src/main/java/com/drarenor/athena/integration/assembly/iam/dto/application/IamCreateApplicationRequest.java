/*
 * Carries the data for creating an application record, with Lombok @Data supplying the accessors.
 * The static build method takes the names, id and remarks from a SolutionPlan and the logo from
 * its second argument. It sets every remaining flag and code to a constant, so callers only supply
 * the plan and a logo URL.
 */
package com.drarenor.athena.integration.assembly.iam.dto.application;

import com.drarenor.athena.bo.assembly.SolutionPlan;
import com.drarenor.athena.dto.action.MultiLanguageDTO;

import java.util.Map;

import lombok.Data;

@Data
public class IamCreateApplicationRequest {

    private String id;

    private String nameCN;

    private String nameTW;

    private String nameUS;

    private String logoImageUrl;

    /**
     * 系统类型
     */
    private Integer sysType;

    /**
     * 备注
     */
    private String remarks;

    /**
     * 是否非研发
     */
    private Boolean nonDev;

    /**
     * 是否通用性软件
     */
    private Integer common;

    /**
     * 研发平台
     */
    private Integer devPlatform;

    /**
     * 是否码上应用导流
     */
    private Boolean landingApp;

    /**
     * 系统分类
     */
    private Integer sysCategory;

    /**
     * 是否启用鉴权
     */
    private Boolean enableAuth;

    public static IamCreateApplicationRequest build(SolutionPlan solutionPlan,
                                                    String logoUrl) {
        IamCreateApplicationRequest request = new IamCreateApplicationRequest();
        Map<String, MultiLanguageDTO<String>> lang = solutionPlan.getLang();
        // The three localized names come from the "name" entry of the plan's language map. If the
        // map is null or lacks that key, the plain plan name fills all three.
        if (lang != null && lang.containsKey("name")) {
            MultiLanguageDTO<String> name = lang.get("name");
            request.setNameCN(name.getZh_CN());
            request.setNameTW(name.getZh_TW());
            request.setNameUS(name.getEn_US());
        } else {
            request.setNameCN(solutionPlan.getName());
            request.setNameTW(solutionPlan.getName());
            request.setNameUS(solutionPlan.getName());
        }
        // The application id is the plan's type rather than a generated value.
        request.setId(solutionPlan.getType());
        request.setLogoImageUrl(logoUrl);
        request.setSysType(1);
        request.setRemarks(solutionPlan.getDescription());
        request.setNonDev(false);
        request.setCommon(0);
        request.setDevPlatform(0);
        request.setLandingApp(false);
        request.setSysCategory(1);
        // enableAuth is set to null explicitly, the same as its default value.
        request.setEnableAuth(null);
        return request;
    }

}
