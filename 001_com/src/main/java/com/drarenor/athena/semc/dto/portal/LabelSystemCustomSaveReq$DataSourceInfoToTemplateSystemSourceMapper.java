/*
 * Declares the MapStruct contract that turns one DataSourceInfo entry of the save request into a
 * TemplateSystemSource. It mirrors the LabelSystemSource mapper, with the same BaseMapper convert
 * methods for new and existing targets.
 */
package com.drarenor.athena.semc.dto.portal;

import com.drarenor.athena.semc.entity.portal.LabelSystemSourceToLabelSystemCustomSaveReq$DataSourceInfoMapper;
import com.drarenor.athena.semc.entity.temp.TemplateSystemSource;
import com.drarenor.athena.semc.entity.temp.TemplateSystemSourceToLabelSystemCustomSaveReq$DataSourceInfoMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * The listed mappers are available to MapStruct for nested types. The shared AutoMapperConfig__199
 * supplies the common settings for every mapper in this group.
 */
@Mapper(
    config = AutoMapperConfig__199.class,
    uses = {LabelSystemCustomSaveReq$DataSourceInfoToLabelSystemSourceMapper.class, LabelSystemSourceToLabelSystemCustomSaveReq$DataSourceInfoMapper.class, TemplateSystemSourceToLabelSystemCustomSaveReq$DataSourceInfoMapper.class},
    imports = {}
)
public interface LabelSystemCustomSaveReq$DataSourceInfoToTemplateSystemSourceMapper extends BaseMapper<LabelSystemCustomSaveReq.DataSourceInfo, TemplateSystemSource> {
}
