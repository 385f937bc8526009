/*
 * Declares the MapStruct mapping contract from a DataSourceInfo request item to a
 * LabelSystemSource entity, whose body is supplied by
 * LabelSystemDataSourceUpdateReq$DataSourceInfoToLabelSystemSourceMapperImpl.
 */
package com.drarenor.athena.semc.dto.portal;

import com.drarenor.athena.semc.entity.portal.LabelSystemSource;
import com.drarenor.athena.semc.entity.portal.LabelSystemSourceToLabelSystemDataSourceUpdateReq$DataSourceInfoMapper;
import com.drarenor.athena.semc.entity.temp.TemplateSystemSourceToLabelSystemDataSourceUpdateReq$DataSourceInfoMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * Shared settings come from AutoMapperConfig__199, and the uses list names the sibling mappers
 * MapStruct may call when a property needs converting between these types.
 */
@Mapper(
    config = AutoMapperConfig__199.class,
    uses = {LabelSystemDataSourceUpdateReq$DataSourceInfoToTemplateSystemSourceMapper.class,LabelSystemSourceToLabelSystemDataSourceUpdateReq$DataSourceInfoMapper.class,TemplateSystemSourceToLabelSystemDataSourceUpdateReq$DataSourceInfoMapper.class},
    imports = {}
)
public interface LabelSystemDataSourceUpdateReq$DataSourceInfoToLabelSystemSourceMapper extends BaseMapper<LabelSystemDataSourceUpdateReq.DataSourceInfo, LabelSystemSource> {
}
