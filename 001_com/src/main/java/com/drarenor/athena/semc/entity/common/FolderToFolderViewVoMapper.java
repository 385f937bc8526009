/*
 * Declares the MapStruct conversion from Folder to FolderViewVo. The listed mappers, including the
 * Folder-to-FolderVo mapper that lists this one back, serve nested field conversions.
 */
package com.drarenor.athena.semc.entity.common;

import com.drarenor.athena.semc.vo.common.FolderViewVo;
import com.drarenor.athena.semc.vo.common.FolderViewVoToFolderMapper;
import com.drarenor.athena.semc.vo.common.FolderVoToFolderMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

@Mapper(config = AutoMapperConfig__199.class, uses = {FolderVoToFolderMapper.class, FolderViewVoToFolderMapper.class, FolderToFolderVoMapper.class}, imports = {})
public interface FolderToFolderViewVoMapper extends BaseMapper<Folder, FolderViewVo> {


}
