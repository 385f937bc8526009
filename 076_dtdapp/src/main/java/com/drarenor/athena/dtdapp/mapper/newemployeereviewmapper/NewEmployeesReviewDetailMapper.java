package com.drarenor.athena.dtdapp.mapper.newemployeereviewmapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.dtdapp.pojo.entity.newemployeereview.NewEmployeesReviewDetail;

/**
 * <p>
 * 新人评议明细 Mapper 接口
 * </p>
 *
 */
public interface NewEmployeesReviewDetailMapper extends BaseMapper<NewEmployeesReviewDetail> {

}
