/*
 * Manages a tenant's custom label components through the MyBatis-Plus base service, together with
 * their links to label data in the source table and a log of spreadsheet imports. Every read and
 * write on the component table starts from tenantWrapper, which pins the query to the current
 * tenant id from Utils, so a caller only sees or changes its own tenant's rows. Saving replaces a
 * component's source links wholesale, deleting removes the links before the components, and export
 * joins components, links and label data names in memory. The paging methods fall back to page 1
 * of 10 when the request leaves these null.
 */
package com.drarenor.athena.semc.service.portal.impl;

import com.alibaba.excel.EasyExcel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.semc.common.Constants;
import com.drarenor.athena.semc.common.PageInfoResp;
import com.drarenor.athena.semc.common.ResultPageBean;
import com.drarenor.athena.semc.dto.portal.LabelSystemCustomQueryReq;
import com.drarenor.athena.semc.dto.portal.LabelSystemCustomSaveReq;
import com.drarenor.athena.semc.dto.portal.QueryImportRecordReq;
import com.drarenor.athena.semc.entity.portal.LabelSystemCustom;
import com.drarenor.athena.semc.entity.portal.LabelSystemCustomImport;
import com.drarenor.athena.semc.entity.portal.LabelSystemData;
import com.drarenor.athena.semc.entity.portal.LabelSystemSource;
import com.drarenor.athena.semc.mapper.portal.LabelSystemCustomImportMapper;
import com.drarenor.athena.semc.mapper.portal.LabelSystemCustomMapper;
import com.drarenor.athena.semc.mapper.portal.LabelSystemDataMapper;
import com.drarenor.athena.semc.mapper.portal.LabelSystemSourceMapper;
import com.drarenor.athena.semc.service.portal.LabelSystemCustomService;
import com.drarenor.athena.semc.util.ResponseEntityWrapperUtil;
import com.drarenor.athena.semc.util.Utils;
import com.drarenor.athena.semc.vo.common.AuthSystemLabelReq;
import com.drarenor.athena.semc.vo.common.BizObjAuthRelBatchSystemVo;
import com.drarenor.athena.semc.vo.portal.ImportExcelResp;
import com.drarenor.athena.semc.vo.portal.LabelSystemAllVo;
import com.drarenor.athena.semc.vo.portal.SystemCustomExportVo;
import com.drarenor.athena.semc.vo.portal.SystemCustomImportVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Custom label components (t_label_system_custom) of the tenant; a component takes its data from label data sources
 * (t_label_system_source: dataId the component, systemId the label data, componentSource its kind).
 */
@Service
public class LabelSystemCustomServiceImpl extends ServiceImpl<LabelSystemCustomMapper, LabelSystemCustom> implements LabelSystemCustomService {

    /**
     * Link rows joining a component (dataId) to label data (systemId). save rewrites them, delete
     * clears them and exportReport reads them to build the data names.
     */
    @Resource
    private LabelSystemSourceMapper labelSystemSourceMapper;

    /**
     * Label data rows. exportReport looks them up by id for their names, and queryAthenaAppList
     * delegates to this mapper.
     */
    @Resource
    private LabelSystemDataMapper labelSystemDataMapper;

    /**
     * Holds one row per importReport run, with its success and fail counts, the user and the
     * tenant.
     */
    @Resource
    private LabelSystemCustomImportMapper labelSystemCustomImportMapper;

    @Override
    public ResultPageBean pageQuery(LabelSystemCustomQueryReq queryReq) {
        // Null page number and size fall back to 1 and 10. A null condition becomes an empty one,
        // so every filter below is skipped instead of failing on a null.
        int pageNum = queryReq.getPageNum() == null ? 1 : queryReq.getPageNum();
        int pageSize = queryReq.getPageSize() == null ? 10 : queryReq.getPageSize();
        LabelSystemCustomQueryReq.QueryCondition condition = queryReq.getQueryCondition() == null
                ? new LabelSystemCustomQueryReq.QueryCondition() : queryReq.getQueryCondition();
        // Each filter applies only when its flag is true. A blank name, a null status or an empty
        // category list adds no clause. The name matches as a substring, and the newest ids come
        // first.
        Page<LabelSystemCustom> page = page(new Page<>(pageNum, pageSize), tenantWrapper()
                .like(StringUtils.isNotBlank(condition.getNameZh()), LabelSystemCustom::getNameZh, condition.getNameZh())
                .eq(condition.getValidStatus() != null, LabelSystemCustom::getValidStatus, condition.getValidStatus())
                .in(CollectionUtils.isNotEmpty(condition.getDataCategory()), LabelSystemCustom::getDataCategory, condition.getDataCategory())
                .orderByDesc(LabelSystemCustom::getId));
        PageInfoResp<LabelSystemCustom> resp = new PageInfoResp<>();
        resp.setPageNo(pageNum);
        resp.setPageSize(pageSize);
        // The total and the page count come back as long and are narrowed to int for the response.
        resp.setTotalRecords((int) page.getTotal());
        resp.setTotalPages((int) page.getPages());
        resp.setList(page.getRecords());
        return ResultPageBean.success(resp);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public ResponseEntity<?> save(LabelSystemCustomSaveReq saveReq) {
        // The name must be unique within the tenant. On update the row's own id is excluded, so
        // resaving an unchanged name passes. Example: updating id 5 named A fails only if another
        // row of the tenant is also named A.
        if (count(tenantWrapper().eq(LabelSystemCustom::getNameZh, saveReq.getNameZh())
                .ne(saveReq.getId() != null, LabelSystemCustom::getId, saveReq.getId())) > 0) {
            return ResponseEntityWrapperUtil.wrapperFail(400, "name already exists: " + saveReq.getNameZh());
        }
        LabelSystemCustom custom = new LabelSystemCustom();
        // Copies same-named properties from the request. linkParamList is then stored as a JSON
        // string, or as null when the request has none.
        BeanUtils.copyProperties(saveReq, custom);
        custom.setLinkParam(saveReq.getLinkParamList() == null ? null : JSON.toJSONString(saveReq.getLinkParamList()));
        // The tenant always comes from the current context and replaces whatever was copied from
        // the request.
        custom.setTenantId(Utils.getTenantId());
        // Inserts when id is null and updates otherwise. After an insert the generated id is on
        // custom, and the links below use it.
        saveOrUpdate(custom);
        // The old links are dropped before the new ones are written, so the request's list becomes
        // the full set. A null dataSourceInfo therefore leaves the component with no links.
        // Because the method is transactional, a failing insert rolls back both the deletion and
        // the saved component.
        labelSystemSourceMapper.delete(new LambdaQueryWrapper<LabelSystemSource>().eq(LabelSystemSource::getDataId, custom.getId()));
        if (saveReq.getDataSourceInfo() != null) {
            for (LabelSystemCustomSaveReq.DataSourceInfo info : saveReq.getDataSourceInfo()) {
                LabelSystemSource source = new LabelSystemSource();
                source.setDataId(custom.getId());
                source.setSystemId(info.getSystemId());
                source.setComponentSource(info.getComponentSource());
                labelSystemSourceMapper.insert(source);
            }
        }
        // Answers with the component id, which for an insert is the newly generated one.
        return ResponseEntityWrapperUtil.wrapperOk(custom.getId());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public ResponseEntity<?> delete(List<Long> ids) {
        // An empty or null id list is a no-op that reports success.
        if (CollectionUtils.isEmpty(ids)) {
            return ResponseEntityWrapperUtil.wrapperOk(true);
        }
        // Refuses the whole batch if any listed id of this tenant is still enabled, and nothing is
        // deleted in that case.
        if (count(tenantWrapper().in(LabelSystemCustom::getId, ids).eq(LabelSystemCustom::getValidStatus, Constants.VALID_STATUS_ENABLE)) > 0) {
            return ResponseEntityWrapperUtil.wrapperFail(400, "enabled components cannot be deleted");
        }
        // Keeps only the ids that belong to the current tenant, so links of another tenant's
        // components are never touched.
        List<Long> ownIds = list(tenantWrapper().in(LabelSystemCustom::getId, ids)).stream().map(LabelSystemCustom::getId).collect(Collectors.toList());
        if (!ownIds.isEmpty()) {
            // The links are removed first, inside the same transaction. The components are then
            // removed with the tenant filter again, and the boolean result of remove is returned.
            labelSystemSourceMapper.delete(new LambdaQueryWrapper<LabelSystemSource>().in(LabelSystemSource::getDataId, ownIds));
        }
        return ResponseEntityWrapperUtil.wrapperOk(remove(tenantWrapper().in(LabelSystemCustom::getId, ids)));
    }

    @Override
    public List<LabelSystemCustom> queryCustomSystem(LabelSystemAllVo labelSystemAllVo) {
        // Overwrites any status the caller set, so only enabled components come back. The passed
        // object is changed in place.
        labelSystemAllVo.setValidStatus(Constants.VALID_STATUS_ENABLE);
        return queryCustomList(labelSystemAllVo);
    }

    @Override
    public List<SystemCustomImportVo> readExcel(String fileName) {
        // Reads the first sheet synchronously and maps its rows onto SystemCustomImportVo by that
        // class's head definition.
        return EasyExcel.read(fileName).head(SystemCustomImportVo.class).sheet().doReadSync();
    }

    @Override
    public ImportExcelResp importReport(List<SystemCustomImportVo> list) {
        ImportExcelResp resp = new ImportExcelResp();
        for (SystemCustomImportVo row : list) {
            // Turns the row into an entity by round-tripping it through JSON, so only fields with
            // matching names carry over.
            LabelSystemCustom custom = JSON.parseObject(JSON.toJSONString(row), LabelSystemCustom.class);
            // A row fails when it has no nameZh or when the name already exists in the tenant. The
            // check queries the database per row, so a name that appears twice in one file fails
            // on its second row, because the first row has already been saved.
            if (custom == null || StringUtils.isBlank(custom.getNameZh())) {
                row.setFailDesc("nameZh is required");
            } else if (count(tenantWrapper().eq(LabelSystemCustom::getNameZh, custom.getNameZh())) > 0) {
                row.setFailDesc("name already exists");
            } else {
                custom.setTenantId(Utils.getTenantId());
                save(custom);
            }
            // The counts rely on failDesc alone: a row counts as a success when failDesc is blank
            // after the checks above.
            if (StringUtils.isBlank(row.getFailDesc())) {
                resp.setSuccessCount(resp.getSuccessCount() + 1);
            } else {
                resp.setFailCount(resp.getFailCount() + 1);
            }
        }
        // One import record is written per call, even for an empty list, in which case both counts
        // are 0.
        LabelSystemCustomImport record = new LabelSystemCustomImport();
        record.setSuccessCount(resp.getSuccessCount());
        record.setFailCount(resp.getFailCount());
        record.setCreateUserName(Utils.getUserName());
        record.setTenantId(Utils.getTenantId());
        labelSystemCustomImportMapper.insert(record);
        // The response carries the generated record id, so the caller can refer to this run.
        resp.setId(record.getId());
        return resp;
    }

    @Override
    public PageInfoResp<LabelSystemCustomImport> queryImportRecord(QueryImportRecordReq importRecord) {
        // Uses the same defaults as pageQuery. Records are always limited to the current tenant
        // and can also be filtered by a substring of the creating user's name.
        int pageNum = importRecord.getPageNum() == null ? 1 : importRecord.getPageNum();
        int pageSize = importRecord.getPageSize() == null ? 10 : importRecord.getPageSize();
        Page<LabelSystemCustomImport> page = labelSystemCustomImportMapper.selectPage(new Page<>(pageNum, pageSize),
                new LambdaQueryWrapper<LabelSystemCustomImport>().eq(LabelSystemCustomImport::getTenantId, Utils.getTenantId())
                        .like(StringUtils.isNotBlank(importRecord.getUserIdName()), LabelSystemCustomImport::getCreateUserName, importRecord.getUserIdName())
                        .orderByDesc(LabelSystemCustomImport::getId));
        PageInfoResp<LabelSystemCustomImport> resp = new PageInfoResp<>();
        resp.setPageNo(pageNum);
        resp.setPageSize(pageSize);
        resp.setTotalRecords((int) page.getTotal());
        resp.setTotalPages((int) page.getPages());
        resp.setList(page.getRecords());
        return resp;
    }

    @Override
    public List<SystemCustomExportVo> exportReport() {
        // Loads all components of the tenant, newest first, with no paging.
        List<LabelSystemCustom> customList = list(tenantWrapper().orderByDesc(LabelSystemCustom::getId));
        // The early return also avoids an IN clause built from an empty list.
        if (customList.isEmpty()) {
            return new ArrayList<>();
        }
        // Loads the links of all these components in a single query.
        List<LabelSystemSource> sources = labelSystemSourceMapper.selectList(new LambdaQueryWrapper<LabelSystemSource>()
                .in(LabelSystemSource::getDataId, customList.stream().map(LabelSystemCustom::getId).collect(Collectors.toList())));
        // Maps label data id to name. distinct keeps the batch lookup short and the map keys
        // unique. The map stays empty when there are no links.
        Map<Long, String> dataNames = sources.isEmpty() ? new java.util.HashMap<>()
                : labelSystemDataMapper.selectBatchIds(sources.stream().map(LabelSystemSource::getSystemId).distinct().collect(Collectors.toList()))
                .stream().collect(Collectors.toMap(LabelSystemData::getId, LabelSystemData::getName));
        return customList.stream().map(x -> {
            SystemCustomExportVo vo = new SystemCustomExportVo();
            vo.setNameZh(x.getNameZh());
            vo.setDataCategory(String.valueOf(x.getDataCategory()));
            vo.setValidStatus(String.valueOf(x.getValidStatus()));
            // Joins the names of all label data linked to this component with commas, skipping
            // links whose data is missing or has a blank name. Example: links to data 3 and 4
            // named X and Y give "X,Y".
            vo.setDataName(sources.stream().filter(s -> x.getId().equals(s.getDataId())).map(s -> dataNames.get(s.getSystemId()))
                    .filter(StringUtils::isNotBlank).collect(Collectors.joining(",")));
            vo.setRemark(x.getRemark());
            return vo;
        }).collect(Collectors.toList());
    }

    @Override
    public List<LabelSystemCustom> queryCustomList(LabelSystemAllVo labelSystemAllVo) {
        // Every filter is optional: a null or empty list, a null category or status, or a blank
        // name adds no clause. dataCategory and dataCategoryList can both apply, and then a row
        // must match both.
        return list(tenantWrapper()
                .in(CollectionUtils.isNotEmpty(labelSystemAllVo.getIdList()), LabelSystemCustom::getId, labelSystemAllVo.getIdList())
                .in(CollectionUtils.isNotEmpty(labelSystemAllVo.getDataCategoryList()), LabelSystemCustom::getDataCategory, labelSystemAllVo.getDataCategoryList())
                .eq(labelSystemAllVo.getDataCategory() != null, LabelSystemCustom::getDataCategory, labelSystemAllVo.getDataCategory())
                .eq(labelSystemAllVo.getValidStatus() != null, LabelSystemCustom::getValidStatus, labelSystemAllVo.getValidStatus())
                .like(StringUtils.isNotBlank(labelSystemAllVo.getName()), LabelSystemCustom::getNameZh, labelSystemAllVo.getName()));
    }

    @Override
    public Page<BizObjAuthRelBatchSystemVo> pageListCustom(List<Long> ids, AuthSystemLabelReq authSystemLabelReq, List<Long> strategyIds) {
        // The request is turned into a JSONObject only to read pageNum and pageSize, which fall
        // back to 1 and 10.
        JSONObject query = (JSONObject) JSON.toJSON(authSystemLabelReq);
        int pageNum = query.getInteger("pageNum") == null ? 1 : query.getInteger("pageNum");
        int pageSize = query.getInteger("pageSize") == null ? 10 : query.getInteger("pageSize");
        // A null or empty ids list adds no id filter, so the tenant's whole component list is
        // paged.
        Page<LabelSystemCustom> page = page(new Page<>(pageNum, pageSize), tenantWrapper()
                .in(CollectionUtils.isNotEmpty(ids), LabelSystemCustom::getId, ids).orderByDesc(LabelSystemCustom::getId));
        // Copies the current page, size and total into a page of the view type. The records are
        // mapped next.
        Page<BizObjAuthRelBatchSystemVo> result = new Page<>(page.getCurrent(), page.getSize(), page.getTotal());
        result.setRecords(page.getRecords().stream().map(x -> {
            BizObjAuthRelBatchSystemVo vo = new BizObjAuthRelBatchSystemVo();
            vo.setLabelId(x.getId());
            vo.setLabelType(Constants.LabelTypeEnum.SYSTEM_CUSTOM.getVal());
            vo.setLabelName(x.getNameZh());
            vo.setLabelNameTw(x.getNameUs());
            vo.setValidStatus(x.getValidStatus());
            // isRelated marks the components whose id is in strategyIds. A null list marks none.
            vo.setIsRelated(strategyIds != null && strategyIds.contains(x.getId()));
            return vo;
        }).collect(Collectors.toList()));
        return result;
    }

    @Override
    public List<LabelSystemData> queryAthenaAppList(List<Long> customIds, String tenantId) {
        // Returns an empty list without querying when no ids are given.
        if (CollectionUtils.isEmpty(customIds)) {
            return new ArrayList<>();
        }
        return labelSystemDataMapper.queryAthenaAppList(customIds, tenantId);
    }

    /**
     * Starts every component query with the current tenant id. Callers chain further conditions
     * onto the returned wrapper.
     */
    private LambdaQueryWrapper<LabelSystemCustom> tenantWrapper() {
        return new LambdaQueryWrapper<LabelSystemCustom>().eq(LabelSystemCustom::getTenantId, Utils.getTenantId());
    }
}
