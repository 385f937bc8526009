/*
 * Request body carrying a list of data-source entries. The mappers declared for each entry can
 * turn it into either a LabelSystemSource or a TemplateSystemSource.
 */
package com.drarenor.athena.semc.dto.portal;

import com.drarenor.athena.semc.entity.portal.LabelSystemSource;
import com.drarenor.athena.semc.entity.temp.TemplateSystemSource;

import io.github.linpeilie.annotations.AutoMapper;
import io.github.linpeilie.annotations.AutoMappers;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class LabelSystemDataSourceUpdateReq {

    /**
     * May be null or empty; nothing here constrains the list itself.
     */
    private List<DataSourceInfo> dataSourceInfo;

    /**
     * Each target listed here has a matching DataSourceInfo mapper, which copies the three fields
     * below.
     */
    @Data
    @AutoMappers({@AutoMapper(target = LabelSystemSource.class),
            @AutoMapper(target = TemplateSystemSource.class)})
    public static class DataSourceInfo {
        //源数据id
        private Long dataId;
        //系统id
        @NotNull(message = "systemId cannot be empty")
        private Long systemId;
        //数据源组件来源
        @NotNull(message = "componentSource cannot be empty")
        private Integer componentSource;
    }
}
