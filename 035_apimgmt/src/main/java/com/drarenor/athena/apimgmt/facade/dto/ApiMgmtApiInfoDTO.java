/*
 * Holds one API's metadata record as a Lombok bean with a builder, filled either directly or from
 * a loosely typed map through fromMap. fromMap reads most fields from keys of the same name using
 * Hutool MapUtil conversions, while getList handles the version list. getProjectVersionNameListStr
 * renders that list as text, and toKey reduces the record to its name, tenant and version.
 */
package com.drarenor.athena.apimgmt.facade.dto;

import cn.hutool.core.map.MapUtil;

import com.drarenor.athena.apimgmt.enums.ApiAttributeEnum;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ApiMgmtApiInfoDTO {
    private Long apiId;

    private String name;

    private String version;

    private String approvedStatus;

    private String approvedTime;

    private Long approvedStatusCode;

    private String description;

    private String remark;

    private String syncType;

    private Long categoryId;

    private String categoryName;

    private String msgFormat;

    private String requester;

    private String provider;

    private String tenantId;

    private String apiBuildAcct;

    private String apiBuildTime;

    private String designTenantId;

    private String teamId;

    private String apiType;

    private String projectCode;

    private Boolean projectHasVersions;

    private List<String> projectVersionNameList;

    private String firstApplicant;

    private String lastApplicant;

    /**
     * Joins with commas, so ["v1","v2"] gives "v1,v2"; a null list gives an empty string rather
     * than null.
     */
    public String getProjectVersionNameListStr(){
        if(projectVersionNameList != null){
            return String.join(",",projectVersionNameList);
        }else{
            return "";
        }
    }

    /**
     * A missing key leaves its field null, and MapUtil converts compatible values, such as the
     * string "12" into the Long 12. The approvedTime key comes from the enum constant's toString.
     * projectCode reads the "projectName" key, and projectHasVersions reads "hasVersions".
     */
    public static ApiMgmtApiInfoDTO fromMap(Map<String, Object> apiInfoMap){
        return ApiMgmtApiInfoDTO.builder()
                .apiId(MapUtil.getLong(apiInfoMap, "apiId"))
                .name(MapUtil.getStr(apiInfoMap, "name"))
                .version(MapUtil.getStr(apiInfoMap, "version"))
                .approvedStatus(MapUtil.getStr(apiInfoMap, "approvedStatus"))
                .approvedTime(MapUtil.getStr(apiInfoMap, ApiAttributeEnum.approvedTime.toString()))
                .approvedStatusCode(MapUtil.getLong(apiInfoMap, "approvedStatusCode"))
                .description(MapUtil.getStr(apiInfoMap, "description"))
                .remark(MapUtil.getStr(apiInfoMap, "remark"))
                .syncType(MapUtil.getStr(apiInfoMap, "syncType"))
                .categoryId(MapUtil.getLong(apiInfoMap, "categoryId"))
                .categoryName(MapUtil.getStr(apiInfoMap, "categoryName"))
                .msgFormat(MapUtil.getStr(apiInfoMap, "msgFormat"))
                .requester(MapUtil.getStr(apiInfoMap, "requester"))
                .provider(MapUtil.getStr(apiInfoMap, "provider"))
                .tenantId(MapUtil.getStr(apiInfoMap, "tenantId"))
                .apiBuildAcct(MapUtil.getStr(apiInfoMap, "apiBuildAcct"))
                .apiBuildTime(MapUtil.getStr(apiInfoMap, "apiBuildTime"))
                .designTenantId(MapUtil.getStr(apiInfoMap, "designTenantId"))
                .teamId(MapUtil.getStr(apiInfoMap, "teamId"))
                .apiType(MapUtil.getStr(apiInfoMap, "apiType"))
                .projectCode(MapUtil.getStr(apiInfoMap, "projectName"))
                .projectHasVersions(MapUtil.getBool(apiInfoMap, "hasVersions"))
                .projectVersionNameList(getList(apiInfoMap, "projectVersionNameList"))
                .firstApplicant(MapUtil.getStr(apiInfoMap, "firstApplicant"))
                .lastApplicant(MapUtil.getStr(apiInfoMap, "lastApplicant"))
                .build();
    }

    /**
     * Returns the stored value only when it is a List; an absent key or any other type yields
     * null. The cast is unchecked, so element types are not verified here.
     */
    protected static List<String> getList(Map<String, Object> apiInfoMap, String key) {
        Object result = apiInfoMap.get(key);
        if(result instanceof  List){
            return (List<String>)result;
        }
        return null;
    }

    /**
     * Only name, tenantId and version go into the key, so two records that differ only in other
     * fields produce equal inputs to ApiMgmtApiKeyDTO.of.
     */
    public ApiMgmtApiKeyDTO toKey(){
        return ApiMgmtApiKeyDTO.of(this.name, this.tenantId,this.version);
    }
}
