/*
 * Carries the full detail of a designer for JSON transfer: owner, version, integration settings,
 * linked asset types, solution plans and API entries, plus audit timestamps. Nested types hold the
 * linked asset types, API execution entries and integration URLs. Their helper methods turn
 * nullable fields into empty lists or false, so callers can read them without null checks.
 */
package com.drarenor.athena.dto.assembly.designer;

import cn.hutool.core.collection.CollUtil;

import com.drarenor.athena.common.dict.Dict;
import com.drarenor.athena.constants.enums.assembly.IntegrationType;
import com.drarenor.athena.dto.action.MultiLanguageDTO;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanBaseDTO;
import com.drarenor.athena.dto.assetType.AssetTypeBaseDTO;
import com.drarenor.athena.dto.common.UrlDTO;
import com.fasterxml.jackson.annotation.JsonFormat;

import jakarta.validation.constraints.NotBlank;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.FieldNameConstants;

@Data
@EqualsAndHashCode(callSuper = true)
public class DesignerDetailDTO extends DesignerBaseInfoDTO {

    /**
     * When the object is bean-validated, owner must contain at least one non-whitespace character.
     */
    @NotBlank
    private String owner;

    private String version;

    private String description;

    private RelatedAssetTypeDTO relatedAssetType;

    private List<SolutionPlanBaseDTO> relatedSolutionPlan;

    private List<ApiExecInfoDTO> apiList;

    @Dict(enumClass = IntegrationType.class)
    private String integrationType;

    private IntegrationConfigDTO integrationConfig;

    private Map<String, MultiLanguageDTO<String>> lang;

    private Date publishTime;

    private String publishBy;

    /**
     * Written and parsed as text with second precision and no zone.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime createTime;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime editTime;

    private String createBy;

    private String editBy;


    @Data
    @FieldNameConstants
    public static class RelatedAssetTypeDTO {

        /**
         * This is the only list held; the write and full views below both derive from it, so every
         * read entry is also a write entry.
         */
        private List<AssetTypeBaseDTO> read;

        public List<AssetTypeBaseDTO> obtainWrite() {
            return CollUtil.emptyIfNull(read);
        }

        public List<AssetTypeBaseDTO> obtainAll() {
            return CollUtil.emptyIfNull(read);
        }

        public List<String> obtainWriteIdList() {
            // Null ids are dropped from the result, unlike obtainAssetTypeIdList, which keeps
            // them.
            return CollUtil.map(obtainWrite(), AssetTypeBaseDTO::getObjId, true);
        }
    }

    public List<String> obtainAssetTypeIdList() {
        if (this.getRelatedAssetType() == null) {
            return Collections.emptyList();
        }
        // When a related asset type is set but its read list is null, obtainAll yields an empty
        // list, so this also returns an empty list.
        return this.getRelatedAssetType().obtainAll().stream().map(AssetTypeBaseDTO::getObjId).collect(Collectors.toList());
    }

    @Data
    public static class ApiExecInfoDTO {

        private String key;

        private String name;

        private String branch;

        private String version;

        private String tenantId;

        private String description;

        private Map<String, Object> executeConfig;

    }

    @Data
    public static class IntegrationConfigDTO {

        private DesignerUrlDTO resourceTree;

        private DesignerUrlDTO list;

        /**
         * Returns false when the tree URL is absent or its enabled flag is unset or false.
         */
        public boolean hasResourceTreeUrl() {
            if (this.getResourceTree() == null) {
                return false;
            }
            return this.getResourceTree().isEnabled();
        }

        public boolean hasListUrl() {
            if (this.getList() == null) {
                return false;
            }
            return this.getList().isEnabled();
        }
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class DesignerUrlDTO extends UrlDTO {

        private Boolean enabled;

        public boolean isEnabled() {
            // A null flag counts as disabled, so an unset flag never enables a URL.
            return Boolean.TRUE.equals(this.enabled);
        }
    }
}
