/*
 * BaseMapper CRUD over MobilePortalPreview rows, with no custom statements.
 */
package com.drarenor.athena.semc.mapper.mobile;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.mobile.MobilePortalPreview;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface MobilePortalPreviewMapper extends BaseMapper<MobilePortalPreview> {
}
