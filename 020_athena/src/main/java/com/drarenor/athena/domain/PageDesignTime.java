/*
 * Holds a page's design-time configuration as Lombok beans whose setters return the instance, so
 * calls can be chained. Authority entries are checked through cascaded Bean Validation. Data
 * import settings nest as DataImportInfo, then Component, then FileInfo. Schema, frontend and
 * several other parts are typed only as Object.
 */
package com.drarenor.athena.domain;

import com.drarenor.athena.dto.action.MultiLanguageDTO;
import com.drarenor.athena.validate.ValidLangLen;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;

import java.beans.Transient;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.Accessors;
import lombok.experimental.FieldDefaults;

import org.hibernate.validator.constraints.Length;

@Data
@Accessors(chain = true)
@FieldDefaults(level = AccessLevel.PRIVATE)
public class PageDesignTime {
    /**
     * These two values equal the categories named in the ComponentInfo.category schema
     * description.
     */
    public final static String AUTH_COMP_CALS_FUNC = "functional";
    public final static String AUTH_COMP_CALS_COMP = "component";

    @Schema(name = "权限控制")
    @Valid
    private List<Authority> authority = new ArrayList<>();

    @Schema(description = "控件集合")
    private Collection<CustomControlInfo> customControlList = new ArrayList<>();
    /**
     * Unlike the lists above, this has no default, so it stays null until set.
     */
    private DataImportInfo dataImportInfo;
    private Object importTemplate;
    private Object schema;
    private Object componentTitleMeta;
    private Object nodeTitleMap;
    private Object availableComponentList;
    private Object frontend;


    @Data
    @Accessors(chain = true)
    @FieldDefaults(level = AccessLevel.PRIVATE)
    public static class DataImportInfo {
        private String programName;
        private String programId;
        /**
         * No default here, so this list is null until a setter fills it.
         */
        private List<Component> componentList;
    }
    @Data
    @Accessors(chain = true)
    @FieldDefaults(level = AccessLevel.PRIVATE)
    public static class Component {
        private String componentId;
        private String componentName;
        private List<FileInfo> fileList;
    }

    @Data
    @Accessors(chain = true)
    @FieldDefaults(level = AccessLevel.PRIVATE)
    public static class FileInfo {
        private String fileUrl;
        private String importApi;
        private String fileName;
        private String fileId;
    }

    @Data
    @Accessors(chain = true)
    @FieldDefaults(level = AccessLevel.PRIVATE)
    public static class CustomControlInfo {
        private String type;
        private String customConfigCode;
    }

    @Data
    @Accessors(chain = true)
    @FieldDefaults(level = AccessLevel.PRIVATE)
    public static class Authority {

        @Schema(name = "权限项代号")
        @NotBlank
        @Length(max = 40, message = "{org.hibernate.validator.constraints.LengthMax.message}")
        private String key; // 权限项代号

        @Schema(name = "权限项名称")
        @NotBlank
        @Length(max = 80, message = "{org.hibernate.validator.constraints.LengthMax.message}")
        private String name; // 权限项名称

        /**
         * The map must hold at least one entry, and its limit of 80 matches the one on name.
         */
        @Schema(name = "权限项名称-多语言")
        @NotEmpty
        @ValidLangLen(max = 80, message = "{org.hibernate.validator.constraints.LengthMax.message}")
        private Map<String, MultiLanguageDTO<?>> lang;

        private ComponentInfo componentInfo;

        /**
         * Marked transient for java.beans introspection, since the value is derived from lang and
         * no field backs it.
         */
        @Transient
        public MultiLanguageDTO<?> getNameLangDto(){
            // Returns the "name" entry of lang. The result is null both when lang is null and when
            // that key is absent.
            return lang != null ?lang.get("name") : null;
        }
    }

    @Data
    @Accessors(chain = true)
    @FieldDefaults(level = AccessLevel.PRIVATE)
    public static class ComponentInfo {
        private String id;

        @Schema(description = "组件类别，功能权限functional、 组件权限component")
        private String category;
    }
}
