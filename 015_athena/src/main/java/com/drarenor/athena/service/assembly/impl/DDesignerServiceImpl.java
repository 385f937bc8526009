/*
 * Keeps designers in a design-side store and copies them to a runtime store on publish. save
 * validates code and name uniqueness, merges the request over the stored record and makes a record
 * without status a Draft; publish stamps time and user and writes the same object to both stores.
 * takeDown and launch go through changeStatus, which requires a runtime copy and updates both
 * stores. Detail reads join the solution plans that reference the designer, and delete removes the
 * record from both stores.
 */
package com.drarenor.athena.service.assembly.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.copier.CopyOptions;

import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.bo.assembly.Designer;
import com.drarenor.athena.constants.enums.assembly.OnlineState;
import com.drarenor.athena.convertor.assembly.DesignerConvertor;
import com.drarenor.athena.dao.mongodao.assembly.DDesignerMongoDao;
import com.drarenor.athena.dao.mongodao.assembly.DSolutionMongoDao;
import com.drarenor.athena.dao.mongodao.assembly.RDesignerMongoDao;
import com.drarenor.athena.dto.PageReqCondition;
import com.drarenor.athena.dto.Pagination;
import com.drarenor.athena.dto.assembly.designer.DesignerDetailDTO;
import com.drarenor.athena.dto.assembly.designer.DesignerListDTO;
import com.drarenor.athena.dto.assembly.designer.DesignerPageQo;
import com.drarenor.athena.dto.assembly.designer.DesignerSaveDTO;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanBaseDTO;
import com.drarenor.athena.service.assembly.DDesignerService;
import com.drarenor.athena.utils.user.UserHelper;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * 设计时设计器：保存为草稿，发布时写入运行区，上架、下架同时改设计区与运行区的状态
 */
@Service
@RequiredArgsConstructor
public class DDesignerServiceImpl implements DDesignerService {

    /**
     * Design-side store; every read and edit in this class starts here.
     */
    private final DDesignerMongoDao designerMongoDao;
    /**
     * Runtime store, written only by publish and changeStatus and cleared by deleteById.
     */
    private final RDesignerMongoDao rDesignerMongoDao;
    /**
     * Used only to find the solution plans that reference a designer, for the detail view.
     */
    private final DSolutionMongoDao solutionMongoDao;

    @Override
    public Pagination<DesignerListDTO> findList(PageReqCondition<DesignerPageQo> pageReqCondition) {
        return designerMongoDao.selectPage(pageReqCondition);
    }

    @Override
    public List<DesignerListDTO> findBaseListById(List<String> ids) {
        return designerMongoDao.findBaseListById(ids);
    }

    @Override
    public List<Designer> findByIds(List<String> ids) {
        return designerMongoDao.selectByIds(ids);
    }

    @Override
    public DesignerDetailDTO findDetailById(String id) {
        // getExisting throws for an unknown id, so a detail is never built for a missing designer.
        // The related plans come from a map keyed by designer id; a designer that no plan
        // references gets an empty list rather than null.
        DesignerDetailDTO detail = DesignerConvertor.INSTANCE.toDto(getExisting(id));
        detail.setRelatedSolutionPlan(solutionMongoDao.findListByDesignerId(List.of(id))
                .getOrDefault(id, Collections.emptyList()).stream()
                .map(solution -> BeanUtil.copyProperties(solution, SolutionPlanBaseDTO.class))
                .collect(Collectors.toList()));
        return detail;
    }

    @Override
    public List<DesignerListDTO> findPublishedList() {
        // Filters by OnlineState.publishedCode(), whereas RDesignerServiceImpl filters by Online
        // alone; the list is then sorted in place before it is returned.
        List<DesignerListDTO> list = designerMongoDao.selectListByStatus(OnlineState.publishedCode());
        DesignerListDTO.sort(list);
        return list;
    }

    @Override
    public String findIdByKey(String type) {
        // Reuses the batch lookup with a one-element list; a code with no record yields null from
        // the map.
        return findIdMapByKeyList(List.of(type)).get(type);
    }

    @Override
    public Map<String, String> findIdMapByKeyList(List<String> types) {
        // Codes with no record are simply absent from the map. If two records share a code, the
        // merge function keeps the first one returned; for example, types [A, B] with only A
        // stored gives {A: idA}.
        return designerMongoDao.selectByTypes(types).stream()
                .collect(Collectors.toMap(Designer::getType, Designer::getId, (a, b) -> a));
    }

    @Override
    public Designer save(DesignerSaveDTO param) {
        // Passing the request's own id excludes the record being edited, so re-saving an unchanged
        // code or name does not fail. The code check runs first, so a request that clashes on both
        // reports the code.
        if (designerMongoDao.existsByKey(param.getType(), null, param.getId())) {
            throw new BusinessException("设计器编码已存在: " + param.getType());
        }
        if (designerMongoDao.existsByKey(null, param.getName(), param.getId())) {
            throw new BusinessException("设计器名称已存在: " + param.getName());
        }
        // A null id means create; otherwise the stored record is loaded, and an unknown id throws
        // before anything is written.
        Designer designer = param.getId() == null ? new Designer() : getExisting(param.getId());
        // ignoreNullValue keeps the stored value of every field the request leaves null, so a
        // partial request edits only the fields it sets.
        BeanUtil.copyProperties(param, designer, CopyOptions.create().ignoreNullValue());
        // Only a record still without a status after the merge becomes Draft; an existing status,
        // from the record or from the request, is kept.
        if (designer.getStatus() == null) {
            designer.setStatus(OnlineState.Draft.getCode());
        }
        designerMongoDao.save(designer);
        return designer;
    }

    @Override
    public void saveWithCheck(DesignerSaveDTO param) {
        // Writes the id back into the request so the caller can read it after a create.
        param.setId(save(param).getId());
    }

    @Override
    public void deleteById(String id) {
        // The runtime delete is called whether or not the designer was ever published.
        designerMongoDao.deleteById(id);
        rDesignerMongoDao.deleteById(id);
    }

    @Override
    public void publish(String id) {
        Designer designer = getExisting(id);
        designer.setStatus(OnlineState.Online.getCode());
        designer.setPublishTime(new Date());
        designer.setPublishBy(UserHelper.getCurrentUserNameOrSystem());
        // The same object, carrying the new status, time and user, is saved to the design store
        // first and then to the runtime store, so both copies match after publish.
        designerMongoDao.save(designer);
        rDesignerMongoDao.save(designer);
    }

    @Override
    public void takeDown(String id) {
        changeStatus(id, OnlineState.Offline.getCode());
    }

    @Override
    public void launch(String id) {
        changeStatus(id, OnlineState.Online.getCode());
    }

    @Override
    public boolean validateUnique(String code, String name, String excludeObjectId) {
        return !designerMongoDao.existsByKey(code, name, excludeObjectId);
    }

    /**
     * 只改已发布的设计器：设计区与运行区同改
     */
    protected void changeStatus(String id, String status) {
        Designer designer = getExisting(id);
        Designer runtime = rDesignerMongoDao.selectById(id);
        // Both lookups run before any write, so an unpublished designer fails with neither store
        // changed.
        if (runtime == null) {
            throw new BusinessException("设计器未发布: " + designer.getName());
        }
        // Two separate saves: only status is copied, and the runtime copy keeps its own other
        // fields, so a status change does not carry later design edits to runtime.
        designer.setStatus(status);
        designerMongoDao.save(designer);
        runtime.setStatus(status);
        rDesignerMongoDao.save(runtime);
    }

    protected Designer getExisting(String id) {
        // Shared guard for every method that edits or details one designer; a missing record
        // becomes a BusinessException carrying the id.
        Designer designer = designerMongoDao.selectById(id);
        if (designer == null) {
            throw new BusinessException("设计器不存在: " + id);
        }
        return designer;
    }
}
