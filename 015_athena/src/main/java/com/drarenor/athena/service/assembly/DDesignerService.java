/*
 * Contract for the design-side designer store: paged and id lookups, code-to-id resolution, saving
 * with code and name checks, deleting, and the publish, take-down and launch state changes, which
 * DDesignerServiceImpl also applies to the runtime copy.
 */
package com.drarenor.athena.service.assembly;

import com.drarenor.athena.bo.assembly.Designer;
import com.drarenor.athena.dto.PageReqCondition;
import com.drarenor.athena.dto.Pagination;
import com.drarenor.athena.dto.assembly.designer.DesignerDetailDTO;
import com.drarenor.athena.dto.assembly.designer.DesignerListDTO;
import com.drarenor.athena.dto.assembly.designer.DesignerPageQo;
import com.drarenor.athena.dto.assembly.designer.DesignerSaveDTO;

import java.util.List;
import java.util.Map;

/**
 * 设计时设计器
 */
public interface DDesignerService {

    /**
     * Returns one page of list rows, filtered by the query object held inside the page condition.
     */
    Pagination<DesignerListDTO> findList(PageReqCondition<DesignerPageQo> pageReqCondition);

    List<DesignerListDTO> findBaseListById(List<String> ids);

    List<Designer> findByIds(List<String> ids);

    DesignerDetailDTO findDetailById(String id);

    List<DesignerListDTO> findPublishedList();

    /**
     * 按编码查主键，不存在时为 null
     */
    String findIdByKey(String type);

    /**
     * 编码 -> 主键，只含已存在的编码
     */
    Map<String, String> findIdMapByKeyList(List<String> types);

    /**
     * DDesignerServiceImpl's save already rejects a duplicate code or name before writing.
     */
    Designer save(DesignerSaveDTO param);

    /**
     * 编码、名称重复时报错后保存
     */
    void saveWithCheck(DesignerSaveDTO param);

    void deleteById(String id);

    void publish(String id);

    void takeDown(String id);

    void launch(String id);

    /**
     * Returns the negation of the DAO's key-existence check, leaving excludeObjectId out of the
     * match so a record can be re-saved under its own code and name.
     */
    boolean validateUnique(String code, String name, String excludeObjectId);
}
