/*
 * Declares the service contract for TemplateSystemPre records over MyBatis-Plus IService. It
 * offers paged query, data source and status updates, lookup by type id, a combined
 * LabelSystemPreCustomVo view, and two init methods returning lists of pre records.
 */
package com.drarenor.athena.semc.service.temp;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.common.ResultPageBean;
import com.drarenor.athena.semc.dto.portal.LabelSystemDataSourceUpdateReq;
import com.drarenor.athena.semc.dto.portal.LabelSystemPreQueryReq;
import com.drarenor.athena.semc.entity.temp.TemplateSystemPre;
import com.drarenor.athena.semc.vo.portal.LabelSystemAllVo;
import com.drarenor.athena.semc.vo.portal.LabelSystemPreCustomVo;

import java.util.List;

import org.springframework.http.ResponseEntity;

/**
 * <p>
 * 系统预制环境配置 服务类
 * </p>
 *
 */
public interface TemplateSystemPreService extends IService<TemplateSystemPre> {


    ResultPageBean pageQuery(LabelSystemPreQueryReq labelSystemPreQueryReq);

    ResponseEntity<?> updateDataSource(LabelSystemDataSourceUpdateReq updateReq);

    /**
     * The status update is keyed by id together with a separate Integer type, so callers must
     * supply both values.
     */
    ResponseEntity<?> updateValidStatus(Long id, Integer status, Integer type);

    List<TemplateSystemPre> initPreData();

    TemplateSystemPre getPreSystemID(Integer typeId);

    LabelSystemPreCustomVo queryAllSystem(LabelSystemAllVo labelSystemAllVo);

    List<TemplateSystemPre> initDefPortal(List<Integer> preIdList);
}
