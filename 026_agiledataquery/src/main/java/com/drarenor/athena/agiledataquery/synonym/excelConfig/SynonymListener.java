/*
 * Collects each row EasyExcel parses into an in-memory list, in read order, and callers take the
 * rows from getList once reading ends.
 */
package com.drarenor.athena.agiledataquery.synonym.excelConfig;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;
import com.drarenor.athena.agiledataquery.synonym.domain.po.SynonymExcelVo;

import java.util.ArrayList;
import java.util.List;

public class SynonymListener extends AnalysisEventListener<SynonymExcelVo> {

    private List<SynonymExcelVo> list = new ArrayList<>();

    @Override
    public void invoke(SynonymExcelVo synonymExcelVo, AnalysisContext analysisContext) {
        list.add(synonymExcelVo);
    }

    @Override
    public void doAfterAllAnalysed(AnalysisContext context) {
    }

    /**
     * Returns the field itself, so changes the caller makes to the list also show up here.
     */
    public List<SynonymExcelVo> getList() {
        return list;
    }
}
