/*
 * Reads the tenant's preset mobile label-system rows in three ways: every enabled row, one page,
 * or a full filtered list. pageQuery and getAllSystemPre share the private condition builder, so
 * both filter and order by ascending id in the same way. The tenant comes from Utils.getTenantId()
 * in every query.
 */
package com.drarenor.athena.semc.service.mobile.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.drarenor.athena.semc.common.Constants;
import com.drarenor.athena.semc.common.PageInfoResp;
import com.drarenor.athena.semc.common.ResultPageBean;
import com.drarenor.athena.semc.dto.mobile.MobileLabelSystemPreQueryReq;
import com.drarenor.athena.semc.entity.mobile.MobileLabelSystemPre;
import com.drarenor.athena.semc.mapper.mobile.MobileLabelSystemPreMapper;
import com.drarenor.athena.semc.service.mobile.MobileLabelSystemPreService;
import com.drarenor.athena.semc.util.Utils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

import lombok.RequiredArgsConstructor;

/**
 * Preset mobile components of the tenant, filtered by name, data category and status.
 */
@Service
@RequiredArgsConstructor
public class MobileLabelSystemPreServiceImpl implements MobileLabelSystemPreService {

    /**
     * Injected through the constructor that Lombok generates for final fields.
     */
    private final MobileLabelSystemPreMapper mobileLabelSystemPreMapper;

    @Override
    public List<MobileLabelSystemPre> initMobileLabelSystemPre() {
        // Only rows with VALID_STATUS_ENABLE are returned, and no order is requested.
        return mobileLabelSystemPreMapper.selectList(new LambdaQueryWrapper<MobileLabelSystemPre>()
                .eq(MobileLabelSystemPre::getTenantId, Utils.getTenantId())
                .eq(MobileLabelSystemPre::getValidStatus, Constants.VALID_STATUS_ENABLE));
    }

    @Override
    public ResultPageBean pageQuery(MobileLabelSystemPreQueryReq req) {
        // Defaults to page 1 and size 10 when the request leaves them null.
        int pageNum = req.getPageNum() == null ? 1 : req.getPageNum();
        int pageSize = req.getPageSize() == null ? 10 : req.getPageSize();
        Page<MobileLabelSystemPre> page = mobileLabelSystemPreMapper.selectPage(new Page<>(pageNum, pageSize), condition(req));
        PageInfoResp<MobileLabelSystemPre> resp = new PageInfoResp<>();
        resp.setPageNo(pageNum);
        resp.setPageSize(pageSize);
        resp.setTotalRecords((int) page.getTotal());
        resp.setTotalPages((int) page.getPages());
        resp.setList(page.getRecords());
        // Unlike the plain lists, the page is wrapped in ResultPageBean.success.
        return ResultPageBean.success(resp);
    }

    @Override
    public List<MobileLabelSystemPre> getAllSystemPre(MobileLabelSystemPreQueryReq req) {
        return mobileLabelSystemPreMapper.selectList(condition(req));
    }

    private LambdaQueryWrapper<MobileLabelSystemPre> condition(MobileLabelSystemPreQueryReq req) {
        // The name filter uses LIKE, while category and status are exact matches added only when
        // non-null. Ordering by ascending id keeps the page boundaries stable.
        return new LambdaQueryWrapper<MobileLabelSystemPre>()
                .eq(MobileLabelSystemPre::getTenantId, Utils.getTenantId())
                .like(StringUtils.isNotBlank(req.getName()), MobileLabelSystemPre::getName, req.getName())
                .eq(req.getDataCategory() != null, MobileLabelSystemPre::getDataCategory, req.getDataCategory())
                .eq(req.getValidStatus() != null, MobileLabelSystemPre::getValidStatus, req.getValidStatus())
                .orderByAsc(MobileLabelSystemPre::getId);
    }
}
