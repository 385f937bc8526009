/*
 * Manages a tenant's label data sources, each of which points at an application through data_type
 * (B/S, C/S or preset) and app_code (that application's numeric id). Most reads and writes go
 * through tenantWrapper, so they only touch rows of the current tenant. The CRUD methods turn
 * their request into a fastjson JSONObject and read fields by name. Those fields are pageNum,
 * pageSize, name, dataCategory, validStatus and idList. The SSO methods resolve a label's app_code
 * against the B/S, C/S or preset application tables by data_type and copy its credentials or name
 * onto a LabelSystemDataDto. Excel import saves each new row, counts successes and failures, and
 * writes one import record per call.
 */
package com.drarenor.athena.semc.service.portal.impl;

import com.alibaba.excel.EasyExcel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.semc.common.Constants;
import com.drarenor.athena.semc.common.PageInfoResp;
import com.drarenor.athena.semc.common.enums.PreinstalledApplicationTypeEnum;
import com.drarenor.athena.semc.dto.portal.LabelSystemDataDto;
import com.drarenor.athena.semc.dto.portal.QueryImportRecordReq;
import com.drarenor.athena.semc.dto.portal.QueryLabelSystemReq;
import com.drarenor.athena.semc.entity.portal.LabelSystemData;
import com.drarenor.athena.semc.entity.portal.LabelSystemDataImport;
import com.drarenor.athena.semc.entity.portal.PreinstalledApplication;
import com.drarenor.athena.semc.entity.portal.PreinstalledApplicationInstance;
import com.drarenor.athena.semc.entity.sso.ErpSsoInfo;
import com.drarenor.athena.semc.entity.sso.ThirdSsoInfo;
import com.drarenor.athena.semc.mapper.portal.LabelSystemDataImportMapper;
import com.drarenor.athena.semc.mapper.portal.LabelSystemDataMapper;
import com.drarenor.athena.semc.mapper.sso.ErpSsoInfoMapper;
import com.drarenor.athena.semc.mapper.sso.ThirdSsoInfoMapper;
import com.drarenor.athena.semc.proxy.km.service.model.AppJobDTO;
import com.drarenor.athena.semc.service.portal.IPreinstalledApplicationService;
import com.drarenor.athena.semc.service.portal.LabelSystemDataService;
import com.drarenor.athena.semc.util.ResponseEntityWrapperUtil;
import com.drarenor.athena.semc.util.Utils;
import com.drarenor.athena.semc.vo.portal.ImportExcelResp;
import com.drarenor.athena.semc.vo.portal.LabelSystemDataAppVo;
import com.drarenor.athena.semc.vo.portal.SystemDataExportVo;
import com.drarenor.athena.semc.vo.portal.SystemDataImportVo;
import com.drarenor.athena.semc.vo.portal.SystemDataJobExportVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 标签数据字典表 服务实现类: a label's data source points at an app by data_type (1 B/S t_third_sso_info, 2 C/S
 * t_erp_sso_info, 3 preinstalled app) and app_code (the app's primary id).
 * </p>
 */
@Slf4j
@Service
public class LabelSystemDataServiceImpl extends ServiceImpl<LabelSystemDataMapper, LabelSystemData> implements LabelSystemDataService {

    /**
     * Integer forms of the three application-type enum values, matched against a label's dataType
     * with equals. A null dataType therefore matches none of them.
     */
    private static final Integer BS = Integer.valueOf(PreinstalledApplicationTypeEnum.BS_APPLICATION.getValue());
    private static final Integer CS = Integer.valueOf(PreinstalledApplicationTypeEnum.CS_APPLICATION.getValue());
    private static final Integer PRESET = Integer.valueOf(PreinstalledApplicationTypeEnum.SPECIAL_APPLICATION.getValue());

    @Resource
    private ThirdSsoInfoMapper thirdSsoInfoMapper;

    @Resource
    private ErpSsoInfoMapper erpSsoInfoMapper;

    @Resource
    private IPreinstalledApplicationService preinstalledApplicationService;

    @Resource
    private LabelSystemDataImportMapper labelSystemDataImportMapper;

    /**
     * Page size and number default to 10 and 1 when absent, so an empty request returns the newest
     * ten labels of the tenant. Each filter is applied only when its value is present, and the
     * name filter is a substring match.
     */
    @Override
    public PageInfoResp<LabelSystemData> queryDataList(QueryLabelSystemReq queryLabelSystemReq) {
        JSONObject query = (JSONObject) JSON.toJSON(queryLabelSystemReq);
        int pageNum = query.getInteger("pageNum") == null ? 1 : query.getInteger("pageNum");
        int pageSize = query.getInteger("pageSize") == null ? 10 : query.getInteger("pageSize");
        LambdaQueryWrapper<LabelSystemData> wrapper = tenantWrapper()
                .like(StringUtils.isNotBlank(query.getString("name")), LabelSystemData::getName, query.getString("name"))
                .eq(query.getInteger("dataCategory") != null, LabelSystemData::getDataCategory, query.getInteger("dataCategory"))
                .eq(query.getInteger("validStatus") != null, LabelSystemData::getValidStatus, query.getInteger("validStatus"))
                .orderByDesc(LabelSystemData::getId);
        Page<LabelSystemData> page = page(new Page<>(pageNum, pageSize), wrapper);
        PageInfoResp<LabelSystemData> resp = new PageInfoResp<>();
        resp.setPageNo(pageNum);
        resp.setPageSize(pageSize);
        resp.setTotalRecords((int) page.getTotal());
        resp.setTotalPages((int) page.getPages());
        resp.setList(page.getRecords());
        return resp;
    }

    @Override
    public ResponseEntity<?> updateValidStatus(QueryLabelSystemReq queryReq) {
        JSONObject query = (JSONObject) JSON.toJSON(queryReq);
        List<Long> ids = ids(query);
        // Both conditions are checked before any write, so a request without idList or without
        // validStatus changes nothing.
        if (ids.isEmpty() || query.getInteger("validStatus") == null) {
            return ResponseEntityWrapperUtil.wrapperFail(400, "idList and validStatus are required");
        }
        // The tenant condition keeps ids belonging to other tenants from being updated even if
        // they are sent. The response body is the boolean result of update.
        return ResponseEntityWrapperUtil.wrapperOk(update(new LambdaUpdateWrapper<LabelSystemData>().in(LabelSystemData::getId, ids)
                .eq(LabelSystemData::getTenantId, Utils.getTenantId()).set(LabelSystemData::getValidStatus, query.getInteger("validStatus"))));
    }

    @Override
    public ResponseEntity<?> delData(QueryLabelSystemReq queryReq) {
        List<Long> ids = ids((JSONObject) JSON.toJSON(queryReq));
        // An empty id list counts as success without touching the database.
        if (ids.isEmpty()) {
            return ResponseEntityWrapperUtil.wrapperOk(true);
        }
        // All-or-nothing: if even one of the given ids is enabled, none is deleted. For example,
        // ids [5, 6] with 6 enabled fails with 400 and 5 stays.
        if (count(tenantWrapper().in(LabelSystemData::getId, ids).eq(LabelSystemData::getValidStatus, Constants.VALID_STATUS_ENABLE)) > 0) {
            return ResponseEntityWrapperUtil.wrapperFail(400, "enabled data cannot be deleted");
        }
        return ResponseEntityWrapperUtil.wrapperOk(remove(tenantWrapper().in(LabelSystemData::getId, ids)));
    }

    @Override
    public ResponseEntity<?> saveData(LabelSystemData labelSystemData) {
        // Names are unique per tenant. On update, the row's own id is excluded so it can keep its
        // name; on insert (id null), any row with that name blocks the save.
        if (count(tenantWrapper().eq(LabelSystemData::getName, labelSystemData.getName())
                .ne(labelSystemData.getId() != null, LabelSystemData::getId, labelSystemData.getId())) > 0) {
            return ResponseEntityWrapperUtil.wrapperFail(400, "name already exists: " + labelSystemData.getName());
        }
        // The tenant is set from the current context before saving, overriding whatever the caller
        // sent. After saveOrUpdate, getId holds the generated id for a new row.
        labelSystemData.setTenantId(Utils.getTenantId());
        saveOrUpdate(labelSystemData);
        return ResponseEntityWrapperUtil.wrapperOk(labelSystemData.getId());
    }

    @Override
    public List<LabelSystemData> queryByIds(List<Long> dataIds) {
        // An empty or null list returns a new empty list rather than querying with an empty IN.
        // This lookup has no tenant condition.
        return CollectionUtils.isEmpty(dataIds) ? new ArrayList<>() : listByIds(dataIds);
    }

    @Override
    public List<String> getDataNameList(Integer systemId, String tenantName) {
        return baseMapper.getDataNameList(systemId, tenantName);
    }

    @Override
    public List<LabelSystemData> queryDataInfoBy(List<Long> systemIds, Boolean checkDrarenor) {
        if (CollectionUtils.isEmpty(systemIds)) {
            return new ArrayList<>();
        }
        // Only Boolean.TRUE restricts the result to enabled rows; null and false return all
        // matching ids whatever their status.
        return list(new LambdaQueryWrapper<LabelSystemData>().in(LabelSystemData::getId, systemIds)
                .eq(Boolean.TRUE.equals(checkDrarenor), LabelSystemData::getValidStatus, Constants.VALID_STATUS_ENABLE));
    }

    /**
     * Returns null when the label id is unknown. Otherwise the label's fields are copied and the
     * SSO fields are filled from getSSoInfo.
     */
    @Override
    public LabelSystemDataDto getSystemDataSso(Long springId) {
        LabelSystemData data = getById(springId);
        if (data == null) {
            return null;
        }
        LabelSystemDataDto dto = new LabelSystemDataDto();
        BeanUtils.copyProperties(data, dto);
        // NumberUtils.toLong yields 0 for a null or non-numeric app_code, so such a label looks up
        // id 0. When no application is found, the map stays empty and every SSO field below
        // becomes null.
        Map<String, String> sso = getSSoInfo(NumberUtils.toLong(data.getAppCode()), data.getDataType());
        dto.setAppId(sso.get("appId"));
        dto.setAppSecret(sso.get("appSecret"));
        dto.setAppName(sso.get("appName"));
        dto.setCasServerUrl(sso.get("casServerUrl"));
        // The flags come back from putSso as strings; createInteger turns them back into Integers
        // and leaves null as null.
        dto.setUserBindFlag(NumberUtils.createInteger(sso.get("userBindFlag")));
        dto.setProtocolType(NumberUtils.createInteger(sso.get("protocolType")));
        // A token already stored on the label wins; the application's token is used only when the
        // label's is blank.
        if (StringUtils.isBlank(dto.getAppToken())) {
            dto.setAppToken(sso.get("appToken"));
        }
        return dto;
    }

    /**
     * Lists the tenant's job labels (isJob = 1) as AppJobDTO.Job entries. When dataId names an
     * existing label, results are limited to that label's app_code and pageSystem is ignored.
     * Otherwise a non-blank pageSystem is used as the app_code filter, and with neither, all job
     * labels of the tenant are returned.
     */
    @Override
    public List<AppJobDTO.Job> getAppJobList(String pageSystem, Integer dataId, Boolean drarenorManager, Integer dataSource) {
        LabelSystemData data = dataId == null ? null : getById(dataId.longValue());
        return list(tenantWrapper().eq(LabelSystemData::getIsJob, 1)
                .eq(data != null, LabelSystemData::getAppCode, data == null ? null : data.getAppCode())
                .eq(StringUtils.isNotBlank(pageSystem) && data == null, LabelSystemData::getAppCode, pageSystem))
                .stream().map(x -> {
                    AppJobDTO.Job job = new AppJobDTO.Job();
                    // String.valueOf on a null dataCategory gives the text "null", not null.
                    job.setType(String.valueOf(x.getDataCategory()));
                    job.setCode(x.getWorkCode());
                    job.setAppCode(x.getAppCode());
                    job.setName(x.getName());
                    return job;
                }).collect(Collectors.toList());
    }

    /**
     * Builds a flat map of SSO settings for application id systemId of type dataId. An unknown
     * type, or an id with no row, yields an empty map rather than null.
     */
    @Override
    public Map<String, String> getSSoInfo(Long systemId, Integer dataId) {
        Map<String, String> result = new HashMap<>();
        if (BS.equals(dataId)) {
            ThirdSsoInfo sso = thirdSsoInfoMapper.selectById(systemId);
            if (sso != null) {
                putSso(result, sso.getAppId(), sso.getAppSecret(), sso.getAppToken(), sso.getAppName(), sso.getCallBackUrl(),
                        sso.getCasServerUrl(), sso.getUserBindFlag(), sso.getProtocolType());
            }
        } else if (CS.equals(dataId)) {
            ErpSsoInfo sso = erpSsoInfoMapper.selectById(systemId);
            if (sso != null) {
                putSso(result, sso.getAppId(), sso.getAppSecret(), sso.getAppToken(), sso.getName(), sso.getCallBackUrl(),
                        sso.getCasServerUrl(), sso.getUserBindFlag(), sso.getProtocolType());
            }
        } else if (PRESET.equals(dataId)) {
            PreinstalledApplication app = preinstalledApplicationService.getPreApp(systemId);
            // A tenant-level instance, when one exists, overrides the preset application's appId,
            // appSecret and userBindFlag. Name, token, CAS URL and protocol always come from the
            // preset application, and preset apps carry no callback URL.
            PreinstalledApplicationInstance instance = preinstalledApplicationService.getPreINstance(systemId, Utils.getTenantId(), "");
            if (app != null) {
                putSso(result, instance == null ? app.getAppId() : instance.getAppId(), instance == null ? app.getAppSecret() : instance.getAppSecret(),
                        app.getAppToken(), app.getApplicationName(), null, app.getCasServerUrl(),
                        instance == null ? app.getUserBindFlag() : instance.getUserBindFlag(), app.getProtocolType());
            }
        }
        return result;
    }

    /**
     * Resolves application names for many labels with three batch queries instead of one lookup
     * per label. The ids are grouped by type, each table is loaded once into a map keyed by id,
     * and every label is then matched against the map of its own type. The result is keyed by
     * label id; a label whose application is not found keeps the appName copied from its own
     * entity.
     */
    @Override
    public LabelSystemDataAppVo getSsoAppMap(List<LabelSystemData> systemDataList) {
        LabelSystemDataAppVo vo = new LabelSystemDataAppVo();
        vo.setBsSystemId(appIds(systemDataList, BS));
        vo.setErpSystemId(appIds(systemDataList, CS));
        vo.setPreSystemId(appIds(systemDataList, PRESET));
        // Each empty id list is skipped so no query is sent with an empty IN list.
        vo.setThirdSsoInfoMap(vo.getBsSystemId().isEmpty() ? new HashMap<>()
                : thirdSsoInfoMapper.selectBatchIds(vo.getBsSystemId()).stream().collect(Collectors.toMap(ThirdSsoInfo::getId, x -> x)));
        vo.setErpInfoMap(vo.getErpSystemId().isEmpty() ? new HashMap<>()
                : erpSsoInfoMapper.selectBatchIds(vo.getErpSystemId()).stream().collect(Collectors.toMap(ErpSsoInfo::getId, x -> x)));
        vo.setPreInfoMap(vo.getPreSystemId().isEmpty() ? new HashMap<>()
                : preinstalledApplicationService.queryPreinstalledApplicationList(vo.getPreSystemId()).stream()
                .collect(Collectors.toMap(PreinstalledApplication::getId, x -> x)));
        Map<Long, LabelSystemDataDto> systemAppNameMap = new HashMap<>();
        for (LabelSystemData data : systemDataList) {
            LabelSystemDataDto dto = new LabelSystemDataDto();
            BeanUtils.copyProperties(data, dto);
            // Non-numeric app codes become 0 here; appIds never collects them, so they normally
            // miss every map.
            Long appId = NumberUtils.toLong(data.getAppCode());
            if (BS.equals(data.getDataType()) && vo.getThirdSsoInfoMap().containsKey(appId)) {
                dto.setAppName(vo.getThirdSsoInfoMap().get(appId).getAppName());
            } else if (CS.equals(data.getDataType()) && vo.getErpInfoMap().containsKey(appId)) {
                dto.setAppName(vo.getErpInfoMap().get(appId).getName());
            } else if (PRESET.equals(data.getDataType()) && vo.getPreInfoMap().containsKey(appId)) {
                dto.setAppName(vo.getPreInfoMap().get(appId).getApplicationName());
            }
            systemAppNameMap.put(data.getId(), dto);
        }
        vo.setSystemAppNameMap(systemAppNameMap);
        return vo;
    }

    @Override
    public LabelSystemDataAppVo getSsoAppMapTemp(List<LabelSystemData> systemDataList) {
        return getSsoAppMap(systemDataList);
    }

    /**
     * Reads the first sheet of the workbook at fileName synchronously, mapping header columns onto
     * SystemDataImportVo.
     */
    @Override
    public List<SystemDataImportVo> readExcel(String fileName) {
        return EasyExcel.read(fileName).head(SystemDataImportVo.class).sheet().doReadSync();
    }

    /**
     * Each row is converted to a LabelSystemData by a JSON round trip, so only fields with
     * matching names carry over. A row fails when its name is blank or already used in the tenant;
     * otherwise it is saved at once. Because rows are saved as they go, a name repeated within the
     * same file passes on its first row and fails on later ones. For example, rows A, A, B give
     * two successes and one failure. The failure reason is written back onto the row object.
     */
    @Override
    public ImportExcelResp importReport(List<SystemDataImportVo> list) {
        ImportExcelResp resp = new ImportExcelResp();
        for (SystemDataImportVo row : list) {
            LabelSystemData data = JSON.parseObject(JSON.toJSONString(row), LabelSystemData.class);
            if (data == null || StringUtils.isBlank(data.getName())) {
                row.setFailDesc("name is required");
            } else if (count(tenantWrapper().eq(LabelSystemData::getName, data.getName())) > 0) {
                row.setFailDesc("name already exists");
            } else {
                data.setTenantId(Utils.getTenantId());
                save(data);
            }
            // Success is judged by the row's failDesc being blank, so the outcome is decided from
            // the row rather than from save's return value.
            if (StringUtils.isBlank(row.getFailDesc())) {
                resp.setSuccessCount(resp.getSuccessCount() + 1);
            } else {
                resp.setFailCount(resp.getFailCount() + 1);
            }
        }
        LabelSystemDataImport record = new LabelSystemDataImport();
        record.setSuccessCount(resp.getSuccessCount());
        record.setFailCount(resp.getFailCount());
        record.setCreateUserName(Utils.getUserName());
        record.setTenantId(Utils.getTenantId());
        // One import record is written per call, even for an empty list (0 and 0). Its generated
        // id is returned so the caller can refer to this import.
        labelSystemDataImportMapper.insert(record);
        resp.setId(record.getId());
        return resp;
    }

    /**
     * Pages the tenant's import records newest first, with the same defaults of page 1 and size
     * 10. userIdName is matched as a substring of the creator's name.
     */
    @Override
    public PageInfoResp<LabelSystemDataImport> queryImportRecord(QueryImportRecordReq importRecord) {
        int pageNum = importRecord.getPageNum() == null ? 1 : importRecord.getPageNum();
        int pageSize = importRecord.getPageSize() == null ? 10 : importRecord.getPageSize();
        Page<LabelSystemDataImport> page = labelSystemDataImportMapper.selectPage(new Page<>(pageNum, pageSize),
                new LambdaQueryWrapper<LabelSystemDataImport>().eq(LabelSystemDataImport::getTenantId, Utils.getTenantId())
                        .like(StringUtils.isNotBlank(importRecord.getUserIdName()), LabelSystemDataImport::getCreateUserName, importRecord.getUserIdName())
                        .orderByDesc(LabelSystemDataImport::getId));
        PageInfoResp<LabelSystemDataImport> resp = new PageInfoResp<>();
        resp.setPageNo(pageNum);
        resp.setPageSize(pageSize);
        resp.setTotalRecords((int) page.getTotal());
        resp.setTotalPages((int) page.getPages());
        resp.setList(page.getRecords());
        return resp;
    }

    /**
     * Exports every label of the tenant newest first. Numeric fields are written as text, so a
     * null category, status or job flag appears as "null".
     */
    @Override
    public List<SystemDataExportVo> exportReport() {
        return list(tenantWrapper().orderByDesc(LabelSystemData::getId)).stream().map(x -> {
            SystemDataExportVo vo = new SystemDataExportVo();
            vo.setName(x.getName());
            vo.setAppName(x.getAppName());
            vo.setCategory(String.valueOf(x.getDataCategory()));
            vo.setValidStatus(String.valueOf(x.getValidStatus()));
            vo.setJobType(String.valueOf(x.getIsJob()));
            vo.setJobVal(x.getWorkCode());
            vo.setRemark(x.getRemark());
            return vo;
        }).collect(Collectors.toList());
    }

    @Override
    public List<SystemDataJobExportVo> exportJobList() {
        // Fields are mapped by name through a JSON round trip, so only properties sharing names
        // with SystemDataJobExportVo are filled.
        return list(tenantWrapper().eq(LabelSystemData::getIsJob, 1)).stream()
                .map(x -> JSON.parseObject(JSON.toJSONString(x), SystemDataJobExportVo.class)).collect(Collectors.toList());
    }

    @Override
    public List<LabelSystemData> getDataByWork(Integer systemType, String appId, List<String> filterWorkList) {
        return baseMapper.getDataByWork(systemType, appId, filterWorkList);
    }

    @Override
    public List<LabelSystemData> querySystemDataBySystemId(Integer subSystemType, List<Long> ids, String tenantId) {
        // An empty or null id list returns an immutable empty list without a query.
        if (CollectionUtils.isEmpty(ids)) {
            return Collections.emptyList();
        }
        return baseMapper.querySystemDataBySystemId(subSystemType, ids, tenantId);
    }

    /**
     * Base query for this service: rows of the current tenant only. Each call creates a fresh
     * wrapper, so conditions added by one caller never leak into another.
     */
    private LambdaQueryWrapper<LabelSystemData> tenantWrapper() {
        return new LambdaQueryWrapper<LabelSystemData>().eq(LabelSystemData::getTenantId, Utils.getTenantId());
    }

    /**
     * A missing idList gives an empty mutable list; the elements are converted to Long.
     */
    private static List<Long> ids(JSONObject query) {
        return query.getJSONArray("idList") == null ? new ArrayList<>() : query.getJSONArray("idList").toJavaList(Long.class);
    }

    /**
     * Collects the distinct numeric app codes of labels of one data type. For example, codes "7",
     * "7" and "x" of type B/S give [7]. Codes that are not all digits are dropped, so Long.valueOf
     * never sees them.
     */
    private static List<Long> appIds(List<LabelSystemData> systemDataList, Integer dataType) {
        return systemDataList.stream().filter(x -> dataType.equals(x.getDataType()) && NumberUtils.isDigits(x.getAppCode()))
                .map(x -> Long.valueOf(x.getAppCode())).distinct().collect(Collectors.toList());
    }

    /**
     * Fills the shared key set read by getSystemDataSso. Integer flags are stored as strings, and
     * null stays null instead of becoming "null".
     */
    private static void putSso(Map<String, String> result, String appId, String appSecret, String appToken, String appName,
                               String callBackUrl, String casServerUrl, Integer userBindFlag, Integer protocolType) {
        result.put("appId", appId);
        result.put("appSecret", appSecret);
        result.put("appToken", appToken);
        result.put("appName", appName);
        result.put("callBackUrl", callBackUrl);
        result.put("casServerUrl", casServerUrl);
        result.put("userBindFlag", userBindFlag == null ? null : String.valueOf(userBindFlag));
        result.put("protocolType", protocolType == null ? null : String.valueOf(protocolType));
    }
}
