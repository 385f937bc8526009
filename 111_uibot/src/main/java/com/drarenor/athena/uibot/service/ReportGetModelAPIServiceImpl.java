/*
 * Gathers two things a chart page needs about models: the API metadata collection from the page
 * builder and the list of model fields from a report core. The factory picks the core for the
 * getModelInfo modular, and cover configures it with the request's authenticated user and a
 * queryAll action. The core then gets its mapper, cache, environment and message helpers and is
 * executed. Each returned field map loses its reportInfo entry before both parts are wrapped in
 * one OK response.
 */
package com.drarenor.athena.uibot.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.uibot.dao.ReportMongoDBMapper;
import com.drarenor.athena.uibot.domain.AFCOperationDTO;
import com.drarenor.athena.uibot.domain.ReportDataFactory;
import com.drarenor.athena.uibot.domain.core.ReportAbstractCore;
import com.drarenor.athena.uibot.domain.core.ReportDataReturnQueryParamsVO;
import com.drarenor.athena.uibot.env.EnvProperties;
import com.drarenor.athena.uibot.support.atmc.AtmcService;
import com.drarenor.athena.uibot.util.ExceptionMessageUtils;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

/**
 * @ClassName :  ReportGetModelAPIServiceImpl
 * @Description :  图表功能API封装ServiceImpl
 **/
@Service
public class ReportGetModelAPIServiceImpl implements ReportGetModelAPIService{

    @Autowired
    private ReportUsedPageBuilder reportUsedPageBuilder;


    @Autowired
    private ReportMongoDBMapper reportMongoDBMapper;

    @Autowired
    private AtmcService atmcService;

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Autowired
    private EnvProperties envProperties;

    @Autowired
    private ExceptionMessageUtils exceptionMessageUtils;

    /**
     * 查询级联字段的API信息
     */
    @Override
    public ResponseEntity<Map<String, Object>> getModelAPIInfo(HttpServletRequest request) {
        //封装一个Map用于页面接收
        Map<String, Object> returnMap = Maps.newHashMap();
        returnMap.put("apiMetadataCollection", reportUsedPageBuilder.getModelAPIInfo());
        //获取模型字段信息
        String modular = "getModelInfo";
        // The user is read from a request attribute set upstream; if the attribute is missing,
        // null is passed on into the operation.
        AuthoredUser authoredUser = (AuthoredUser)request.getAttribute("digi-middleware-auth-user-data");

        ReportDataFactory reportDataFactory = new ReportDataFactory();
        ReportAbstractCore core = reportDataFactory.getReportCore("",modular);
        core = core.cover(AFCOperationDTO.builder().modular(modular).authoredUser(authoredUser).action("queryAll").build());

        // Dependencies are set after cover because cover's return value replaces core, and that
        // instance is the one that executes.
        core.setReportMongoDBMapper(this.reportMongoDBMapper);
        core.setAtmcService(this.atmcService);
        core.setStringRedisTemplate(stringRedisTemplate);
        core.setEnvProperties(envProperties);
        core.setExceptionMessageUtils(exceptionMessageUtils);
        // The cast expects this modular to yield a query-params result; any other result type
        // would throw ClassCastException here.
        ReportDataReturnQueryParamsVO reportDataReturnVO = (ReportDataReturnQueryParamsVO)core.execute();

        reportDataReturnVO.getFields().forEach(field -> {
            // This removes the entry from the returned maps in place, before they are put into the
            // response.
            field.remove("reportInfo");
        });

        // returnMap holds only apiMetadataCollection at this point, so putIfAbsent always adds
        // modelList.
        returnMap.putIfAbsent("modelList", reportDataReturnVO.getFields());
        return ResponseEntityWrapper.wrapperOk(returnMap);
    }
}
