/*
 * Extends MyBatis-Plus IService for LabelSystemPre. It adds paged query, data source and
 * valid-status updates answered as ResponseEntity, and a label-relation check. It also covers
 * initialization of preset and default portal data, lookup by mode, combined queries with custom
 * systems, to-do data editing and paging of authorization views.
 */
package com.drarenor.athena.semc.service.portal;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.common.ResultPageBean;
import com.drarenor.athena.semc.dto.portal.LabelSystemDataSourceUpdateReq;
import com.drarenor.athena.semc.dto.portal.LabelSystemPreQueryReq;
import com.drarenor.athena.semc.dto.portal.LabelSystemUpdateValidReq;
import com.drarenor.athena.semc.entity.portal.LabelSystemPre;
import com.drarenor.athena.semc.vo.common.AuthSystemLabelReq;
import com.drarenor.athena.semc.vo.common.BizObjAuthRelBatchSystemVo;
import com.drarenor.athena.semc.vo.portal.LabelSystemAllVo;
import com.drarenor.athena.semc.vo.portal.LabelSystemPreCustomVo;
import com.drarenor.athena.semc.vo.portal.ValidLabelRelVO;

import java.util.List;

import org.springframework.http.ResponseEntity;

/**
 * <p>
 * 公共应用数据源表 服务类
 * </p>
 *
 */
public interface LabelSystemPreService extends IService<LabelSystemPre> {
    ResultPageBean pageQuery(LabelSystemPreQueryReq queryReq);

    ResponseEntity<?> updateDataSource(LabelSystemDataSourceUpdateReq updateReq);

    /**
     * countId is a Long and validStatus and type are boxed Integers, so any of them may be null.
     */
    ResponseEntity<?> updateValidStatus(Long countId, Integer validStatus, Integer type);

    /**
     * Returns a ValidLabelRelVO rather than a ResponseEntity, unlike the two update methods above.
     */
    ValidLabelRelVO validLabelRel(LabelSystemUpdateValidReq updateReq);

    List<LabelSystemPre> initPreData();

    LabelSystemPre getPreSystemID(Integer mode);

    /**
     * Both this and queryAllSystemLabel take a LabelSystemAllVo and return a
     * LabelSystemPreCustomVo; only the implementation separates them.
     */
    LabelSystemPreCustomVo queryAllSystem(LabelSystemAllVo labelSystemAllVo);

    LabelSystemPreCustomVo queryAllSystemLabel(LabelSystemAllVo labelSystemAllVo);

    /**
     * Takes a list of Integer values and returns the LabelSystemPre records it produces.
     */
    List<LabelSystemPre> initDefPortal(List<Integer> list);

    Integer editToDoData(LabelSystemPre labelSystemPre);

    Page<BizObjAuthRelBatchSystemVo> pageListPre(List<Long> ids, AuthSystemLabelReq authSystemLabelReq);
}
