/*
 * Declares one REST endpoint that reads a workbench setting, selected by a page code and a config
 * type, as a GET on /workbenchSetting.
 */
package com.drarenor.athena.datamap.service;

import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRequestParam;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.datamap.enums.WSConfigType;
import com.drarenor.athena.datamap.enums.WSPageCode;
import com.drarenor.athena.datamap.povo.WorkbenchSettingVO;

/**
 * All three arguments are read from request parameters, not a body. pageCode and configType are
 * the enums WSPageCode and WSConfigType, and flag is a boxed Boolean, so it can arrive as null.
 */
@DWRestfulService
public interface IWorkbenchSettingService extends DWService {

    /**
     * 根据页面pageCode, configType获取工作台配置
     */
    @DWRequestMapping(path = "/workbenchSetting", method = DWRequestMethod.GET)
    WorkbenchSettingVO getWorkbenchSetting(@DWRequestParam WSPageCode pageCode,
                                           @DWRequestParam WSConfigType configType,
                                           @DWRequestParam Boolean flag) throws DWException;

}
