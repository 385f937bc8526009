package com.drarenor.athena.semc.mapper.mobile;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.mobile.MobilePortalInfoAuth;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

/**
 * 行动版门户权限mapper
 */
@Mapper
@Repository
public interface MobilePortalInfoAuthMapper extends BaseMapper<MobilePortalInfoAuth> {
}
