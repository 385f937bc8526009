/*
 * Declares custom portal layout operations over PortalLayoutCustom rows: a layout query, save,
 * delete by tid and an initial layout list, added to the generic MyBatis-Plus IService methods;
 * save and delete hand back a ready HTTP response.
 */
package com.drarenor.athena.semc.service.portal;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.common.ResultBean;
import com.drarenor.athena.semc.dto.portal.PortalLayoutCustomReq;
import com.drarenor.athena.semc.entity.portal.PortalLayoutCustom;

import java.util.List;

import org.springframework.http.ResponseEntity;

public interface PortalLayoutCustomService extends IService<PortalLayoutCustom> {

    ResultBean queryPortalLayout();

    ResponseEntity<?>  save(PortalLayoutCustomReq portalReq);

    ResponseEntity<?> delete(Long tid);

    List<PortalLayoutCustom> initPortalLayout();

}
