/*
 * Declares the MapStruct mapper contract from a LabelSystemSource entity to the DataSourceInfo
 * nested in LabelSystemCustomSaveReq; the matching MapperImpl class implements it.
 */
package com.drarenor.athena.semc.entity.portal;

import com.drarenor.athena.semc.dto.portal.LabelSystemCustomSaveReq;
import com.drarenor.athena.semc.dto.portal.LabelSystemCustomSaveReq$DataSourceInfoToLabelSystemSourceMapper;
import com.drarenor.athena.semc.dto.portal.LabelSystemCustomSaveReq$DataSourceInfoToTemplateSystemSourceMapper;
import com.drarenor.athena.semc.dto.portal.LabelSystemDataSourceUpdateReq$DataSourceInfoToLabelSystemSourceMapper;
import com.drarenor.athena.semc.entity.temp.TemplateSystemSourceToLabelSystemCustomSaveReq$DataSourceInfoMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * The uses list covers both directions between this DataSourceInfo and the template-side source
 * type, and the reverse mapping into LabelSystemSource. It also names the parallel mappers for
 * LabelSystemDataSourceUpdateReq.DataSourceInfo, whose own mapper lists this one in turn.
 */
@Mapper(
    config = AutoMapperConfig__199.class,
    uses = {
        LabelSystemCustomSaveReq$DataSourceInfoToTemplateSystemSourceMapper.class,
        TemplateSystemSourceToLabelSystemCustomSaveReq$DataSourceInfoMapper.class,
        LabelSystemCustomSaveReq$DataSourceInfoToLabelSystemSourceMapper.class,
        LabelSystemDataSourceUpdateReq$DataSourceInfoToLabelSystemSourceMapper.class,
        LabelSystemSourceToLabelSystemDataSourceUpdateReq$DataSourceInfoMapper.class
    })
public interface LabelSystemSourceToLabelSystemCustomSaveReq$DataSourceInfoMapper extends BaseMapper<LabelSystemSource, LabelSystemCustomSaveReq.DataSourceInfo> {
}
