/*
 * Declares the MapStruct mapper from ImportRecord to ImportRecordResp using the shared
 * AutoMapperConfig__199 settings. BaseMapper supplies the two convert methods that the generated
 * implementation fills in.
 */
package com.drarenor.athena.semc.entity.common;

import com.drarenor.athena.semc.vo.common.ImportRecordResp;
import com.drarenor.athena.semc.vo.common.ImportRecordRespToImportRecordMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

@Mapper(
    config = AutoMapperConfig__199.class,
    uses = ImportRecordRespToImportRecordMapper.class,
    imports = {

  }
)
public  interface ImportRecordToImportRecordRespMapper extends BaseMapper<ImportRecord, ImportRecordResp> {
}
