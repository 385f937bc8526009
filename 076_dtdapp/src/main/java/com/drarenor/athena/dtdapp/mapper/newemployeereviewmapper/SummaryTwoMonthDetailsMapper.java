package com.drarenor.athena.dtdapp.mapper.newemployeereviewmapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.dtdapp.pojo.entity.newemployeereview.SummaryTwoMonthDetails;

/**
 * <p>
 * 总结报事项二个月明细 Mapper 接口
 * </p>
 *
 */
public interface SummaryTwoMonthDetailsMapper extends BaseMapper<SummaryTwoMonthDetails> {

}
