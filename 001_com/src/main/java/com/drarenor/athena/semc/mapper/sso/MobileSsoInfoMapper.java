/*
 * Gives mobile single sign-on records generic BaseMapper CRUD and nothing more.
 */
package com.drarenor.athena.semc.mapper.sso;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.sso.MobileSsoInfo;

public interface MobileSsoInfoMapper extends BaseMapper<MobileSsoInfo> {

}
