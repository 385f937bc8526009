/*
 * Lists, pages, saves, changes the status of and deletes MobileDatasourceInfo rows limited to the
 * tenant id from Utils.getTenantId(). It also reads IAM applications, their enabled modules and
 * the logged-in user's functional works, so a row can be bound to them. Paged and unpaged listing
 * share the private condition builder, so both apply the same tenant, primary id, name and status
 * filters. Several request fields are read by key from a fastjson JSONObject copy of the request,
 * so a missing key reads as null and falls back to a default. Writes record Utils.getUserName() as
 * the modifier, and updateConfig stores the IAM bindings apart from the main save.
 */
package com.drarenor.athena.semc.service.mobile.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.semc.common.PageInfoResp;
import com.drarenor.athena.semc.dto.mobile.CustomApplicationsListPageReq;
import com.drarenor.athena.semc.dto.mobile.SaveAppcationReq;
import com.drarenor.athena.semc.dto.mobile.UpdateAppcationConfigReq;
import com.drarenor.athena.semc.dto.mobile.UpdateAppcationStatusReq;
import com.drarenor.athena.semc.entity.mobile.MobileDatasourceInfo;
import com.drarenor.athena.semc.mapper.mobile.MobileDatasourceInfoMapper;
import com.drarenor.athena.semc.proxy.iam.service.IamService;
import com.drarenor.athena.semc.service.mobile.MobileDatasourceInfoService;
import com.drarenor.athena.semc.util.Utils;
import com.drarenor.athena.semc.vo.common.PermissionUserFunctionalDTO;
import com.drarenor.athena.semc.vo.common.UserApplicationModulesDTO;
import com.drarenor.athena.semc.vo.common.UserApplicationSimpleDTO;
import com.drarenor.athena.semc.vo.mobile.MobileDatasourceInfoVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * Custom mobile applications (t_mobile_datasource_info) of the current tenant, and the IAM applications, modules and
 * works they can be bound to.
 */
@Service
public class MobileDatasourceInfoServiceImpl extends ServiceImpl<MobileDatasourceInfoMapper, MobileDatasourceInfo> implements MobileDatasourceInfoService {

    /**
     * Proxy for the IAM lookups that back the application, module and work queries below.
     */
    @Resource
    private IamService iamService;

    @Override
    public PageInfoResp<MobileDatasourceInfoVO> queryCustomApplicationsByPage(CustomApplicationsListPageReq req) {
        // The JSONObject copy lets pageNum and pageSize be read by key; an absent key gives null
        // rather than an exception.
        JSONObject query = (JSONObject) JSON.toJSON(req);
        // An unset page falls back to page 1 and an unset size to 10, so {pageSize: 20} yields
        // page 1 of 20 rows.
        int pageNum = query.getInteger("pageNum") == null ? 1 : query.getInteger("pageNum");
        int pageSize = query.getInteger("pageSize") == null ? 10 : query.getInteger("pageSize");
        // Newest rows come first by id; MyBatis-Plus page runs both the count and the limited
        // select.
        Page<MobileDatasourceInfo> page = page(new Page<>(pageNum, pageSize), condition(req).orderByDesc(MobileDatasourceInfo::getId));
        PageInfoResp<MobileDatasourceInfoVO> resp = new PageInfoResp<>();
        resp.setPageNo(pageNum);
        resp.setPageSize(pageSize);
        // Total and page counts are narrowed from long to int for the response.
        resp.setTotalRecords((int) page.getTotal());
        resp.setTotalPages((int) page.getPages());
        resp.setList(page.getRecords().stream().map(this::toVO).collect(Collectors.toList()));
        return resp;
    }

    @Override
    public void updateStatus(UpdateAppcationStatusReq req) {
        JSONObject query = (JSONObject) JSON.toJSON(req);
        // idList wins when present, even if id is also set; otherwise a single id is used,
        // otherwise the list is empty. For example {id: 5, status: 1} gives [5].
        List<Long> ids = query.getJSONArray("idList") != null ? query.getJSONArray("idList").toJavaList(Long.class)
                : query.getLong("id") == null ? new ArrayList<>() : java.util.Collections.singletonList(query.getLong("id"));
        // Nothing is written without ids or without a status, so a null status never overwrites
        // the column.
        if (ids.isEmpty() || query.getInteger("status") == null) {
            return;
        }
        // The tenant condition limits the update to this tenant's rows, whatever ids are passed.
        update(new LambdaUpdateWrapper<MobileDatasourceInfo>().in(MobileDatasourceInfo::getId, ids)
                .eq(MobileDatasourceInfo::getTenantId, Utils.getTenantId())
                .set(MobileDatasourceInfo::getStatus, query.getInteger("status"))
                .set(MobileDatasourceInfo::getModifyUserName, Utils.getUserName()));
    }

    @Override
    public void delApplicationInfo(List<Long> ids) {
        // A null or empty list does nothing.
        if (CollectionUtils.isNotEmpty(ids)) {
            remove(new LambdaQueryWrapper<MobileDatasourceInfo>().in(MobileDatasourceInfo::getId, ids)
                    .eq(MobileDatasourceInfo::getTenantId, Utils.getTenantId()));
        }
    }

    @Override
    public MobileDatasourceInfoVO queryCustomApplicationDetail(Long id) {
        // Returns null when no row has the id.
        MobileDatasourceInfo info = getById(id);
        return info == null ? null : toVO(info);
    }

    @Override
    public void saveCustomApplication(SaveAppcationReq req) {
        MobileDatasourceInfo info = new MobileDatasourceInfo();
        // Properties are copied by matching name, then the tenant is overwritten, so the request
        // cannot set the tenant.
        BeanUtils.copyProperties(req, info);
        info.setTenantId(Utils.getTenantId());
        // Only a request without an id counts as new and gets a creator name.
        if (info.getId() == null) {
            info.setCreateUserName(Utils.getUserName());
        }
        info.setModifyUserName(Utils.getUserName());
        // MyBatis-Plus inserts when the id is null and otherwise updates the row with that id.
        saveOrUpdate(info);
    }

    @Override
    public Integer countByParam(SaveAppcationReq req) {
        // Counts rows with the same name in the tenant and leaves out the row being edited when an
        // id is given. Renaming id 7 to "A" when only id 7 is named "A" gives 0.
        return (int) count(new LambdaQueryWrapper<MobileDatasourceInfo>().eq(MobileDatasourceInfo::getTenantId, Utils.getTenantId())
                .eq(MobileDatasourceInfo::getName, req.getName()).ne(req.getId() != null, MobileDatasourceInfo::getId, req.getId()));
    }

    @Override
    public List<MobileDatasourceInfo> queryDatasourceInfo(CustomApplicationsListPageReq customApplicationsListPageReq) {
        return list(condition(customApplicationsListPageReq));
    }

    @Override
    public List<UserApplicationSimpleDTO> queryApplicationByUser() {
        // The three false flags are passed to IAM unchanged.
        return iamService.queryUserApplicationSimple(false, false, false);
    }

    @Override
    public List<UserApplicationModulesDTO> queryModuleByApplication(PermissionUserFunctionalDTO permissionUserFunctionalDTO) {
        // Keeps the application whose id equals the request target, skips any with a null module
        // list, flattens their modules and re-parses each one through JSON into
        // UserApplicationModulesDTO. No match gives an empty list.
        return queryApplicationByUser().stream().filter(x -> Objects.equals(x.getId(), permissionUserFunctionalDTO.getTarget()))
                .filter(x -> x.getEnabledModules() != null).flatMap(x -> x.getEnabledModules().stream())
                .map(x -> JSON.parseObject(JSON.toJSONString(x), UserApplicationModulesDTO.class)).collect(Collectors.toList());
    }

    @Override
    public List<PermissionUserFunctionalDTO> queryWorkByApplication(PermissionUserFunctionalDTO permissionUserFunctionalDTO) {
        AuthoredUser user = AppAuthContextHolder.getContext().getAuthoredUser();
        // Works come from the logged-in user's tenant. A blank target keeps them all; otherwise
        // target is a substring match, so "app1" also matches "app10".
        return iamService.queryUserFunctional(String.valueOf(user.getTenantSid()), user).stream()
                .filter(x -> StringUtils.isBlank(permissionUserFunctionalDTO.getTarget())
                        || StringUtils.contains(x.getTarget(), permissionUserFunctionalDTO.getTarget()))
                .collect(Collectors.toList());
    }

    @Override
    public void updateConfig(UpdateAppcationConfigReq req) {
        // Only the three IAM ids and the modifier are set. A null id in the request is written as
        // NULL, which clears that binding.
        update(new LambdaUpdateWrapper<MobileDatasourceInfo>().eq(MobileDatasourceInfo::getId, req.getId())
                .set(MobileDatasourceInfo::getIamApplicationId, req.getIamApplicationId())
                .set(MobileDatasourceInfo::getIamModuleId, req.getIamModuleId())
                .set(MobileDatasourceInfo::getIamWorkId, req.getIamWorkId())
                .set(MobileDatasourceInfo::getModifyUserName, Utils.getUserName()));
    }

    /**
     * Each optional filter is added only when its guard holds; the tenant filter is always added.
     */
    private LambdaQueryWrapper<MobileDatasourceInfo> condition(CustomApplicationsListPageReq req) {
        JSONObject query = (JSONObject) JSON.toJSON(req);
        return new LambdaQueryWrapper<MobileDatasourceInfo>().eq(MobileDatasourceInfo::getTenantId, Utils.getTenantId())
                .eq(StringUtils.isNotBlank(req.getPrimaryId()), MobileDatasourceInfo::getApplicationPrimaryId, req.getPrimaryId())
                .like(StringUtils.isNotBlank(query.getString("name")), MobileDatasourceInfo::getName, query.getString("name"))
                .eq(query.getInteger("status") != null, MobileDatasourceInfo::getStatus, query.getInteger("status"));
    }

    /**
     * Shallow copy of properties with matching names.
     */
    private MobileDatasourceInfoVO toVO(MobileDatasourceInfo info) {
        MobileDatasourceInfoVO vo = new MobileDatasourceInfoVO();
        BeanUtils.copyProperties(info, vo);
        return vo;
    }
}
