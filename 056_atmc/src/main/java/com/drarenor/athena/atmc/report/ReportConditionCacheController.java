/*
 * Serves the HTTP endpoints under /api/atmc/v1/bi/ that create, read, clear and extend the
 * lifetime of cached report query conditions, handing each call to ReportConditionCacheService.
 * The condition/cache endpoint first asks ReportService for the page of a listed report. It then
 * reshapes that page into the same action-plus-data map that data/cache accepts, caches it through
 * the same service call, and fills in a missing resId from the page data. The expiry reset
 * endpoint also records a user-track event after the service call.
 */
package com.drarenor.athena.atmc.report;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.application.dto.request.ResetCacheDataExpireReq;
import com.drarenor.athena.atmc.report.entity.CacheResponseDTO;
import com.drarenor.athena.atmc.report.entity.RelativeReportConditionReqDTO;
import com.drarenor.athena.atmc.report.service.ReportConditionCacheService;
import com.drarenor.athena.atmc.report.service.ReportService;
import com.drarenor.athena.atmc.usertrack.service.UserTrackService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import static com.drarenor.athena.appcore.util.ResponseEntityWrapper.wrapperOk;

@RestController
@RequestMapping("/api/atmc/v1/bi/")
public class ReportConditionCacheController {

    private static final Logger log = LoggerFactory.getLogger(ReportConditionCacheController.class);


    @Resource
    private ReportConditionCacheService biDataService;

    @Resource(name = "reportServiceImpl")
    private ReportService reportService;

    @Resource
    private UserTrackService userTrackService;


    /**
     * 创建报表查询条件缓存
     */
    @PostMapping(value = "data/cache", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseEntity<?> cacheConditionData(HttpServletRequest request, @RequestBody Map submitAction) {
        // The request and the submitted map go to the service unchanged, and its CacheResponseDTO
        // is wrapped in an OK response.
        return wrapperOk(biDataService.cacheConditionData(request, submitAction));
    }


    /**
     * 获取报表查询条件
     */
    @GetMapping(value = "data/cache/{shorterAddress}", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseEntity<?> getCachedConditionData(@PathVariable("shorterAddress") String shorterAddress) {
        // The path segment is passed to the service as the lookup key, unchanged.
        return wrapperOk(biDataService.getCachedConditionData(shorterAddress));
    }

    /**
     * 清除报表缓存条件
     */
    @GetMapping(value = "data/cache/{shorterAddress}/clear", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseEntity<?> clearCachedConditionData(@PathVariable("shorterAddress") String shorterAddress) {
        // Clearing is mapped to GET on the .../clear path, not DELETE, and only delegates to the
        // service.
        return wrapperOk(biDataService.clearCachedConditionData(shorterAddress));
    }

    /**
     * 根据清单中报表数据缓存报表查询条件
     * @param relativeReportConditionReqDTO 清单中报表数据
     * @return CacheResponseDTO
     */
    @PostMapping(value = {"data/condition/cache", "open/data/condition/cache"}, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseEntity<?> cacheByConditionData(HttpServletRequest request, @RequestAttribute("digi-middleware-auth-user-data") AuthoredUser authoredUser, @RequestBody RelativeReportConditionReqDTO relativeReportConditionReqDTO) {
        // The whole request DTO is logged as JSON before any resolving, so a later failure still
        // leaves the input in the log.
        log.info("cacheByConditionData：{}", JsonUtils.objectToString(relativeReportConditionReqDTO));
        // The resolved page is read as a map that holds an "actions" list and a "pageData" map; a
        // missing key makes the following casts and calls fail with a NullPointerException.
        Map page = reportService.resolveRelativeReportQueryPageData(authoredUser, relativeReportConditionReqDTO);
        List<Map> actions = (List) page.get("actions");
        // Only the first action is used; an empty actions list throws IndexOutOfBoundsException
        // here.
        Map action = actions.get(0);
        Map pageData = (Map) page.get("pageData");
        // The schema comes from pageData.UIBOT__schema if present, otherwise from
        // action.submitType.schema, otherwise it stays null. For example, pageData {UIBOT__schema:
        // "q"} gives "q" even when submitType names another schema.
        String schema = null;
        if(pageData.containsKey("UIBOT__schema")){
            schema = pageData.get("UIBOT__schema").toString();
        } else if (action.containsKey("submitType")){
            Map submitType = (Map) action.get("submitType");
            if (submitType.containsKey("schema")) {
                schema = submitType.get("schema").toString();
            }
        }
        // Builds {"action": action, "data": {schema: pageData[schema]}}, the shape data/cache
        // takes. When schema is null, HashMap accepts the null key and stores pageData.get(null).
        Map submitAction = new HashMap();
        submitAction.put("action", action);
        Map dataMap = new HashMap();
        dataMap.put(schema, pageData.get(schema));
        submitAction.put("data", dataMap);
        CacheResponseDTO result =  biDataService.cacheConditionData(request, submitAction);
        // The STATEMENT__resid fallback applies only when the service returned a result whose
        // resId is blank; a non-blank resId from the service is kept.
        if (null != result && StringUtils.isBlank(result.getResId()) && null != pageData) {
            Object resId = pageData.get("STATEMENT__resid");
            result.setResId(null!=resId ? resId.toString():null);
        }
        return ResponseEntityWrapper.wrapperOk(result);
    }


    /**
     * Pushes back the expiry of an existing cached condition, found by the hashCode in the request
     * body.
     */
    @PostMapping(value = "reset/data/cache/expire/time", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseEntity<?> resetCachedConditionData(@RequestBody ResetCacheDataExpireReq resetCacheDataExpireReq) {
        Boolean result = biDataService.resetCacheExpireTimeByHashCode(resetCacheDataExpireReq);

        // The track event is sent whatever Boolean the reset returned, with the request's hashCode
        // as its subject.
        userTrackService.reportUserTrack("report", "function_analysis",resetCacheDataExpireReq.getHashCode(),"重置hashCode的有效期");

        return wrapperOk(result);
    }
}
