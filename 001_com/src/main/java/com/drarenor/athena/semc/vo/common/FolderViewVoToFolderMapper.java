package com.drarenor.athena.semc.vo.common;

import com.drarenor.athena.semc.entity.common.Folder;
import com.drarenor.athena.semc.entity.common.FolderToFolderViewVoMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * <p>
 *  mapstruct转换类，FolderViewVo-Folder互转
 * </p>
 *
 */
@Mapper(
        config = AutoMapperConfig__199.class,
        uses =  {FolderToFolderViewVoMapper.class, FolderToFolderViewVoMapper.class}
)
public interface FolderViewVoToFolderMapper extends BaseMapper<FolderViewVo, Folder> {
}
