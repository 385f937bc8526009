/*
 * Read-only contract for designers as seen at runtime: a page of online designers, one designer's
 * detail, and the list of published designers.
 */
package com.drarenor.athena.service.assembly;

import com.drarenor.athena.dto.PageReqCondition;
import com.drarenor.athena.dto.Pagination;
import com.drarenor.athena.dto.assembly.designer.DesignerDetailDTO;
import com.drarenor.athena.dto.assembly.designer.DesignerListDTO;
import com.drarenor.athena.dto.assembly.designer.RDesignerPageQo;

import java.util.List;

/**
 * 运行时设计器
 */
public interface RDesignerService {

    Pagination<DesignerListDTO> getOnlineDesignerPage(PageReqCondition<RDesignerPageQo> pageReqCondition);

    DesignerDetailDTO findDetailById(String id);

    List<DesignerListDTO> findPublishedList();
}
