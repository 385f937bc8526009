/*
 * MyBatis-Plus mapper for MobileDatasourceInfo with no SQL of its own beyond the inherited
 * methods.
 */
package com.drarenor.athena.semc.mapper.mobile;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.mobile.MobileDatasourceInfo;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface MobileDatasourceInfoMapper extends BaseMapper<MobileDatasourceInfo> {

}
