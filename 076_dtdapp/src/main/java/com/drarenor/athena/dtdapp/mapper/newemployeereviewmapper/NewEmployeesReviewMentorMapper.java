package com.drarenor.athena.dtdapp.mapper.newemployeereviewmapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.dtdapp.pojo.entity.newemployeereview.NewEmployeesReviewMentor;

/**
 * <p>
 * 新人评议导师评分表 Mapper 接口
 * </p>
 *
 */
public interface NewEmployeesReviewMentorMapper extends BaseMapper<NewEmployeesReviewMentor> {

}
