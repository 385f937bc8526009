package com.drarenor.athena.dtdapp.mapper.newemployeereviewmapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.dtdapp.pojo.entity.newemployeereview.NewEmployeeReviewProportion;

/**
 * <p>
 * 新人评议占比 Mapper 接口
 * </p>
 *
 */
public interface NewEmployeeReviewProportionMapper extends BaseMapper<NewEmployeeReviewProportion> {

}
