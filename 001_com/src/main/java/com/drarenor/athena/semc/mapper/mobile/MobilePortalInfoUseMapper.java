package com.drarenor.athena.semc.mapper.mobile;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.mobile.MobilePortalInfoUse;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

/**
 * 行动版门户角色关联mapper
 */
@Mapper
@Repository
public interface MobilePortalInfoUseMapper extends BaseMapper<MobilePortalInfoUse> {
}
