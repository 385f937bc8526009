/*
 * Extends MyBatis-Plus IService for ImportRecord. It adds reading Excel content by file name into
 * two kinds of row objects, uploading a File to get back a ShareInfo, and listing or paging import
 * records.
 */
package com.drarenor.athena.semc.service.portal;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.common.PageInfoResp;
import com.drarenor.athena.semc.dto.portal.QueryImportRecordReq;
import com.drarenor.athena.semc.entity.common.ImportRecord;
import com.drarenor.athena.semc.vo.common.ImportRecordResp;
import com.drarenor.athena.semc.vo.portal.ImportExcelVo;
import com.drarenor.athena.semc.vo.portal.ImportLabelExcelVo;
import com.drarenor.dap.middleware.dmc.model.ShareInfo;

import java.io.File;
import java.util.List;

/**
 * <p>
 * 用户自定义应用操作记录表 服务类
 * </p>
 *
 */
public interface IImportRecordService extends IService<ImportRecord> {

    void insertImportRecord(ImportRecord record);

    List<ImportExcelVo> readExcel(String fileName);

    List<ImportLabelExcelVo> readLabelExcel(String fileName);

    ShareInfo uploadExcel(File file);

    List<ImportRecord> queryOperatorList();

    /**
     * type is a boxed Integer passed beside the request object, so it may be null independently of
     * the request.
     */
    PageInfoResp<ImportRecordResp> queryImportRecord(QueryImportRecordReq importRecord, Integer type);
}
