package com.drarenor.athena.semc.mapper.mobile;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.mobile.MobilePortalTypeUse;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

/**
 * 行动版门户-角色关联Mapper
 */
@Mapper
@Repository
public interface MobilePortalTypeUserMapper extends BaseMapper<MobilePortalTypeUse> {
}
