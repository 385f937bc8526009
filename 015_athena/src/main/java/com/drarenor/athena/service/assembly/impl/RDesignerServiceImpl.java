/*
 * Serves runtime reads of designers: pages of online designers and single details come from the
 * runtime DAO, while the published list runs the design DAO's status query inside
 * PublishableContext.withRuntime. Nothing here writes.
 */
package com.drarenor.athena.service.assembly.impl;

import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.bo.assembly.Designer;
import com.drarenor.athena.constants.enums.assembly.OnlineState;
import com.drarenor.athena.convertor.assembly.DesignerConvertor;
import com.drarenor.athena.dao.mongodao.assembly.DDesignerMongoDao;
import com.drarenor.athena.dao.mongodao.assembly.PublishableContext;
import com.drarenor.athena.dao.mongodao.assembly.RDesignerMongoDao;
import com.drarenor.athena.dto.PageReqCondition;
import com.drarenor.athena.dto.Pagination;
import com.drarenor.athena.dto.assembly.designer.DesignerDetailDTO;
import com.drarenor.athena.dto.assembly.designer.DesignerListDTO;
import com.drarenor.athena.dto.assembly.designer.RDesignerPageQo;
import com.drarenor.athena.service.assembly.RDesignerService;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * 运行时设计器：只读运行区
 */
@Service
@RequiredArgsConstructor
public class RDesignerServiceImpl implements RDesignerService {

    private final RDesignerMongoDao rDesignerMongoDao;
    private final DDesignerMongoDao designerMongoDao;

    @Override
    public Pagination<DesignerListDTO> getOnlineDesignerPage(PageReqCondition<RDesignerPageQo> pageReqCondition) {
        return rDesignerMongoDao.selectOnlineDesignerPage(pageReqCondition);
    }

    @Override
    public DesignerDetailDTO findDetailById(String id) {
        // Reads only the runtime copy, so a designer that was never published throws here even
        // though the design service would find it.
        Designer designer = rDesignerMongoDao.selectById(id);
        if (designer == null) {
            throw new BusinessException("设计器不存在: " + id);
        }
        return DesignerConvertor.INSTANCE.toDto(designer);
    }

    @Override
    public List<DesignerListDTO> findPublishedList() {
        // Only Online records are listed, so Offline runtime copies are left out; the list is
        // sorted in place before return.
        List<DesignerListDTO> list = PublishableContext.withRuntime(
                () -> designerMongoDao.selectListByStatus(List.of(OnlineState.Online.getCode())));
        DesignerListDTO.sort(list);
        return list;
    }
}
