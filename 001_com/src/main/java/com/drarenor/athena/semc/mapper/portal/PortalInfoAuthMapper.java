package com.drarenor.athena.semc.mapper.portal;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.portal.PortalInfoAuth;

/**
 * <p>
 * portal信息-授权用户表 Mapper 接口
 * </p>
 */
public interface PortalInfoAuthMapper extends BaseMapper<PortalInfoAuth> {

}
