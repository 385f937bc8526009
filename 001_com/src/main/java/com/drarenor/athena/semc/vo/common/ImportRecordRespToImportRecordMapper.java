package com.drarenor.athena.semc.vo.common;

import com.drarenor.athena.semc.entity.common.ImportRecord;
import com.drarenor.athena.semc.entity.common.ImportRecordToImportRecordRespMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * <p>
 * 导入记录-返回  ：mapstruct转换类，ImportRecordResp-ImportRecord互转
 * </p>
 *
 */
@Mapper(
        config = AutoMapperConfig__199.class,
        uses =  {ImportRecordToImportRecordRespMapper.class})
public interface ImportRecordRespToImportRecordMapper extends BaseMapper<ImportRecordResp, ImportRecord> {
}
