/*
 * Carries a save request for a custom portal entry that may hold an external link: names, icons,
 * category, link URL and parameters, status, remark and data-source entries. Bean Validation
 * constraints require a non-blank nameZh of 1–40 characters and a non-null dataCategory. Lombok
 * supplies accessors. The AutoMappers annotations link the request to LabelSystemCustom and
 * TemplateSystemCustom, and link each DataSourceInfo to LabelSystemSource and
 * TemplateSystemSource.
 */
package com.drarenor.athena.semc.dto.portal;

import com.drarenor.athena.semc.entity.portal.LabelSystemCustom;
import com.drarenor.athena.semc.entity.portal.LabelSystemSource;
import com.drarenor.athena.semc.entity.temp.TemplateSystemCustom;
import com.drarenor.athena.semc.entity.temp.TemplateSystemSource;

import io.github.linpeilie.annotations.AutoMapper;
import io.github.linpeilie.annotations.AutoMappers;

import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

import org.hibernate.validator.constraints.Length;

/**
 * 含有外链的入口保存
 */
@Data
@AutoMappers({
        // The LabelSystemCustom mapper copies only the scalar fields. linkParamList and
        // dataSourceInfo are not set on the entity, so callers must convert those lists
        // themselves.
        @AutoMapper(target = LabelSystemCustom.class),
        @AutoMapper(target = TemplateSystemCustom.class),
})
public class LabelSystemCustomSaveReq {

    private Long id;

    /**
     * 组件名字
     */
    @NotBlank(message = "custom component name cannot be empty")
    @Length(max = 40, min = 1, message = "长度40个字符以内")
    private String nameZh;

    /**
     * 组件英文名字
     */
    private String nameUs;

    /**
     * 个性化入口标识
     */
    private String icon;

    /**
     * 经典版用的个性化入口标识
     */
    private String classicsIcon;

    /**
     * 组件分类
     */
    @NotNull(message = "component classification cannot be empty")
    private Integer dataCategory;

    /**
     * 示例URL / 跳转路径
     */
    private String linkUrl;

    // Not copied by the LabelSystemCustom mapper; handled apart from the main entity conversion.
    private List<LabelSystemLinkParamDTO> linkParamList;

    /**
     * 展示类型
     */
    private Integer showType;

    /**
     * 有效状态
     */
    private Integer validStatus;

    /**
     * 说明
     */
    private String remark;

    private String modifyUserId;

    /**
     * 修改时间
     */
    private String modifyTime;

    /**
     * 数据源配置信息
     */
    private List<DataSourceInfo> dataSourceInfo;




    // Each entry maps field-for-field onto LabelSystemSource or TemplateSystemSource through its
    // own mapper.
    @Data
    @AutoMappers({
            @AutoMapper(target = LabelSystemSource.class),
            @AutoMapper(target = TemplateSystemSource.class),
    })
    public static class DataSourceInfo {
        private Long dataId;
        private Long systemId;
        /**
         * 组件来源
         */
        private Integer componentSource;
    }

}
