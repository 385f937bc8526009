/*
 * MyBatis-Plus mapper giving FileInfo generic CRUD methods, with no custom queries.
 */
package com.drarenor.athena.dtdapp.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.dtdapp.pojo.entity.FileInfo;

public interface FileInfoMapper extends BaseMapper<FileInfo> {
}
