/*
 * Builds the toolbar's report icon data for a project or task code. The public method checks the
 * type and delegates to a private overload, which fetches report summaries from ThemeMapService,
 * defaults blank report types to ABI, adds a parameter mapping to TBB reports from a second detail
 * call, and wraps the list with its size. Unknown types and a null summary list both yield an
 * empty result with size 0.
 */
package com.drarenor.athena.atmc.toolbar.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.mock.MockData;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmReportDTO;
import com.drarenor.athena.atmc.toolbar.entity.ToolbarDynamicIconInfoDTO;
import com.drarenor.athena.atmc.toolbar.entity.ToolbarReportIconInfoDTO;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class ToolbarServiceImpl implements ToolbarService {


    private static final int TYPE_PROJECT = 1;

    private static final int TYPE_TASK = 2;

    private static final String REPORT_TYPE_ABI = "ABI";

    private static final String REPORT_TYPE_TBB = "TBB";

    @Resource
    private ThemeMapService themeMapService;

    @Override
    @MockData(type = "toolbar")
    public ToolbarDynamicIconInfoDTO getToolbarDynamicIconInfo(AuthoredUser authoredUser, String code, Integer type) {
        // type is unboxed for these comparisons, so it must not be null; any value other than 1 or
        // 2 falls through to the empty result.
        if (TYPE_PROJECT == type) {
            return this.getToolbarDynamicIconInfo(code,TYPE_PROJECT, authoredUser);
        } else if (TYPE_TASK == type) {
            return this.getToolbarDynamicIconInfo(code,TYPE_TASK, authoredUser);
        }
        return buildEmptyResult();
    }

    private ToolbarDynamicIconInfoDTO buildEmptyResult(){
        ToolbarReportIconInfoDTO reportIconInfo = ToolbarReportIconInfoDTO.builder()
                .reportList(Collections.emptyList()).reportSize(0).build();
        return new ToolbarDynamicIconInfoDTO(reportIconInfo);
    }

    /**
     * 根据工作事项code获取报表列表
     */
    private ToolbarDynamicIconInfoDTO getToolbarDynamicIconInfo(String code, Integer type, AuthoredUser user) {
        // The summaries are changed in place below, so the returned DTO carries this same list.
        List<TmReportDTO> reportList = themeMapService.getReportSummaryList(code,type,user.getUserId());
        if (Objects.isNull(reportList)) {
            return buildEmptyResult();
        }
        //默认是ABI
        reportList.forEach(report -> {
            if (StringUtils.isBlank(report.getReportType())) {
                report.setReportType(REPORT_TYPE_ABI);
            }
            //TBB报表需要做特殊处理，获取参数映射数据
            if (report.getReportType().equals(REPORT_TYPE_TBB)) {
                TmReportDTO reportDTO = themeMapService.getReportDetail(code, type, report.getReportCode());
                if (reportDTO != null) {
                    // Only the first entry of the detail's params mapping is kept; a null detail
                    // leaves the report without a mapping.
                    report.setTbbParamsMapping(reportDTO.getParamsMapping().get(0));
                }
            }
        });
        //此处暂未过滤数量为0的报表
        ToolbarReportIconInfoDTO reportIconInfo = ToolbarReportIconInfoDTO.builder()
                .reportList(reportList).reportSize(reportList.size()).build();
        return new ToolbarDynamicIconInfoDTO(reportIconInfo);
    }
}
