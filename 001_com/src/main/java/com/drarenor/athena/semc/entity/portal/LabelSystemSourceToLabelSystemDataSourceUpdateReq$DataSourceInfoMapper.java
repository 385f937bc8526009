/*
 * Declares the MapStruct mapper contract from LabelSystemSource to the DataSourceInfo nested in
 * LabelSystemDataSourceUpdateReq. It mirrors the custom-save mapper and differs only in the target
 * type.
 */
package com.drarenor.athena.semc.entity.portal;

import com.drarenor.athena.semc.dto.portal.LabelSystemCustomSaveReq$DataSourceInfoToLabelSystemSourceMapper;
import com.drarenor.athena.semc.dto.portal.LabelSystemDataSourceUpdateReq;
import com.drarenor.athena.semc.dto.portal.LabelSystemDataSourceUpdateReq$DataSourceInfoToLabelSystemSourceMapper;
import com.drarenor.athena.semc.dto.portal.LabelSystemDataSourceUpdateReq$DataSourceInfoToTemplateSystemSourceMapper;
import com.drarenor.athena.semc.entity.temp.TemplateSystemSourceToLabelSystemDataSourceUpdateReq$DataSourceInfoMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * The uses list pairs this mapper with the template-side mappers for the update request's
 * DataSourceInfo and with the custom-save mappers. These include
 * LabelSystemSourceToLabelSystemCustomSaveReq$DataSourceInfoMapper, which lists this interface
 * back.
 */
@Mapper(
    config = AutoMapperConfig__199.class,
    uses = {
        LabelSystemDataSourceUpdateReq$DataSourceInfoToTemplateSystemSourceMapper.class,
        TemplateSystemSourceToLabelSystemDataSourceUpdateReq$DataSourceInfoMapper.class,
        LabelSystemCustomSaveReq$DataSourceInfoToLabelSystemSourceMapper.class,
        LabelSystemDataSourceUpdateReq$DataSourceInfoToLabelSystemSourceMapper.class,
        LabelSystemSourceToLabelSystemCustomSaveReq$DataSourceInfoMapper.class
    })
public interface LabelSystemSourceToLabelSystemDataSourceUpdateReq$DataSourceInfoMapper extends BaseMapper<LabelSystemSource, LabelSystemDataSourceUpdateReq.DataSourceInfo> {
}
