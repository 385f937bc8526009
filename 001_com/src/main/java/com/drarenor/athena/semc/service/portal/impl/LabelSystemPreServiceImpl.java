/*
 * Serves a tenant's preset labels. Its only working operation, initPreData, returns the tenant's
 * existing presets, or on first use copies every template preset into the tenant and returns the
 * copies. Every other operation throws UnsupportedOperationException at once, without touching any
 * data.
 */
package com.drarenor.athena.semc.service.portal.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.semc.common.ResultPageBean;
import com.drarenor.athena.semc.dto.portal.LabelSystemDataSourceUpdateReq;
import com.drarenor.athena.semc.dto.portal.LabelSystemPreQueryReq;
import com.drarenor.athena.semc.dto.portal.LabelSystemUpdateValidReq;
import com.drarenor.athena.semc.entity.portal.LabelSystemPre;
import com.drarenor.athena.semc.entity.temp.TemplateSystemPre;
import com.drarenor.athena.semc.mapper.portal.LabelSystemPreMapper;
import com.drarenor.athena.semc.mapper.temp.TemplateSystemPreMapper;
import com.drarenor.athena.semc.service.portal.LabelSystemPreService;
import com.drarenor.athena.semc.util.Utils;
import com.drarenor.athena.semc.vo.common.AuthSystemLabelReq;
import com.drarenor.athena.semc.vo.common.BizObjAuthRelBatchSystemVo;
import com.drarenor.athena.semc.vo.portal.LabelSystemAllVo;
import com.drarenor.athena.semc.vo.portal.LabelSystemPreCustomVo;
import com.drarenor.athena.semc.vo.portal.ValidLabelRelVO;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Preset labels of a tenant. The members that throw have no caller in the build.
 */
@Service
public class LabelSystemPreServiceImpl extends ServiceImpl<LabelSystemPreMapper, LabelSystemPre> implements LabelSystemPreService {

    @Resource
    private TemplateSystemPreMapper templateSystemPreMapper;

    /**
     * Throws on every call; the same holds for each method below whose body is a single throw.
     */
    @Override
    public ResultPageBean pageQuery(LabelSystemPreQueryReq queryReq) {
        throw new UnsupportedOperationException("pageQuery has no caller");
    }

    @Override
    public ResponseEntity<?> updateDataSource(LabelSystemDataSourceUpdateReq updateReq) {
        throw new UnsupportedOperationException("updateDataSource has no caller");
    }

    @Override
    public ResponseEntity<?> updateValidStatus(Long countId, Integer validStatus, Integer type) {
        throw new UnsupportedOperationException("updateValidStatus has no caller");
    }

    @Override
    public ValidLabelRelVO validLabelRel(LabelSystemUpdateValidReq updateReq) {
        throw new UnsupportedOperationException("validLabelRel has no caller");
    }

    /**
     * The tenant's preset labels; a tenant without any gets a copy of the template presets first.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<LabelSystemPre> initPreData() {
        String tenantId = Utils.getTenantId();
        // A tenant is treated as initialised once it has at least one preset row, whatever those
        // rows contain.
        List<LabelSystemPre> preList = list(Wrappers.<LabelSystemPre>lambdaQuery().eq(LabelSystemPre::getTenantId, tenantId));
        if (!preList.isEmpty()) {
            return preList;
        }
        // Every template row is copied, with no filter. If the template table is empty, nothing is
        // saved and an empty list is returned, so the copy is attempted again on the next call.
        preList = templateSystemPreMapper.selectList(Wrappers.emptyWrapper()).stream().map(template -> toTenant(template, tenantId))
                .collect(Collectors.toList());
        // Runs inside the method's transaction, so a failing batch insert (or any exception) rolls
        // the whole copy back rather than leaving a tenant with part of its presets.
        saveBatch(preList);
        return preList;
    }

    @Override
    public LabelSystemPre getPreSystemID(Integer mode) {
        throw new UnsupportedOperationException("getPreSystemID has no caller");
    }

    @Override
    public LabelSystemPreCustomVo queryAllSystem(LabelSystemAllVo labelSystemAllVo) {
        throw new UnsupportedOperationException("queryAllSystem has no caller");
    }

    @Override
    public LabelSystemPreCustomVo queryAllSystemLabel(LabelSystemAllVo labelSystemAllVo) {
        throw new UnsupportedOperationException("queryAllSystemLabel has no caller");
    }

    @Override
    public List<LabelSystemPre> initDefPortal(List<Integer> list) {
        throw new UnsupportedOperationException("initDefPortal has no caller");
    }

    @Override
    public Integer editToDoData(LabelSystemPre labelSystemPre) {
        throw new UnsupportedOperationException("editToDoData has no caller");
    }

    @Override
    public Page<BizObjAuthRelBatchSystemVo> pageListPre(List<Long> ids, AuthSystemLabelReq authSystemLabelReq) {
        throw new UnsupportedOperationException("pageListPre has no caller");
    }

    /**
     * Copies only the descriptive and status fields of a template. The id is left unset so the
     * insert assigns a new one, and the tenant and creator are taken from the current context,
     * never from the template.
     */
    private static LabelSystemPre toTenant(TemplateSystemPre template, String tenantId) {
        LabelSystemPre pre = new LabelSystemPre();
        pre.setName(template.getName());
        pre.setDataCategory(template.getDataCategory());
        pre.setDataType(template.getDataType());
        pre.setValidStatus(template.getValidStatus());
        pre.setIsEnableTrue(template.getIsEnableTrue());
        pre.setIsUseData(template.getIsUseData());
        pre.setTenantId(tenantId);
        pre.setCreateUserId(Utils.getUserId());
        pre.setCreateUserName(Utils.getUserName());
        return pre;
    }
}
