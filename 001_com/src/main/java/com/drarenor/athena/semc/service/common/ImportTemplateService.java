/*
 * Reads and saves the ImportTemplate entity on top of MyBatis-Plus IService, with saveTmp
 * returning an Integer result.
 */
package com.drarenor.athena.semc.service.common;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.entity.common.ImportTemplate;

public interface ImportTemplateService extends IService<ImportTemplate> {

    ImportTemplate getImportTemp();

    Integer saveTmp(ImportTemplate importTemp);

}
