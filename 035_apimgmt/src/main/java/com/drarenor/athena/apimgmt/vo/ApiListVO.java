package com.drarenor.athena.apimgmt.vo;

import java.util.List;
import lombok.Data;

@Data
public class ApiListVO {
    private String projectName;
    private boolean projectHasVersion;
    private java.util.List<String> projectVersionNameList;
    /**
     * This is a separate field; nothing here fills it from projectVersionNameList.
     */
    private String projectVersionNameListStr;
    private String description;
    private String remark;
    private String tag;
    private String categoryName;
    private String syncType;
    private Integer approvedStatusCode;
    private String firstApplicant;
    private String lastApplicant;
    private Long apiId;
    private Long categoryId;
    private String version;
    private Long apiVerId;
    private String approvedTime;
    private String name;
    private String branch;
    private String msgFormat;
    private String requester;
    private String provider;
    private String tenantId;
    private String buildAcct;
    private String buildTime;
    private String designTenantId;
    private String teamId;
    private String apiType;
    private String approvedStatus;
}
