/*
 * Designer data operations for the runtime side: id lookups, save, delete, and a paged query of
 * online designers.
 */
package com.drarenor.athena.dao.mongodao.assembly;

import com.drarenor.athena.bo.assembly.Designer;
import com.drarenor.athena.dto.PageReqCondition;
import com.drarenor.athena.dto.Pagination;
import com.drarenor.athena.dto.assembly.designer.DesignerListDTO;
import com.drarenor.athena.dto.assembly.designer.RDesignerPageQo;

import java.util.Collection;
import java.util.List;

/**
 * 运行时设计器数据层
 */
public interface RDesignerMongoDao {

    Designer selectById(String objectId);

    Pagination<DesignerListDTO> selectOnlineDesignerPage(PageReqCondition<RDesignerPageQo> pageParam);

    void save(Designer designer);

    boolean deleteById(String objectId);

    List<Designer> selectByIds(Collection<String> ids);
}
