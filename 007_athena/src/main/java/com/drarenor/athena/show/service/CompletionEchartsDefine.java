/*
 * Builds chart definitions for one report display entry that has none yet, using the API metadata
 * to pick its fields. The base method asks ConvertGetAgileData for two field sets from the entry's
 * target source: the call with false feeds the x-axis and the call with true feeds the series. It
 * passes the x-axis fields to the subclass getXAxis, then hands both to the subclass getEcharts,
 * which adds to a list that becomes the entry's chart list. If either field set is empty, a screen
 * context simply returns. Any other context posts an echo message, drops the entry from the report
 * data and throws.
 */
package com.drarenor.athena.show.service;

import com.drarenor.athena.agiledataecho.constant.ErrorCodeEnum;
import com.drarenor.athena.agiledataecho.dto.EchoInformationReqDTO;
import com.drarenor.athena.agiledataecho.service.EchoInformationService;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.show.assistant.ExecuteContext;
import com.drarenor.athena.show.domain.agileDataDTO.AgileReportDataFindDTO;
import com.drarenor.athena.show.domain.agileDataDTO.AgileReportEChartDefineDTO;
import com.drarenor.athena.show.domain.agileDataDTO.AgileReportRuleDTO;
import com.drarenor.athena.show.domain.agileDataDTO.AgileReportShow;
import com.drarenor.athena.show.domain.agileDataDTO.ConvertGetAgileData;
import com.drarenor.athena.show.domain.showDefine.AgileReportKMData;
import com.drarenor.athena.show.metadata.ApiMetadata;
import com.drarenor.athena.show.metadata.MetadataField;
import com.drarenor.athena.show.util.layout.AgileDataCheck;
import com.google.common.collect.Lists;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public abstract class CompletionEchartsDefine {
    private static final Logger log = LoggerFactory.getLogger(CompletionEchartsDefine.class);

    @Autowired
    private EchoInformationService echoInformationService;

    @Autowired
    private MessageUtils messageUtils;
    /**
     * Format template whose argument names the missing field kind, "维度" (dimension) or "度量"
     * (measure). AGILE_DATA_CONTENT on the next line takes the same argument.
     */
    private static final String AGILE_DATA_DESCRIPTION = "缺少%s字段设定，无法呈现图形";
    private static final String AGILE_DATA_CONTENT = "当前取得的各个字段的中英文名称及其对应%s";
    private static final String AGILE_DATA_EXTEND = "图形需维度度量至少各有一个，指标卡需至少一个度量，才可呈现，请修改字段对应维度/度量，或者增加新的维度/度量字段";

    /**
     * Key string that each subclass returns; nothing in this class reads it.
     */
    public abstract String supportKey();

    public void completionEchartsDefine(AgileReportShow showInfo, AgileReportKMData agileReportKMData, ApiMetadata apiMetadata, ExecuteContext executeContext, Integer dimensionRelationShip, AgileReportRuleDTO agileReportRuleDTO) {
        // All work is skipped when the entry already has charts, so repeated calls leave existing
        // definitions untouched.
        if (CollectionUtils.isEmpty(showInfo.getEChart())) {
            List<AgileReportEChartDefineDTO> eChartDefineDTOList = Lists.newArrayList();
            //处理图形API回来的数据
            List<MetadataField> xaxisMetadataFields = ConvertGetAgileData.getStringField("numeric", showInfo.getTargetSource(), apiMetadata,false);
            if (CollectionUtils.isEmpty(xaxisMetadataFields)) {
                // A screen context fails quietly: the entry keeps no charts and stays in the
                // report, with no message and no exception.
                if (!AgileDataCheck.isScreen(executeContext)) {
                    EchoInformationReqDTO echoInformationReqDTO = new EchoInformationReqDTO();
                    echoInformationReqDTO.setMessageId(Long.valueOf(executeContext.getMessageId()));
                    echoInformationReqDTO.setDescription(String.format(AGILE_DATA_DESCRIPTION, "维度"));
                    echoInformationReqDTO.setContent(String.format(AGILE_DATA_CONTENT, "维度"));
                    echoInformationReqDTO.setExtend(AGILE_DATA_EXTEND);
                    echoInformationService.submit(echoInformationReqDTO, executeContext.getAuthoredUser());
                    //去掉未取到数据的报表数据
                    agileReportKMData.getShow().remove(showInfo);
                    throw BusinessException.create(ErrorCodeEnum.AGILE_REPORT_DATA_ERROR.getErrCode(), messageUtils.getMessage("exception.agileReport.chat.empty.data"));
                } else {
                    return;
                }
            }
            // The x-axis is built only after the emptiness check, so getXAxis never receives an
            // empty field list from this method.
            List<AgileReportDataFindDTO> xAxis = getXAxis(xaxisMetadataFields, dimensionRelationShip);

            List<MetadataField> seriesMetadataFields = ConvertGetAgileData.getStringField("numeric", showInfo.getTargetSource(), apiMetadata,true);
            // The series check has the same two outcomes as the axis check but reports a missing
            // measure. By this point getXAxis has already run.
            if (CollectionUtils.isEmpty(seriesMetadataFields)) {
                if (!AgileDataCheck.isScreen(executeContext)) {
                    EchoInformationReqDTO echoInformationReqDTO = new EchoInformationReqDTO();
                    echoInformationReqDTO.setMessageId(Long.valueOf(executeContext.getMessageId()));
                    echoInformationReqDTO.setDescription(String.format(AGILE_DATA_DESCRIPTION, "度量"));
                    echoInformationReqDTO.setContent(String.format(AGILE_DATA_CONTENT, "度量"));
                    echoInformationReqDTO.setExtend(AGILE_DATA_EXTEND);
                    echoInformationService.submit(echoInformationReqDTO, executeContext.getAuthoredUser());
                    //去掉未取到数据的报表数据
                    agileReportKMData.getShow().remove(showInfo);
                    throw BusinessException.create(ErrorCodeEnum.AGILE_REPORT_DATA_ERROR.getErrCode(), messageUtils.getMessage("exception.agileReport.chat.empty.data"));
                } else {
                    return;
                }
            }
            // The list is passed in and then set on showInfo, so whatever getEcharts adds becomes
            // the chart list. If it adds nothing, an empty list is still set.
            getEcharts(seriesMetadataFields,agileReportRuleDTO,apiMetadata,showInfo,xAxis,eChartDefineDTOList);
            showInfo.setEChart(eChartDefineDTOList);
        }
    }

    /**
     * Subclass hook that turns the non-empty axis field list into axis entries;
     * dimensionRelationShip is passed through unchanged from the caller.
     */
    protected abstract List<AgileReportDataFindDTO> getXAxis(List<MetadataField> xaxisMetadataFields, Integer dimensionRelationShip);

    /**
     * Subclass hook that appends chart definitions to eChartDefineDTOList from the non-empty
     * series fields, the rule and the prepared x-axis.
     */
    protected abstract void getEcharts(List<MetadataField> seriesMetadataFields,AgileReportRuleDTO agileReportRuleDTO ,ApiMetadata apiMetadata, AgileReportShow showInfo,List<AgileReportDataFindDTO> xAxis,List<AgileReportEChartDefineDTO> eChartDefineDTOList);


}
