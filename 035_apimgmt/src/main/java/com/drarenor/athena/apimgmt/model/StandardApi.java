/*
 * MyBatis-Plus entity for the standard_api table, mapped with the ApiResultMap result map. Its
 * non-column fields hold its versions, its project bindings and its dictionary entries. Setters
 * for the dictionary entries and for the id copy ids into the matching columns and child rows,
 * which keeps an object graph built in memory consistent. The checks branch on the openapi type:
 * open APIs get a looser name rule and skip the MDC sync, the batch check and the required
 * data-name check. checkPaging decides whether the paging data names apply.
 */
package com.drarenor.athena.apimgmt.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.apimgmt.constants.ApimgmtConstant;
import com.drarenor.athena.apimgmt.constants.ApiTypeConstants;
import com.drarenor.athena.apimgmt.dto.ApiParamTextReqDto;
import com.drarenor.athena.apimgmt.dto.ApiProjectInfoBo;
import com.drarenor.athena.apimgmt.enums.LocaleEnum;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * An API (name, branch, tenant) with its versions and project bindings.
 */
@Data
@TableName(value = "standard_api", resultMap = "ApiResultMap")
public class StandardApi implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableField("name")
    private String name;

    @TableField("tenant_id")
    private String tenantId;

    /**
     * Child versions, appended by addStandardApiVersion. They are excluded from toString and
     * equals/hashCode because each version points back to this API, and following both directions
     * would recurse without end.
     */
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    @TableField(exist = false)
    private List<StandardApiVersion> standardApiVersions = new ArrayList<>();

    @TableField("branch")
    private String branch;

    @TableField("team_id")
    private String teamId;

    @TableField("team_type")
    private String teamType;

    @TableField("design_tenant_id")
    private String designTenantId;

    @TableField("build_acct")
    private String buildAcct;

    @TableField("is_batch")
    private Boolean isBatch;

    @TableField(exist = false)
    private com.drarenor.athena.apimgmt.model.StandardApiSyncType standardApiSyncType;

    @TableField("provider")
    private String provider;

    @TableField("requester")
    private String requester;

    @TableField("msg_format")
    private String msgFormat;

    @TableField("parent_api_name")
    private String parentApiName;

    @TableField("parent_branch")
    private String parentBranch;

    @TableField("parent_api_tenant_id")
    private String parentApiTenantId;

    @TableField("first_applicant")
    private String firstApplicant;

    @TableField(exist = false)
    private ApiParamTextReqDto apiParamText;

    @TableField("description_zh_cn")
    private String descriptionZhCn;

    @TableField("remark_zh_cn")
    private String remarkZhCn;

    @TableField(exist = false)
    private com.drarenor.athena.apimgmt.model.StandardApiCategory standardApiCategory;

    @TableField("description_zh_tw")
    private String descriptionZhTw;

    @TableField("remark_zh_tw")
    private String remarkZhTw;

    @TableField("description_en_us")
    private String descriptionEnUs;

    @TableField("remark_en_us")
    private String remarkEnUs;

    @TableId(type = IdType.AUTO)
    private Long id;

    @TableField("build_time")
    private LocalDateTime buildTime;

    @TableField("tag_en_us")
    private String tagEnUs;

    @TableField("tag_zh_cn")
    private String tagZhCn;

    @TableField("tag_zh_tw")
    private String tagZhTw;

    @TableField("msg_mdata")
    private Boolean msgMdata;

    @TableField("package_name")
    private String packageName;

    /**
     * group is an SQL keyword, so the column name is quoted with backticks.
     */
    @TableField("`group`")
    private Integer group;

    /**
     * This holds the id of a StandardApiSyncType row. setStandardApiSyncType overwrites it when
     * given an entry with an id.
     */
    @TableField("sync_type")
    private Integer syncType;

    @TableField("paging")
    private Integer paging;

    @TableField("category")
    private Long category;

    @TableField("project_id")
    private Long projectId;

    @TableField("api_extend")
    private String apiExtend;

    @TableField("api_type")
    private String apiType;

    @TableField("protocol")
    private String protocol;

    @TableField("request_method")
    private String requestMethod;

    @TableField("api_path")
    private String apiPath;

    @TableField("text_id")
    private Long textId;

    @TableField("use_product")
    private String useProduct;

    @TableField("source_product")
    private String sourceProduct;

    /**
     * Project bindings, excluded from toString and equals/hashCode because each relation can refer
     * back to this API through its standardApi field.
     */
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    @TableField(exist = false)
    private List<ProjectVersionRelation> projectVersionRelations = new ArrayList<>();

    /**
     * These are not columns. buildProjectVerNameStr reads hasVersions and projectVersionNameList
     * from here.
     */
    @TableField(exist = false)
    private String projectName;

    @TableField(exist = false)
    private Boolean hasVersions;

    @TableField(exist = false)
    private List<String> projectVersionNameList;

    @TableField(exist = false)
    private com.drarenor.athena.apimgmt.model.StandardApiPaging standardApiPaging;

    @TableField(exist = false)
    private com.drarenor.athena.apimgmt.model.StandardApiGroup standardApiGroup;

    /**
     * A plain flag that is not stored in the table. isOpenApiType derives the same answer from
     * apiType instead.
     */
    @TableField(exist = false)
    private boolean openApi;

    /**
     * The dictionary entries keep their id columns (sync_type, category, paging, group) in step.
     */
    public void setStandardApiSyncType(StandardApiSyncType standardApiSyncType) {
        this.standardApiSyncType = standardApiSyncType;
        // A null entry, or one without an id, leaves syncType unchanged, so clearing the entry
        // does not clear the column.
        if (standardApiSyncType != null && standardApiSyncType.getId() != null) {
            this.syncType = standardApiSyncType.getId().intValue();
        }
    }

    public void setStandardApiCategory(StandardApiCategory standardApiCategory) {
        this.standardApiCategory = standardApiCategory;
        // Unlike the other dictionary setters, this one copies the id even when it is null, so an
        // entry without an id clears category.
        if (standardApiCategory != null) {
            this.category = standardApiCategory.getId();
        }
    }

    public void setStandardApiPaging(StandardApiPaging standardApiPaging) {
        this.standardApiPaging = standardApiPaging;
        if (standardApiPaging != null && standardApiPaging.getId() != null) {
            this.paging = standardApiPaging.getId().intValue();
        }
    }

    public void setStandardApiGroup(StandardApiGroup standardApiGroup) {
        this.standardApiGroup = standardApiGroup;
        if (standardApiGroup != null && standardApiGroup.getId() != null) {
            this.group = standardApiGroup.getId().intValue();
        }
    }

    /**
     * Appends the version and points it back at this API. That also copies this API's current id,
     * which may still be null, into the version's apiId.
     */
    public StandardApiVersion addStandardApiVersion(StandardApiVersion pVersion) {
        getStandardApiVersions().add(pVersion);
        pVersion.setStandardApi(this);
        return pVersion;
    }

    /**
     * Sets the id and keeps the apiId of the versions and project bindings in step.
     */
    public void setId(Long id) {
        this.id = id;
        // Versions or bindings attached before the id was known carry a null apiId, and this
        // copies the new id to each of them.
        if (standardApiVersions != null) {
            standardApiVersions.forEach(v -> v.setApiId(id));
        }
        if (projectVersionRelations != null) {
            projectVersionRelations.forEach(v -> v.setApiId(id));
        }
    }

    /**
     * "openapi" names may hold upper case and '$'; other API names are dot-separated lower-case words.
     */
    public static boolean validateName(String apiType, String apiName) {
        // apiName must be non-null and non-empty. For example, demo.Get$List matches, while a name
        // containing a hyphen or a space does not.
        if (ApiTypeConstants.OPENAPI_CODE.equals(apiType)) {
            return apiName.matches("[a-zA-Z0-9_$.]+");
        }
        return ApimgmtConstant.PATTERN_API_NAME.matcher(apiName).matches();
    }

    /**
     * Open APIs are not platform metadata, so they are not sent to the MDC.
     */
    public static boolean skipSyncMdc(String apiType, String apiExtend) {
        // apiExtend is not consulted; only the type decides.
        return ApiTypeConstants.OPENAPI_CODE.equals(apiType);
    }

    /**
     * True only for the openapi type code. A null apiType gives false.
     */
    public boolean isOpenApiType() {
        return ApiTypeConstants.OPENAPI_CODE.equals(apiType);
    }

    /**
     * The batch flag rule applies to platform (esp) APIs only.
     */
    public boolean needCheckIsBatch() {
        return !isOpenApiType();
    }

    /**
     * The required (execution) data names apply to platform (esp) APIs only.
     */
    public boolean needCheckDataNameColumnTypeE() {
        return !isOpenApiType();
    }

    /**
     * A paged API (paging other than 1, "no paging") needs the paging data names.
     */
    public boolean checkPaging() {
        // A loaded dictionary entry takes precedence over the raw column. For example, paging 2
        // with no entry gives true, while paging 1 or null gives false.
        Long tPaging = standardApiPaging != null ? standardApiPaging.getId() : paging == null ? null : paging.longValue();
        return tPaging != null && tPaging != 1L;
    }

    public String buildProjectVerNameStr(String pLocale) {
        // A null hasVersions is passed as false. English is used only when pLocale equals the
        // EN_US type string, and simplified Chinese otherwise.
        return ApiProjectInfoBo.buildProjectVerNameStr(projectVersionNameList, Boolean.TRUE.equals(hasVersions),
                LocaleEnum.EN_US.getType().equals(pLocale) ? LocaleEnum.EN_US : LocaleEnum.ZH_CN);
    }
}
