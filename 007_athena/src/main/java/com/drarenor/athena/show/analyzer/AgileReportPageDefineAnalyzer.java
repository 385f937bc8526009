/*
 * Selects the page-definition handler for a snapshot and has it build the report. The selection
 * key is "AGILEDATA_DEFINE_" plus the snapshot's query type, matched against each injected
 * AgileDataPageDefineService's supportKey. The handler's analysis result is returned only when its
 * report list is non-empty; every other outcome, including no matching handler, ends in a
 * BusinessException after the snapshot ID is logged.
 */
package com.drarenor.athena.show.analyzer;

import com.drarenor.athena.agiledataecho.constant.ErrorCodeEnum;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.show.assistant.ExecuteContext;
import com.drarenor.athena.show.domain.agileDataDTO.AgileReport;
import com.drarenor.athena.show.domain.queryDefine.SnapDataDTO;
import com.drarenor.athena.show.service.AgileDataPageDefineService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class AgileReportPageDefineAnalyzer {

    private static final Logger log = LoggerFactory.getLogger(AgileReportPageDefineAnalyzer.class);

    @Autowired
    protected MessageUtils messageUtils;

    @Autowired(required = false)
    private List<AgileDataPageDefineService> pageDefines = new ArrayList<>();


    private AgileDataPageDefineService getPageDefine(SnapDataDTO snapDataDTO){
        AgileDataPageDefineService agileDataPageDefineService = null;
        for (AgileDataPageDefineService pageDefine : pageDefines) {
            // For a query type of 3 the key is "AGILEDATA_DEFINE_3"; the first handler in list
            // order whose supportKey equals it wins.
            String supportKey = "AGILEDATA_DEFINE_" + snapDataDTO.getSnapData().getQueryType();
            if(StringUtils.equals(pageDefine.supportKey(),supportKey)){
                agileDataPageDefineService = pageDefine;
                break;
            }
        }

       return agileDataPageDefineService;
    }

    public AgileReport analysis(ExecuteContext executeContext,SnapDataDTO snapDataDTO){
        AgileReport agileReport ;
        try {
            AgileDataPageDefineService agileDataPageDefineService = getPageDefine(snapDataDTO);
            // When no handler matched, requireNonNull throws NullPointerException, which the
            // generic catch below converts into AGILE_REPORT_DATA_ERROR.
            agileReport = Objects.requireNonNull(agileDataPageDefineService)
                    .analysis(executeContext, snapDataDTO);
        }catch (BusinessException e){
            log.error("快照ID:{},解析敏捷数据呈现异常：{},{}", snapDataDTO.getSnapData().getSnapshotId(),e.getMessage(),e.toString());
            // BusinessException is rethrown as-is so the handler's own error code reaches the
            // caller instead of the generic data error.
            throw e;
        }catch (Exception e){
            log.error("快照ID:{},解析敏捷数据呈现异常：{},{}", snapDataDTO.getSnapData().getSnapshotId(),e.getMessage(),e.toString());
            throw BusinessException.create(ErrorCodeEnum.AGILE_REPORT_DATA_ERROR.getErrCode(), messageUtils.getMessage("P.AGILEDATAECHO.800.0004"));
        }

        // A null result and an empty report list are both reported as AGILE_REPORT_EMPTY_DATA.
        if(agileReport == null  || CollectionUtils.isEmpty(agileReport.getReport())){
            throw BusinessException.create(ErrorCodeEnum.AGILE_REPORT_EMPTY_DATA.getErrCode(),messageUtils.getMessage("exception.agileReport.empty.data"));
        }

        return agileReport;
    }
}
