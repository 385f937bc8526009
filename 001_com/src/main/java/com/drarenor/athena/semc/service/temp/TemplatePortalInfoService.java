/*
 * Declares the service contract for TemplatePortalInfo on top of MyBatis-Plus IService. The save
 * and get methods both work through TemplatePortalVO, and pageQueryTemp returns a ResultPageBean
 * for a PortalInfoQueryReq.
 */
package com.drarenor.athena.semc.service.temp;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.common.ResultPageBean;
import com.drarenor.athena.semc.dto.portal.PortalInfoQueryReq;
import com.drarenor.athena.semc.entity.temp.TemplatePortalInfo;
import com.drarenor.athena.semc.vo.temp.TemplatePortalVO;

/**
 * <p>
 * 门户页面展示配置 服务类
 * </p>
 *
 */
public interface TemplatePortalInfoService extends IService<TemplatePortalInfo> {

    Integer savePortalTemp(TemplatePortalVO templatePortalVo);

    TemplatePortalVO getPortalTemp(TemplatePortalVO templatePortalVo);

    ResultPageBean pageQueryTemp(PortalInfoQueryReq portalInfoQueryReq);

}
