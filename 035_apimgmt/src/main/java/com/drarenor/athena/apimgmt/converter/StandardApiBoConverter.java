/*
 * Maps the StandardApi business object to the list view object and to the persistence entity. For
 * views, toVo copies plain fields and version data, fillVoDetails then picks language-specific
 * text and looks up display names, and convertBoListToVoList runs both per item and attaches
 * project information keyed by API id. For entities, toEntity copies fields and an after-mapping
 * hook wraps the single version into the entity's version list. The locale comes from the service
 * context holder at call time.
 */
package com.drarenor.athena.apimgmt.converter;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.drarenor.athena.apimgmt.dto.ApiProjectInfoBo;
import com.drarenor.athena.apimgmt.enums.LocaleEnum;
import com.drarenor.athena.apimgmt.infra.context.ApiMgmtServiceContextHolder;
import com.drarenor.athena.apimgmt.model.StandardApi;
import com.drarenor.athena.apimgmt.model.StandardApiVersion;
import com.drarenor.athena.apimgmt.model.bo.StandardApiBo;
import com.drarenor.athena.apimgmt.service.ApimgmtDictCacheService;
import com.drarenor.athena.apimgmt.vo.ApiListVO;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.mapstruct.AfterMapping;
import org.mapstruct.BeanMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.MappingTarget;
import org.mapstruct.Mappings;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

@Mapper(uses = ApimgmtBaseConverter.class)  // 引用基础类型转换器
public interface StandardApiBoConverter {

    StandardApiBoConverter INSTANCE = Mappers.getMapper(StandardApiBoConverter.class);

    /**
     * Interface fields are static, so this bean is looked up once when the interface is
     * initialised, and the Spring context must be ready by then.
     */
    ApimgmtDictCacheService dictCacheService = SpringUtil.getBean(ApimgmtDictCacheService.class);

    @Mappings(
            {
                    // The ignored targets here are filled afterwards by fillVoDetails or
                    // convertBoListToVoList. The version values are read through the nested
                    // version and come out null when it is absent.
                    @Mapping(target = "apiId", source = "id"),
                    @Mapping(target = "categoryId", source = "category"),
                    @Mapping(target = "categoryName", ignore = true),
                    @Mapping(target = "syncType", ignore = true),
                    @Mapping(target = "tag", ignore = true),
                    @Mapping(target = "description", ignore = true),
                    @Mapping(target = "remark", ignore = true),
                    @Mapping(target = "version", source = "version.version"),
                    @Mapping(target = "apiVerId", source = "version.id"),
                    @Mapping(target = "approvedStatusCode", source = "version.approvedStatusCode"),
                    @Mapping(target = "approvedStatus", ignore = true),
                    @Mapping(target = "approvedTime", source = "version.approvedTime"),
                    @Mapping(target = "lastApplicant", source = "version.userId"),
                    @Mapping(target = "firstApplicant", source = "firstApplicant"),

                    @Mapping(target = "projectName", ignore = true),
                    @Mapping(target = "projectHasVersion", ignore = true),
                    @Mapping(target = "projectVersionNameList", ignore = true),
                    @Mapping(target = "projectVersionNameListStr", ignore = true)
            }
    )
    ApiListVO toVo(StandardApiBo bo);


    /**
     * With the error policy, adding a StandardApi property that is neither mapped nor ignored
     * stops code generation.
     */
    @BeanMapping(unmappedTargetPolicy = ReportingPolicy.ERROR)
    @Mappings(
            {
                    @Mapping(target = "batch", ignore = true),
                    @Mapping(target = "standardApiCategory", ignore = true),
                    @Mapping(target = "standardApiGroup", ignore = true),
                    @Mapping(target = "standardApiSyncType", ignore = true),
                    @Mapping(target = "standardApiPaging", ignore = true),
                    @Mapping(target = "standardApiVersions", ignore = true),
                    @Mapping(target = "projectVersion", ignore = true),
                    @Mapping(target = "projectVersionRelations", ignore = true),
                    @Mapping(target = "projectName", ignore = true),
                    @Mapping(target = "projectVersionNameList", ignore = true),
                    @Mapping(target = "hasVersions", ignore = true),
                    @Mapping(target = "apiParamText", ignore = true)
            }
    )
    StandardApi toEntity(StandardApiBo bo);

    @AfterMapping
    default void toEntityAfter(@MappingTarget StandardApi po, StandardApiBo bo) {
        // Replaces any version list on the entity with a one-element list built from the business
        // object's single version.
        StandardApiVersion verPo = StandardApiVerConverter.INSTANCE.toEntity(bo.getVersion());
        // 单个版本转换后作为版本列表设置
        po.setStandardApiVersions(CollUtil.newArrayList(verPo));
    }

    /**
     * 批量转换：BO列表转为VO列表，并为每个VO设置项目信息
     *
     * @param boList         StandardApiBo列表
     * @param projectInfoMap 项目信息Map，key为apiId，value为ApiProjectInfoBo
     * @return ApiListVO列表
     */
    default List<ApiListVO> convertBoListToVoList(List<StandardApiBo> boList, Map<Long, ApiProjectInfoBo> projectInfoMap) {
        // Null or empty input gives an empty list, and projectInfoMap is not touched then.
        if (CollUtil.isEmpty(boList)) {
            return Collections.emptyList();
        }

        return boList.stream()
                .map(bo -> {
                    // The locale is read once per item here for the project version text;
                    // fillVoDetails reads it again on its own.
                    LocaleEnum locale = ApiMgmtServiceContextHolder.getLocaleEnum();
                    ApiListVO vo = INSTANCE.toVo(bo);
                    // 填充详细信息
                    INSTANCE.fillVoDetails(vo, bo);

                    // 设置项目信息
                    ApiProjectInfoBo projectInfo = projectInfoMap.get(bo.getId());
                    // APIs with no entry in projectInfoMap keep all four project fields null.
                    if (projectInfo != null) {
                        vo.setProjectName(projectInfo.getProjectName());
                        vo.setProjectHasVersion(projectInfo.isProjectHasVersion());
                        vo.setProjectVersionNameList(projectInfo.getProjectVersionNameList());
                        vo.setProjectVersionNameListStr(projectInfo.getProjectVersionNameStr(locale));
                    }

                    return vo;
                })
                .toList();
    }

    /**
     * Expects toVo to have run first, because the approved status name is looked up from the code
     * that toVo copied into the view. A null view or business object leaves everything unchanged.
     */
    default void fillVoDetails(ApiListVO vo, StandardApiBo bo) {
        if (vo == null || bo == null) {
            return;
        }
        LocaleEnum locale = ApiMgmtServiceContextHolder.getLocaleEnum();
        // The locale must not be null, because switching on a null enum throws
        // NullPointerException.
        switch (locale){
            case ZH_TW -> {
                vo.setDescription(bo.getDescriptionZhTw());
                vo.setRemark(bo.getRemarkZhTw());
                vo.setTag(bo.getTagZhTw());
            }

            case ZH_CN -> {
                vo.setDescription(bo.getDescriptionZhCn());
                vo.setRemark(bo.getRemarkZhCn());
                vo.setTag(bo.getTagZhCn());
            }

            // Any locale other than the two Chinese variants, including English, gets the English
            // columns.
            default -> {
                vo.setDescription(bo.getDescriptionEnUs());
                vo.setRemark(bo.getRemarkEnUs());
                vo.setTag(bo.getTagEnUs());
            }
        }
        // 设置名称字段
        vo.setCategoryName(dictCacheService.getCategoryName(bo.getCategory(), locale));
        // syncType receives the looked-up display name rather than the raw code, since toVo
        // ignores that target.
        vo.setSyncType(dictCacheService.getSyncTypeName(bo.getSyncType(), locale));
        vo.setApprovedStatus(dictCacheService.getApprovedStatusName(vo.getApprovedStatusCode(), locale));
        // 计算最初提案者
        vo.setFirstApplicant(bo.obtainFirstApplicantName());
        //最新编辑者
        vo.setLastApplicant(bo.obtainLastApplicantName());
    }
}
