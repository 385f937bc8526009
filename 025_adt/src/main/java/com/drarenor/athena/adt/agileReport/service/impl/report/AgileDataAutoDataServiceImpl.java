/*
 * Backs the analyst (autoData) endpoints. getData builds a minimal question event, fetches dataset
 * data through adeService and returns it as JSON text capped at SUMMARIZE_SIZE characters. The
 * report methods look up a report by message id through echoService, and getDownLoadInfo picks
 * either its Word or its PDF fields.
 */
package com.drarenor.athena.adt.agileReport.service.impl.report;

import com.drarenor.athena.adt.agileReport.controller.dto.AgileDataAutoDataReq;
import com.drarenor.athena.adt.agileReport.controller.dto.AgileDataAutoDataRes;
import com.drarenor.athena.adt.agileReport.controller.dto.AutoDataDownLoadDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.AutoDataDownLoadReq;
import com.drarenor.athena.adt.agileReport.controller.dto.AutoDataGenerateReportReq;
import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.agileReport.service.AgileDataAutoDataService;
import com.drarenor.athena.adt.domain.ade.ADEService;
import com.drarenor.athena.adt.domain.dto.ade.AdeDatasetReqDTO;
import com.drarenor.athena.adt.domain.dto.autoData.AgileDataAutoDataDTO;
import com.drarenor.athena.adt.domain.dto.schema.QuerySchemaDatasetDTO;
import com.drarenor.athena.adt.domain.echo.EchoService;
import com.drarenor.athena.adt.util.CommonUtil;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;

import java.time.LocalDateTime;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * 分析师(autoData): 按数据集取数生成资料, 报告存取经 echo
 */
@Service
public class AgileDataAutoDataServiceImpl implements AgileDataAutoDataService {

    /**
     * 交给大模型总结的资料上限(字符)
     */
    private static final int SUMMARIZE_SIZE = 20000;

    @Autowired
    private ADEService adeService;

    @Autowired
    private EchoService echoService;

    @Override
    public AgileDataAutoDataRes getData(HttpServletRequest request, AuthoredUser user, AgileDataAutoDataReq reqDTO) {
        // The event only carries request data into the ADE request builder and fetch call; it is
        // not published here.
        AthenaMessageEvent event = new AthenaMessageEvent();
        event.setUser(user);
        event.setQuestion(reqDTO.getQuestion());
        event.setAppCode(reqDTO.getAppCode());
        event.setDatasetList(reqDTO.getDatasetList());
        // Language comes from the current request locale in Locale.toString form, for example
        // zh_CN.
        event.setLang(LocaleContextHolder.getLocale().toString());
        // Each call gets a fresh snowflake id as its generate serial number.
        event.setGenerateSerialNo(SnowflakeIdWorker.getInstance().newId());
        event.setAskTime(LocalDateTime.now());

        // The dataset block repeats appCode and datasetList from the event and adds the solution
        // step and display definition from the request.
        QuerySchemaDatasetDTO dataset = new QuerySchemaDatasetDTO();
        dataset.setAppCode(reqDTO.getAppCode());
        dataset.setDatasetList(reqDTO.getDatasetList());
        dataset.setSolutionStep(reqDTO.getSolutionStep());
        dataset.setShowDefine(reqDTO.getShowDefine());
        Map<String, Object> res = adeService.reqMetricSnapShotData(CommonUtil.convertObjectToMap(AdeDatasetReqDTO.BuildDatasetAdeReq(event, dataset)), event);

        AgileDataAutoDataRes autoDataRes = new AgileDataAutoDataRes();
        Map<String, Object> data = MapUtils.getMap(res, "data");
        // queryResult is true only when data is a non-empty map.
        autoDataRes.setQueryResult(MapUtils.isNotEmpty(data));
        // Empty data gives an empty string, so the length checks below see 0 and nothing is
        // flagged.
        String summarizeData = MapUtils.isEmpty(data) ? "" : JsonUtils.objectToString(data);
        autoDataRes.setExceedSummarizeSize(summarizeData.length() > SUMMARIZE_SIZE);
        // The text is cut to its first 20000 chars. For example, 25000 chars of JSON are flagged
        // as exceeded and truncated to 20000, while exactly 20000 stay whole and unflagged. A cut
        // can split the JSON, so the text need not parse.
        autoDataRes.setSummarizeData(summarizeData.length() > SUMMARIZE_SIZE ? summarizeData.substring(0, SUMMARIZE_SIZE) : summarizeData);
        return autoDataRes;
    }

    @Override
    public AgileDataAutoDataDTO getReportData(HttpServletRequest request, AuthoredUser user, AutoDataGenerateReportReq reqDTO) {
        AgileDataAutoDataDTO query = new AgileDataAutoDataDTO();
        query.setMessageId(reqDTO.getMessageId());
        // Returns the echo result unchanged, including null.
        return echoService.getAutoDataReport(user, query);
    }

    /**
     * 报告的下载地址: downLoadType 为 word 时给 Word, 否则给 PDF
     */
    @Override
    public AutoDataDownLoadDTO getDownLoadInfo(HttpServletRequest request, AuthoredUser user, AutoDataDownLoadReq reqDTO) {
        AgileDataAutoDataDTO query = new AgileDataAutoDataDTO();
        query.setMessageId(reqDTO.getMessageId());
        AgileDataAutoDataDTO report = echoService.getAutoDataReport(user, query);
        AutoDataDownLoadDTO downLoad = new AutoDataDownLoadDTO();
        // A missing report gives result false with a fixed message and no URL.
        if (Objects.isNull(report)) {
            downLoad.setResult(false);
            downLoad.setMessage("report not found");
            return downLoad;
        }
        // The match is case-insensitive; null or any other value, such as pdf or docx, selects the
        // PDF fields.
        boolean word = "word".equalsIgnoreCase(reqDTO.getDownLoadType());
        downLoad.setDownLoadUrl(word ? report.getWordUrl() : report.getPdfUrl());
        downLoad.setCreateData(word ? report.getWordCreateDate() : report.getPdfCreateDate());
        downLoad.setExpireData(word ? report.getWordExpireDate() : report.getPdfExpireDate());
        downLoad.setLimitDay(report.getLimitDay());
        // result depends only on whether the chosen URL is non-null; the dates and limit are
        // filled either way.
        downLoad.setResult(Objects.nonNull(downLoad.getDownLoadUrl()));
        return downLoad;
    }
}
