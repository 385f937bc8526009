/*
 * Holds the request and response shapes for importing and exporting solution plans, designers and
 * asset types. An import is parsed first, and ParseResultDTO returns an importId plus each parsed
 * entity marked as a duplicate or not. The client then sends ConfirmImportDTO with the same
 * importId and per-item choices, and receives ConfirmResultDTO with counts, errors and the ids
 * that succeeded. Export takes id lists in ExportRequestDTO, and the preview responses nest
 * solution plans over designers over asset types. Lombok @Data generates getters, setters, equals,
 * hashCode and toString for every nested class.
 */
package com.drarenor.athena.dto.assembly.importexport;

import com.drarenor.athena.dto.assembly.designer.DesignerBaseInfoDTO;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanBaseDTO;
import com.drarenor.athena.dto.assetType.AssetTypeBaseDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;

import java.util.List;

import lombok.Data;

/**
 * 导入导出相关请求DTO
 */
public class AssemblyImportExportRequestDTO {

    @Data
    @Schema(description = "解析导入文件结果")
    public static class ParseResultDTO {

        @Schema(description = "是否解析成功")
        private Boolean success;

        @Schema(description = "解析失败时的错误信息")
        private String msg;

        /**
         * Links the parse step to a later ConfirmImportDTO, which carries a field of the same
         * name.
         */
        @Schema(description = "会话ID，用于后续确认导入")
        @NotBlank(message = "会话ID不能为空")
        private String importId;

        @Schema(description = "解决方案列表")
        private List<SolutionPlanParseItem> solutionPlanList;

        @Schema(description = "设计器列表")
        private List<DesignerParseItem> designerList;

        @Schema(description = "资产类型列表")
        private List<AssetTypeParseItem> assetTypeList;

        /**
         * Pairs one parsed solution plan with its duplicate flag. The flag is a Boolean wrapper,
         * so it may be null as well as true or false.
         */
        @Data
        public static class SolutionPlanParseItem {
            @Schema(description = "导入数据")
            private SolutionPlanBaseDTO data;

            @Schema(description = "是否重复（根据type判断）")
            private Boolean isDuplicate;

            /**
             * Static factory that fills the instance through the Lombok setters. It stores both
             * arguments exactly as passed and does no null check.
             */
            public static SolutionPlanParseItem from(SolutionPlanBaseDTO baseDTO, Boolean isDuplicate) {
                SolutionPlanParseItem item = new SolutionPlanParseItem();
                item.setData(baseDTO);
                item.setIsDuplicate(isDuplicate);
                return item;
            }
        }

        @Data
        public static class DesignerParseItem {
            @Schema(description = "导入数据")
            private DesignerBaseInfoDTO data;

            @Schema(description = "是否重复（根据type判断）")
            private Boolean isDuplicate;

            /**
             * Same pattern as the solution plan factory, for a designer payload.
             */
            public static DesignerParseItem from(DesignerBaseInfoDTO baseDTO, Boolean isDuplicate) {
                DesignerParseItem item = new DesignerParseItem();
                item.setData(baseDTO);
                item.setIsDuplicate(isDuplicate);
                return item;
            }
        }

        @Data
        public static class AssetTypeParseItem {
            @Schema(description = "导入数据")
            private AssetTypeBaseDTO data;

            private String icon;

            @Schema(description = "是否重复（根据type判断）")
            private Boolean isDuplicate;

            /**
             * Like the other factories, but it also takes the icon, in the order data, icon, flag.
             */
            public static AssetTypeParseItem from(AssetTypeBaseDTO baseDTO, String icon, Boolean isDuplicate) {
                AssetTypeParseItem item = new AssetTypeParseItem();
                item.setData(baseDTO);
                item.setIcon(icon);
                item.setIsDuplicate(isDuplicate);
                return item;
            }
        }
    }

    @Data
    @Schema(description = "确认导入请求")
    public static class ConfirmImportDTO {

        @Schema(description = "会话ID")
        @NotBlank(message = "会话ID不能为空")
        private String importId;

        @Schema(description = "是否发布")
        private Boolean publish;

        /**
         * Nothing here limits the three mode strings to skip or override, so any string is
         * accepted at this layer. Per the descriptions, an item's own overrideMode takes
         * precedence over these batch values.
         */
        @Schema(description = "解决方案覆盖模式：skip-跳过, override-覆盖（应用于所有解决方案，可被单个元素的overrideMode覆盖）")
        private String solutionPlanOverrideMode;

        @Schema(description = "设计器覆盖模式：skip-跳过, override-覆盖（应用于所有设计器，可被单个元素的overrideMode覆盖）")
        private String designerOverrideMode;

        @Schema(description = "资产类型覆盖模式：skip-跳过, override-覆盖（应用于所有资产类型，可被单个元素的overrideMode覆盖）")
        private String assetTypeOverrideMode;

        @Schema(description = "解决方案导入项列表")
        @Valid
        private List<ImportItemDTO> solutionPlanList;

        @Schema(description = "设计器导入项列表")
        @Valid
        private List<ImportItemDTO> designerList;

        @Schema(description = "资产类型导入项列表")
        @Valid
        private List<ImportItemDTO> assetTypeList;

        /**
         * One chosen entity. Both id and type must be non-blank, and overrideMode is optional.
         */
        @Data
        public static class ImportItemDTO {
            @Schema(description = "实体ID")
            @NotBlank(message = "实体ID不能为空")
            private String id;

            @Schema(description = "实体type（对应实体的type字段）")
            @NotBlank(message = "实体type不能为空")
            private String type;

            @Schema(description = "覆盖模式：skip-跳过, override-覆盖（可选，如不设置则使用ConfirmImportDTO中对应的批量覆盖模式）")
            private String overrideMode;
        }
    }

    /**
     * Result of confirming an import. All counts are Integer and stay null unless set. Nothing
     * here keeps a success count equal to the size of its matching id list.
     */
    @Data
    @Schema(description = "确认导入结果")
    public static class ConfirmResultDTO {

        @Schema(description = "成功导入的解决方案数量")
        private Integer successSolutionPlanCount;

        @Schema(description = "成功导入的设计器数量")
        private Integer successDesignerCount;

        @Schema(description = "成功导入的资产类型数量")
        private Integer successAssetTypeCount;

        @Schema(description = "跳过的解决方案数量")
        private Integer skipSolutionPlanCount;

        @Schema(description = "跳过的设计器数量")
        private Integer skipDesignerCount;

        @Schema(description = "跳过的资产类型数量")
        private Integer skipAssetTypeCount;

        @Schema(description = "失败的导入项列表")
        private List<ImportErrorItem> errorList;

        /**
         * Per the descriptions, the three success id lists are the ids used for publishing.
         */
        @Schema(description = "成功导入的解决方案ID列表 (用于发布)")
        private List<String> successSolutionIds;

        @Schema(description = "成功导入的设计器ID列表 (用于发布)")
        private List<String> successDesignerIds;

        @Schema(description = "成功导入的资产类型ID列表 (用于发布)")
        private List<String> successAssetTypeIds;

        /**
         * One failed entity, recorded with its type, its id and an error text.
         */
        @Data
        public static class ImportErrorItem {
            @Schema(description = "实体类型")
            private String type;

            @Schema(description = "实体ID")
            private String id;

            @Schema(description = "错误信息")
            private String errorMessage;
        }
    }

    /**
     * Carries no validation constraints, so each id list may be null or empty.
     */
    @Data
    @Schema(description = "导出请求")
    public static class ExportRequestDTO {

        @Schema(description = "解决方案ID列表")
        private List<String> solutionPlanIdList;

        @Schema(description = "设计器ID列表")
        private List<String> designerIdList;

        @Schema(description = "资产类型ID列表")
        private List<String> assetTypeIdList;

    }

    @Data
    @Schema(description = "解决方案导出预览响应")
    public static class SolutionPlanExportPreviewResponseDTO {

        @Schema(description = "解决方案列表")
        private List<SolutionPlanExportPreviewItem> solutionPlanList;

        /**
         * Each solution plan nests its designers as DesignerExportPreviewItem, and each of those
         * nests AssetTypeExportPreviewItem, forming a three-level tree.
         */
        @Data
        public static class SolutionPlanExportPreviewItem {

            @Schema(description = "基础信息")
            private SolutionPlanBaseDTO baseInfo;

            @Schema(description = "关联的设计器列表")
            private List<DesignerExportPreviewResponseDTO.DesignerExportPreviewItem> designerList;
        }
    }

    @Data
    @Schema(description = "设计器导出预览响应")
    public static class DesignerExportPreviewResponseDTO {

        @Schema(description = "设计器列表")
        private List<DesignerExportPreviewItem> designerList;

        @Data
        public static class DesignerExportPreviewItem {

            @Schema(description = "基础信息")
            private DesignerBaseInfoDTO baseInfo;

            @Schema(description = "关联的资产类型列表")
            private List<AssetTypeExportPreviewResponseDTO.AssetTypeExportPreviewItem> assetTypeList;
        }
    }

    @Data
    @Schema(description = "资产类型导出预览响应")
    public static class AssetTypeExportPreviewResponseDTO {

        @Schema(description = "资产类型列表")
        private List<AssetTypeExportPreviewItem> assetTypeList;

        @Data
        public static class AssetTypeExportPreviewItem {

            @Schema(description = "基础信息")
            private AssetTypeBaseDTO baseInfo;

            /**
             * Icon kept apart from AssetTypeBaseDTO, matching AssetTypeParseItem on the import
             * side.
             */
            private String icon;
        }
    }
}
