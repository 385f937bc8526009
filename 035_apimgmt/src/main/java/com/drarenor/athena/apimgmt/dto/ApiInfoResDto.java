/*
 * Builds the response object that describes one API version for a caller. The static create method
 * first copies same-named properties from the StandardApiVersion. It then sets the remaining
 * fields from the StandardApi, the ApprovedStatus, the category and the sync type. Text that
 * exists in several languages is chosen by the locale held in ApiMgmtServiceContextHolder. Lombok
 * @Data supplies the getters and setters that both the bean copy and the explicit assignments rely
 * on.
 */
package com.drarenor.athena.apimgmt.dto;

import cn.hutool.core.date.DateUtil;

import com.drarenor.athena.apimgmt.infra.context.ApiMgmtServiceContextHolder;
import com.drarenor.athena.apimgmt.model.ApprovedStatus;
import com.drarenor.athena.apimgmt.model.StandardApi;
import com.drarenor.athena.apimgmt.model.StandardApiCategory;
import com.drarenor.athena.apimgmt.model.StandardApiSyncType;
import com.drarenor.athena.apimgmt.model.StandardApiVersion;

import java.util.List;

import lombok.Data;

import org.springframework.beans.BeanUtils;

@Data
public class ApiInfoResDto {
    /**
     * id
     */
    private Long apiId;

    /**
     * name
     */
    private String name;

    /**
     * branch
     */
    private String branch;

    /**
     * version
     */
    private String version;

    /**
     * approved status
     */
    private String approvedStatus;

    /**
     * approvedTime
     */
    private String approvedTime;

    /**
     * approvedStatusCode
     */
    private Integer approvedStatusCode;
    /**
     * description
     */
    private String description;

    /**
     * remark
     */
    private String remark;

    /**
     * 同步方式
     */
    private String syncType;

    /**
     * 类别Id
     */
    private Integer categoryId;

    /**
     * 类别字符串
     */
    private String categoryName;

    /**
     * 数据格式
     */
    private String msgFormat;

    /**
     * 请求动作信息
     */
    private String requester;

    /**
     * 响应动作信息
     */
    private String provider;

    /**
     * tenantId
     */
    private String tenantId;

    /**
     * 创建者帐号
     */
    private String apiBuildAcct;

    /**
     * 创建时间
     */
    private String apiBuildTime;

    /**
     * designTenantId
     */
    private String designTenantId;

    /**
     * teamId
     */
    private String teamId;

    /**
     * status id
     */
    private Integer statusId;

    /**
     * api type
     */
    private String apiType;

    /**
     * project name
     */
    private String projectName;

    /**
     * has versions
     */
    private Boolean hasVersions;

    /**
     * project version name List
     */
    private List<String> projectVersionNameList;

    /**
     * project version name List Str
     */
    private String projectVersionNameListStr;

    public static ApiInfoResDto create(StandardApiVersion standardApiVersion,
                                       StandardApi standardApi,
                                       ApprovedStatus approvedStatus,
                                       StandardApiCategory standardApiCategory,
                                       StandardApiSyncType standardApiSyncType){
        ApiInfoResDto apiInfoResDto = new ApiInfoResDto();
        // approvedTime is excluded from the copy because this class stores it as a String. It is
        // set further down from the formatted LocalDateTime of the version. Every explicit setter
        // after this copy overwrites whatever the copy wrote, so values from the StandardApi take
        // precedence over same-named version properties.
        BeanUtils.copyProperties(standardApiVersion,apiInfoResDto,"approvedTime");
        apiInfoResDto.setName(standardApi.getName());
        apiInfoResDto.setBranch(standardApi.getBranch());
        // Hutool's formatLocalDateTime renders the timestamp with its standard pattern, so an
        // approval time of 2:30 pm shows as date plus 14:30:00.
        apiInfoResDto.setApprovedTime(DateUtil.formatLocalDateTime(standardApiVersion.getApprovedTime()));
        // The category Long is narrowed with intValue. A null category unboxes to a
        // NullPointerException, which aborts the whole build.
        apiInfoResDto.setCategoryId(standardApi.getCategory().intValue());
        apiInfoResDto.setMsgFormat(standardApi.getMsgFormat());
        apiInfoResDto.setRequester(standardApi.getRequester());
        apiInfoResDto.setProvider(standardApi.getProvider());
        apiInfoResDto.setTenantId(standardApi.getTenantId());
        apiInfoResDto.setApiBuildAcct(standardApi.getBuildAcct());
        apiInfoResDto.setApiBuildTime(DateUtil.formatLocalDateTime(standardApi.getBuildTime()));
        apiInfoResDto.setDesignTenantId(standardApi.getDesignTenantId());
        apiInfoResDto.setTeamId(standardApi.getTeamId());
        // statusId and approvedStatusCode both end up holding the same approval status id. The
        // locale branches below set the code again with that same value.
        apiInfoResDto.setStatusId(approvedStatus.getId().intValue());
        apiInfoResDto.setApiType(standardApi.getApiType());
        apiInfoResDto.setProjectName(standardApi.getProjectName());
        apiInfoResDto.setHasVersions(standardApi.getHasVersions());
        // When the list is null, both project-version fields stay null. A non-null list is also
        // joined into one string: for example ["v1","v2"] becomes "v1,v2", and an empty list
        // becomes an empty string.
        if (standardApi.getProjectVersionNameList() != null) {
            apiInfoResDto.setProjectVersionNameList(standardApi.getProjectVersionNameList());
            apiInfoResDto.setProjectVersionNameListStr(String.join(",", standardApi.getProjectVersionNameList()));
        }


        // A switch on a String throws NullPointerException when the value is null, so the context
        // must hold a locale before create is called.
        String tLocale = ApiMgmtServiceContextHolder.getLocale();
        switch (tLocale){
            case "zh_CN":
                apiInfoResDto.setApprovedStatus(approvedStatus.getNameZhCn());
                apiInfoResDto.setApprovedStatusCode(approvedStatus.getId().intValue());
                apiInfoResDto.setDescription(standardApi.getDescriptionZhCn());
                apiInfoResDto.setRemark(standardApi.getRemarkZhCn());
                apiInfoResDto.setSyncType(standardApiSyncType.getNameZhCn());
                apiInfoResDto.setCategoryName(standardApiCategory.getNameZhCn());
                break;
            case "zh_TW":
                apiInfoResDto.setApprovedStatus(approvedStatus.getNameZhTw());
                apiInfoResDto.setApprovedStatusCode(approvedStatus.getId().intValue());
                apiInfoResDto.setDescription(standardApi.getDescriptionZhTw());
                apiInfoResDto.setRemark(standardApi.getRemarkZhTw());
                apiInfoResDto.setSyncType(standardApiSyncType.getNameZhTw());
                apiInfoResDto.setCategoryName(standardApiCategory.getNameZhTw());
                break;
            // en_US shares its branch with default, so any locale other than zh_CN or zh_TW, such
            // as ja_JP, gets the English names, description and remark.
            case "en_US":
            default:
                apiInfoResDto.setApprovedStatus(approvedStatus.getNameEnUs());
                apiInfoResDto.setApprovedStatusCode(approvedStatus.getId().intValue());
                apiInfoResDto.setDescription(standardApi.getDescriptionEnUs());
                apiInfoResDto.setRemark(standardApi.getRemarkEnUs());
                apiInfoResDto.setSyncType(standardApiSyncType.getNameEnUs());
                apiInfoResDto.setCategoryName(standardApiCategory.getNameEnUs());
                break;
        }
        return apiInfoResDto;
    }
}
