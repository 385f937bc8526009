/*
 * MyBatis-Plus mapper giving CommodityAttachment generic CRUD methods, with no custom queries.
 */
package com.drarenor.athena.dtdapp.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.dtdapp.pojo.entity.CommodityAttachment;

public interface CommodityAttachmentMapper extends BaseMapper<CommodityAttachment> {
}
