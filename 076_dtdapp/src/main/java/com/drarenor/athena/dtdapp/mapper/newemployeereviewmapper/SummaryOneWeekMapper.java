package com.drarenor.athena.dtdapp.mapper.newemployeereviewmapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.dtdapp.pojo.entity.newemployeereview.SummaryOneWeekDetails;

/**
 * <p>
 * 总结报事项一周明细 Mapper 接口
 * </p>
 *
 */
public interface SummaryOneWeekMapper extends BaseMapper<SummaryOneWeekDetails> {

}
