/*
 * Declares a boolean check for an active project by tenant, product and EOC level.
 */
package com.drarenor.athena.cdme.service.facade.ops;

import com.drarenor.athena.cdme.pojo.dto.EocDto;

public interface IMonitorValidationFacadeService {

    /**
     * 校验是否存在进行中的项目
     *
     * @param tenantId, productName, eocDto
     */
    boolean existActiveProject(String tenantId, String productName, EocDto eocDto);
}
