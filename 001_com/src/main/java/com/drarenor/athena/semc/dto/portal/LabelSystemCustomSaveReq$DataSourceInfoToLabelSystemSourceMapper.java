/*
 * Declares the MapStruct contract that turns one DataSourceInfo entry of the save request into a
 * LabelSystemSource entity. Its two convert methods, one building a new object and one filling a
 * given target, come from BaseMapper.
 */
package com.drarenor.athena.semc.dto.portal;

import com.drarenor.athena.semc.entity.portal.LabelSystemSource;
import com.drarenor.athena.semc.entity.portal.LabelSystemSourceToLabelSystemCustomSaveReq$DataSourceInfoMapper;
import com.drarenor.athena.semc.entity.temp.TemplateSystemSourceToLabelSystemCustomSaveReq$DataSourceInfoMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * The uses list names the sibling and reverse mappers so MapStruct can call them for nested
 * conversions. The shared AutoMapperConfig__199 supplies the common mapper settings.
 */
@Mapper(
    config = AutoMapperConfig__199.class,
    uses = {LabelSystemCustomSaveReq$DataSourceInfoToTemplateSystemSourceMapper.class, LabelSystemSourceToLabelSystemCustomSaveReq$DataSourceInfoMapper.class, TemplateSystemSourceToLabelSystemCustomSaveReq$DataSourceInfoMapper.class},
    imports = {}
)
public interface LabelSystemCustomSaveReq$DataSourceInfoToLabelSystemSourceMapper extends BaseMapper<LabelSystemCustomSaveReq.DataSourceInfo, LabelSystemSource> {
}
