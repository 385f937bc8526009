package com.drarenor.athena.dtdapp.mapper.newemployeereviewmapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.dtdapp.pojo.entity.newemployeereview.SummaryTwoWeekDetails;

/**
 * <p>
 * 总结报事项二周明细 Mapper 接口
 * </p>
 *
 */
public interface SummaryTwoWeekDetailsMapper extends BaseMapper<SummaryTwoWeekDetails> {

}
