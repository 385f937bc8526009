/*
 * MyBatis-Plus mapper giving RecipientInfo generic CRUD methods, with no custom queries.
 */
package com.drarenor.athena.dtdapp.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.dtdapp.pojo.entity.RecipientInfo;

public interface RecipientMapper extends BaseMapper<RecipientInfo> {
}
