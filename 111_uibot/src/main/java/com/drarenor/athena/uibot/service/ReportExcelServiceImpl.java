/*
 * Looks up saved Excel results in the report_excel Mongo collection for the tenant of the
 * authenticated user on the request. For each requested entry it queries by tenant, application
 * code and report type, newest first by createDate. It keeps the first result whose stored
 * parameter values agree with the requested ones. The output therefore holds at most one result
 * per request entry, in request order.
 */
package com.drarenor.athena.uibot.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.uibot.dao.ReportMongoDBMapper;
import com.drarenor.athena.uibot.domain.ReportMongoDBOPerationDTO;
import com.drarenor.athena.uibot.domain.dto.ExcelParam;
import com.drarenor.athena.uibot.domain.dto.ExcelParamsDTO;
import com.drarenor.athena.uibot.domain.po.ReportMongoReportResultPO;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * 按应用、报表编号与参数值取得租户保存的Excel
 */
@Service
public class ReportExcelServiceImpl implements ReportExcelService {

    @Autowired
    private ReportMongoDBMapper reportMongoDBMapper;

    @Override
    public List<ReportMongoReportResultPO> getExcelInfo(HttpServletRequest request, ExcelParamsDTO excelParamsDTO) {
        // The request attribute must hold an AuthoredUser whenever any params are requested,
        // because the loop reads its tenant id.
        AuthoredUser authoredUser = (AuthoredUser) request.getAttribute("digi-middleware-auth-user-data");
        List<ReportMongoReportResultPO> resultList = Lists.newArrayList();
        // Null or empty params return an empty list without touching the user or the database.
        if (CollectionUtils.isEmpty(excelParamsDTO.getExcelParams())) {
            return resultList;
        }
        for (ExcelParam excelParam : excelParamsDTO.getExcelParams()) {
            // createUser is compared with the tenant id, so results are scoped per tenant;
            // reportType is compared with the stored reportCode.
            Query query = new Query(Criteria.where("createUser").is(authoredUser.getTenantId())
                    .and("applyCode").is(excelParam.getApplyCode())
                    .and("reportCode").is(excelParam.getReportType()));
            // Newest first, so findFirst below picks the latest matching Excel.
            query.with(Sort.by(Sort.Order.desc("createDate")));
            ReportMongoDBOPerationDTO dto = ReportMongoDBOPerationDTO.builder().query(query).collectionName("report_excel")
                    .reportMongoPO(new ReportMongoReportResultPO()).build();
            List<ReportMongoReportResultPO> excelList = reportMongoDBMapper.getCollection(dto);
            // An entry with no match adds nothing, so the result can be shorter than the request
            // list.
            excelList.stream().filter(excel -> matchParams(excel, excelParam)).findFirst().ifPresent(resultList::add);
        }
        return resultList;
    }

    /**
     * Matches when either side has no params. Otherwise only stored params whose key was requested
     * are compared, by string form: request {a:1} against stored [a=1, b=2] matches because b is
     * ignored, while stored a="2" fails. If none of the stored keys was requested, allMatch over
     * an empty stream returns true.
     */
    private boolean matchParams(ReportMongoReportResultPO excel, ExcelParam excelParam) {
        if (MapUtils.isEmpty(excelParam.getExcelParams()) || CollectionUtils.isEmpty(excel.getParams())) {
            return true;
        }
        return excel.getParams().stream().filter(param -> excelParam.getExcelParams().containsKey(String.valueOf(param.getParamsKey())))
                .allMatch(param -> Objects.equals(String.valueOf(excelParam.getExcelParams().get(String.valueOf(param.getParamsKey()))),
                        String.valueOf(param.getFrontValue())));
    }
}
