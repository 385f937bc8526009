/*
 * Stores and reads snapshots. Each snapshot's JSON content is uploaded once to DMC, and agile_data
 * rows point to it by dmcId, one row per performer. Reads find a row by snapshot id and tenant,
 * then fetch and parse the DMC content through read, and toInfo and rows shape that content for
 * callers. Filtering, transformation and scene details go through adeService, and deletion removes
 * a snapshot's rows before its DMC content.
 */
package com.drarenor.athena.adt.agileReport.service.impl.report;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.drarenor.athena.adt.agileReport.controller.dto.AgileDataMoreActionDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.AgileReportDetailParamsDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.AgileTransDataDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.AniaAssistantChatReqDTO;
import com.drarenor.athena.adt.agileReport.dao.SnapShotDataMapper;
import com.drarenor.athena.adt.agileReport.service.SnapShotDataService;
import com.drarenor.athena.adt.domain.ade.ADEService;
import com.drarenor.athena.adt.domain.dmc.DmcService;
import com.drarenor.athena.adt.domain.dto.AgileDatFilterDTO;
import com.drarenor.athena.adt.domain.dto.SDScencDTO;
import com.drarenor.athena.adt.domain.dto.SnapDataInfoDTO;
import com.drarenor.athena.adt.domain.dto.UploadAttachmentResp;
import com.drarenor.athena.adt.domain.dto.UploadParamDTO;
import com.drarenor.athena.adt.domain.dto.agileReport.AamDataResDTO;
import com.drarenor.athena.adt.domain.dto.agileReport.PageReqDTO;
import com.drarenor.athena.adt.domain.dto.agileReport.PullDataDTO;
import com.drarenor.athena.adt.domain.dto.agileReport.SnapDataDTO;
import com.drarenor.athena.adt.domain.dto.agileReport.SnapShotDTO;
import com.drarenor.athena.adt.domain.po.SnapData;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserResponseDto;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 快照: 行存于 agile_data(每个所属人一行), 内容(快照 JSON)存于 DMC(dmcId)
 */
@Service
public class SnapShotDataServiceImpl implements SnapShotDataService {

    /**
     * Key strings passed to the query wrappers as column names.
     */
    private static final String SNAPSHOT_ID = "snapshotId";
    private static final String TENANT_ID = "tenantId";
    private static final String PERFORMER_ID = "performerId";
    private static final String APP_ID = "appId";

    @Autowired
    private SnapShotDataMapper snapShotDataMapper;

    @Autowired
    private DmcService dmcService;

    @Autowired
    private ADEService adeService;

    /**
     * 内容存入 DMC 一次, 每个所属人(无所属人时为提问人)记一行
     */
    @Override
    public void saveSnapShotData(SnapShotDTO snapShotDTO, String userId, List<TmUserResponseDto> ownersTmUserList) {
        // The file is named after the snapshot id and holds the whole DTO as JSON.
        UploadParamDTO upload = new UploadParamDTO();
        upload.setFileName(snapShotDTO.getSnapshotId() + ".json");
        upload.setFileJson(JSON.toJSONString(snapShotDTO));
        // Upload happens before any row is written, with null as the second argument. resp must be
        // non-null, because its id is read for every row.
        UploadAttachmentResp resp = dmcService.uploadAgileData(upload, null);
        List<String> performers = new ArrayList<>();
        // Owners take precedence, and the asker's userId is used only when the owner list is null
        // or empty. Two owners give two rows that share one snapshot id and one dmcId.
        if (CollectionUtils.isNotEmpty(ownersTmUserList)) {
            ownersTmUserList.forEach(owner -> performers.add(owner.getUserId()));
        } else {
            performers.add(userId);
        }
        // Tenant comes from the snapshot's business params, not from the caller. A missing context
        // or params leaves tenant null, and SQL equality never matches null, so such rows are not
        // found by reads that filter on a tenant value.
        String tenantId = snapShotDTO.getContext() == null || snapShotDTO.getContext().getBizParams() == null
                ? null : snapShotDTO.getContext().getBizParams().getTenantId();
        for (String performer : performers) {
            SnapData snapData = new SnapData();
            snapData.setSnapshotId(snapShotDTO.getSnapshotId());
            snapData.setDmcId(resp.getId());
            snapData.setTenantId(tenantId);
            snapData.setPerformerId(performer);
            // Entry is stored in its string form, or as null when absent.
            snapData.setEntry(snapShotDTO.getEntry() == null ? null : String.valueOf(snapShotDTO.getEntry()));
            // New rows start unread, with status 0, which updateSnapsStatue later sets to 1, and
            // with no delete failure.
            snapData.setReadCount(0);
            snapData.setStatus(0);
            snapData.setDeleteFailed(0);
            // Each row takes its own now(), so request times of sibling rows may differ slightly.
            snapData.setRequestTime(LocalDateTime.now());
            snapShotDataMapper.insert(snapData);
        }
    }

    /**
     * 快照的所属人: 业务参数中的提问人
     */
    @Override
    public List<TmUserResponseDto> getUserResponse(SnapShotDTO snapShotDTO) {
        // Any missing link, or an empty request person, gives an empty mutable list, which
        // saveSnapShotData would treat as having no owners.
        if (snapShotDTO.getContext() == null || snapShotDTO.getContext().getBizParams() == null
                || StringUtils.isEmpty(snapShotDTO.getContext().getBizParams().getRequestPerson())) {
            return new ArrayList<>();
        }
        TmUserResponseDto owner = new TmUserResponseDto();
        owner.setUserId(snapShotDTO.getContext().getBizParams().getRequestPerson());
        owner.setUserName(snapShotDTO.getContext().getBizParams().getRequestPersonName());
        // There is at most one owner, the request person with their name, and the returned list is
        // immutable.
        return Collections.singletonList(owner);
    }

    @Override
    public List<SnapData> getSnapShotDataList(String appId, String tenantId, PageReqDTO pageInfo) {
        // Sorted newest first by requestTime, with appId and tenantId both matched exactly.
        QueryWrapper<SnapData> wrapper = new QueryWrapper<SnapData>().eq(APP_ID, appId).eq(TENANT_ID, tenantId).orderByDesc("requestTime");
        // Without full paging info, all matching rows are returned; otherwise MyBatis-Plus paging
        // applies, so pageNum 2 with pageSize 10 gives rows 11 to 20.
        if (pageInfo == null || pageInfo.getPageNum() == null || pageInfo.getPageSize() == null) {
            return snapShotDataMapper.selectList(wrapper);
        }
        return snapShotDataMapper.selectPage(new Page<>(pageInfo.getPageNum(), pageInfo.getPageSize()), wrapper).getRecords();
    }

    @Override
    public SnapData getSnapDataBySnapshotId(String snapshotId, String appId, String tenantId) {
        // The filter uses snapshot id and tenant only, and skips tenant when it is null. limit 1
        // picks one of the per-performer rows, and rows written by saveSnapShotData all share the
        // same dmcId.
        return snapShotDataMapper.selectOne(bySnapshot(snapshotId, tenantId).last("limit 1"));
    }

    @Override
    public SnapDataInfoDTO getSnapDataInfoBySnapshotId(String snapshotId, String appId, String tenantId) {
        SnapData snapData = getSnapDataBySnapshotId(snapshotId, appId, tenantId);
        if (snapData == null) {
            return null;
        }
        // The info carries both the row fields and the schema, recast and display definitions from
        // the DMC content.
        return toInfo(snapData, read(snapData));
    }

    @Override
    public SnapDataInfoDTO getScreenSnapData(String snapshotId, String appId, String tenantId) {
        // Performs the same lookup as getSnapDataInfoBySnapshotId.
        return getSnapDataInfoBySnapshotId(snapshotId, appId, tenantId);
    }

    @Override
    public SnapDataInfoDTO getScreenSnapSyncData(AuthoredUser user, AgileDataMoreActionDTO params, String snapshotId) {
        // params is not read; the lookup uses the caller's tenant and no app id.
        return getSnapDataInfoBySnapshotId(snapshotId, null, user.getTenantId());
    }

    /**
     * 快照各次取数的数据行
     */
    @Override
    public List<Map<String, Object>> getSnapShotDetail(AgileReportDetailParamsDTO paramsDTO, AuthoredUser authoredUser) {
        // Only the snapshot id from the params is used here; paging happens in
        // getSnapPageShotDetail.
        SnapShotDTO snapShot = getSnapShotData(paramsDTO.getSnapshotId(), authoredUser.getTenantId(), authoredUser.getUserId());
        return rows(snapShot);
    }

    @Override
    public Map<String, Object> getSnapPageShotDetail(AgileReportDetailParamsDTO paramsDTO, AuthoredUser authoredUser) {
        List<Map<String, Object>> rows = getSnapShotDetail(paramsDTO, authoredUser);
        // Paging is done in memory over all rows. A missing pageSize means one page holding
        // everything, and a missing pageNum means page 1. For example, 25 rows with pageNum 3 and
        // pageSize 10 give from 20 and rows 21 to 25, while pageNum 4 gives an empty list with
        // total 25.
        int pageSize = paramsDTO.getPageSize() == null ? rows.size() : paramsDTO.getPageSize();
        int pageNum = paramsDTO.getPageNum() == null ? 1 : paramsDTO.getPageNum();
        int from = Math.min(rows.size(), Math.max(0, (pageNum - 1) * pageSize));
        Map<String, Object> page = new HashMap<>();
        page.put("total", rows.size());
        page.put("pageNum", pageNum);
        page.put("pageSize", pageSize);
        // subList is a view of rows, so the page shares its elements with the full list.
        page.put("list", rows.subList(from, Math.min(rows.size(), from + pageSize)));
        return page;
    }

    @Override
    public List<Map<String, Object>> getScencDetail(SDScencDTO snapShotDTO, AuthoredUser authoredUser) {
        // Gets the scene's snapshot content from adeService instead of DMC, then flattens it the
        // same way.
        return rows(adeService.getSnapShotData(snapShotDTO));
    }

    @Override
    public List<SnapData> getSnapShotUserList(String snapshotId) {
        // Returns all performer rows of a snapshot with no tenant condition.
        return snapShotDataMapper.selectList(new QueryWrapper<SnapData>().eq(SNAPSHOT_ID, snapshotId));
    }

    /**
     * 快照内容; 调用方传入 (快照 id, 租户 id, 用户 id)
     */
    @Override
    public SnapShotDTO getSnapShotData(String snapshotId, String tenantId, String userId) {
        // The query uses snapshot and tenant, and the userId argument does not narrow it, so any
        // performer's row serves. Unlike bySnapshot, a null tenantId goes into the condition as
        // is.
        QueryWrapper<SnapData> wrapper = new QueryWrapper<SnapData>().eq(SNAPSHOT_ID, snapshotId).eq(TENANT_ID, tenantId);
        SnapData snapData = snapShotDataMapper.selectOne(wrapper.last("limit 1"));
        return snapData == null ? null : read(snapData);
    }

    @Override
    public String getDmcId(String snapshotId, String appId, String tenantId) {
        SnapData snapData = getSnapDataBySnapshotId(snapshotId, appId, tenantId);
        return snapData == null ? null : snapData.getDmcId();
    }

    @Override
    public void updateReadCount(String snapshotId, String appId, String tenantId) {
        // The increment is done in SQL, so it does not read the count first. It applies to every
        // performer row of the snapshot in the tenant.
        snapShotDataMapper.update(null, new UpdateWrapper<SnapData>().eq(SNAPSHOT_ID, snapshotId).eq(TENANT_ID, tenantId).setSql("readCount = readCount + 1"));
    }

    @Override
    public void deleteSnap(String snapshotId, String appId, String tenantId) {
        // dmcId is read before the rows are deleted, because those rows are where it is stored.
        String dmcId = getDmcId(snapshotId, appId, tenantId);
        snapShotDataMapper.delete(bySnapshot(snapshotId, tenantId));
        // DMC content is removed only if a row with a dmcId was found; with no rows, nothing is
        // deleted in DMC.
        if (dmcId != null) {
            dmcService.deleteAgileData(dmcId);
        }
    }

    /**
     * 逗号分隔的快照标为已处理(status 1)
     */
    @Override
    public Integer updateSnapsStatue(String list, String appId, String tenantId) {
        // Null or empty input updates nothing and returns 0.
        if (StringUtils.isEmpty(list)) {
            return 0;
        }
        // Splits on commas without trimming, so "a,b" marks snapshots a and b, while " b" would
        // not match b. The return value counts updated rows, including each performer row.
        return snapShotDataMapper.update(null, new UpdateWrapper<SnapData>().in(SNAPSHOT_ID, Arrays.asList(list.split(","))).eq(TENANT_ID, tenantId).set("status", 1));
    }

    @Override
    public AamDataResDTO getAamDataBySnapshotId(String snapshotId, String appId, String tenantId) {
        SnapData snapData = getSnapDataBySnapshotId(snapshotId, appId, tenantId);
        if (snapData == null) {
            return null;
        }
        // Title comes from the row and pull data from the DMC content; a missing source leaves its
        // field null.
        SnapShotDTO snapShot = read(snapData);
        AamDataResDTO res = new AamDataResDTO();
        res.setSnapshotId(snapshotId);
        res.setTitle(snapData.getTitle());
        res.setPullData(snapShot == null || snapShot.getContext() == null ? null : snapShot.getContext().getPullData());
        return res;
    }

    @Override
    public Map<String, Object> getThirdPartyAgileData(String snapshotId, AuthoredUser authoredUser) {
        SnapShotDTO snapShot = getSnapShotData(snapshotId, authoredUser.getTenantId(), authoredUser.getUserId());
        // A missing snapshot gives an empty map; otherwise fastjson converts the DTO to a
        // JSONObject, which is a Map.
        return snapShot == null ? new HashMap<>() : (JSONObject) JSON.toJSON(snapShot);
    }

    /**
     * 快照按 transId 转换呈现(ADE); 调用方传入的第三个参数为语系
     */
    @Override
    public SnapDataInfoDTO transAgileData(AgileTransDataDTO reqDTO, AuthoredUser authoredUser, String locale) {
        SnapData snapData = getSnapDataBySnapshotId(reqDTO.getSnapshotId(), null, authoredUser.getTenantId());
        if (snapData == null) {
            return null;
        }
        // The parsed DMC content goes to ADE with the literal source agileData.
        Map<String, Object> res = adeService.transPresentAgileData(authoredUser, reqDTO.getTransId(), locale, read(snapData), "agileData");
        Map<String, Object> data = MapUtils.getMap(res, "data");
        // Starts from the row fields only. When ADE returns data, it supplies the three
        // definitions; otherwise they stay null.
        SnapDataInfoDTO info = toInfo(snapData, null);
        if (MapUtils.isNotEmpty(data)) {
            info.setShowDefine(MapUtils.getMap(data, "showDefine"));
            info.setBackRecast(MapUtils.getMap(data, "backRecast"));
            info.setQuerySchema(MapUtils.getMap(data, "querySchema"));
        }
        return info;
    }

    /**
     * 筛选: 以消息中的条件对快照重新取数(ADE 转换), 返回新的快照信息
     */
    @Override
    public AgileDatFilterDTO filterAgileData(HttpServletRequest request, AniaAssistantChatReqDTO aniaAssistantChatReqDTO, AuthoredUser authoredUser, String snapshotId) {
        AgileDatFilterDTO filter = new AgileDatFilterDTO();
        // The original id is set first so it is returned even when the snapshot is missing.
        filter.setOrgSnapshotId(snapshotId);
        SnapData snapData = getSnapDataBySnapshotId(snapshotId, null, authoredUser.getTenantId());
        if (snapData == null) {
            return filter;
        }
        // Locale comes from the request's locale header, and a null request gives null.
        String locale = request == null ? null : request.getHeader("locale");
        // The chat request DTO is not passed on; ADE receives only the stored snapshot content
        // with the transId filter.
        Map<String, Object> res = adeService.transPresentAgileData(authoredUser, "filter", locale, read(snapData), "agileData");
        Map<String, Object> data = MapUtils.getMap(res, "data");
        // ADE's msg is kept whether or not data came back.
        filter.setMessage(MapUtils.getString(res, "msg"));
        if (MapUtils.isNotEmpty(data)) {
            filter.setSnapshotId(MapUtils.getString(data, SNAPSHOT_ID));
            filter.setShowType(MapUtils.getString(data, "showType"));
            // snapDataDTO describes the original row, not the new snapshot whose id is set above.
            filter.setSnapDataDTO(toInfo(snapData, null));
        }
        return filter;
    }

    @Override
    public List<String> getTransList(AgileTransDataDTO reqDTO, AuthoredUser authoredUser, String locale) {
        SnapShotDTO snapShot = getSnapShotData(reqDTO.getSnapshotId(), authoredUser.getTenantId(), authoredUser.getUserId());
        // A missing snapshot gives an empty list without calling ADE.
        return snapShot == null ? new ArrayList<>() : adeService.getTransList(snapShot, authoredUser, locale);
    }

    /**
     * 用户最近一个快照的解题步骤(业务参数中的 metric)
     */
    @Override
    public Map<String, Object> getSolutionStepBySnapshotId(String appId, String tenantId, String userId) {
        // Finds this performer's newest row in the app and tenant, by requestTime.
        SnapData snapData = snapShotDataMapper.selectOne(new QueryWrapper<SnapData>().eq(APP_ID, appId).eq(TENANT_ID, tenantId)
                .eq(PERFORMER_ID, userId).orderByDesc("requestTime").last("limit 1"));
        SnapShotDTO snapShot = snapData == null ? null : read(snapData);
        if (snapShot == null || snapShot.getContext() == null || snapShot.getContext().getBizParams() == null) {
            return new HashMap<>();
        }
        Map<String, Object> metric = snapShot.getContext().getBizParams().getMetric();
        // Any missing link gives an empty map, never null.
        return metric == null ? new HashMap<>() : metric;
    }

    private QueryWrapper<SnapData> bySnapshot(String snapshotId, String tenantId) {
        // The tenant condition is added only when tenantId is non-null, so a null tenant matches
        // the snapshot id in every tenant.
        return new QueryWrapper<SnapData>().eq(SNAPSHOT_ID, snapshotId).eq(Objects.nonNull(tenantId), TENANT_ID, tenantId);
    }

    private SnapShotDTO read(SnapData snapData) {
        // A row without a dmcId has no content, so callers get null.
        if (StringUtils.isEmpty(snapData.getDmcId())) {
            return null;
        }
        // The DMC result is serialized again and parsed, turning whatever type it comes back as
        // into SnapShotDTO.
        return JSON.parseObject(JSON.toJSONString(dmcService.getDmcAgileData(snapData.getDmcId())), SnapShotDTO.class);
    }

    private static SnapDataInfoDTO toInfo(SnapData snapData, SnapShotDTO snapShot) {
        SnapDataInfoDTO info = new SnapDataInfoDTO();
        // Row fields are copied into SnapDataDTO by a JSON round trip, so only matching fields
        // carry over.
        SnapDataDTO snapDataDTO = JSON.parseObject(JSON.toJSONString(snapData), SnapDataDTO.class);
        info.setSnapData(snapDataDTO);
        // With a null snapshot, as in the transform and filter paths, only the row part is set.
        if (snapShot != null && snapShot.getContext() != null && snapShot.getContext().getBizParams() != null) {
            info.setQuerySchema(snapShot.getContext().getBizParams().getQuerySchema());
            info.setBackRecast(snapShot.getContext().getBizParams().getBackRecast());
            info.setShowDefine(snapShot.getContext().getBizParams().getShowDefine());
        }
        return info;
    }

    private static List<Map<String, Object>> rows(SnapShotDTO snapShot) {
        List<Map<String, Object>> rows = new ArrayList<>();
        if (snapShot == null || snapShot.getContext() == null || snapShot.getContext().getPullData() == null) {
            return rows;
        }
        // Joins the rows of each pull in order and skips a pull whose data.data is not a List. For
        // example, pulls with 3 and 2 rows give 5 rows.
        for (PullDataDTO pullData : snapShot.getContext().getPullData()) {
            Object data = MapUtils.getObject(pullData.getData(), "data");
            if (data instanceof List) {
                rows.addAll((List<Map<String, Object>>) data);
            }
        }
        return rows;
    }
}
