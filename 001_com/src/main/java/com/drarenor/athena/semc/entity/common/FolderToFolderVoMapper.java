/*
 * Declares the MapStruct conversion from Folder to FolderVo. It shares the generated config and
 * mapper list with the view conversion, so nested Folder types resolve in either direction.
 */
package com.drarenor.athena.semc.entity.common;

import com.drarenor.athena.semc.vo.common.FolderViewVoToFolderMapper;
import com.drarenor.athena.semc.vo.common.FolderVo;
import com.drarenor.athena.semc.vo.common.FolderVoToFolderMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

@Mapper(config = AutoMapperConfig__199.class, uses = {FolderVoToFolderMapper.class, FolderViewVoToFolderMapper.class, FolderToFolderViewVoMapper.class}, imports = {})
public interface FolderToFolderVoMapper extends BaseMapper<Folder, FolderVo> {
}
