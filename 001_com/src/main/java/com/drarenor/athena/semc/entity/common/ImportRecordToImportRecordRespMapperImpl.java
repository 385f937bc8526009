/*
 * Copies every property of an ImportRecord into an ImportRecordResp. The audit and soft-delete
 * values inherited from BaseEntity come first, then the fields declared on ImportRecord. One
 * convert creates a fresh response and the other writes into a response the caller supplies and
 * returns that same object. Both overloads set the same eighteen properties in the same order, so
 * a new property on either class needs a matching line in each.
 */
package com.drarenor.athena.semc.entity.common;

import com.drarenor.athena.semc.vo.common.ImportRecordResp;

import org.springframework.stereotype.Component;

@Component
public class ImportRecordToImportRecordRespMapperImpl implements ImportRecordToImportRecordRespMapper {

    @Override
    public ImportRecordResp convert(ImportRecord arg0) {
        // A null record maps to a null response, never to an empty one.
        if (arg0 == null) {
            return null;
        } else {
            ImportRecordResp importRecordResp = new ImportRecordResp();
            // These seven values are not declared on ImportRecord; they come from its BaseEntity
            // superclass and carry the creation, modification and deletion audit data.
            importRecordResp.setCreateTime(arg0.getCreateTime());
            importRecordResp.setModifyTime(arg0.getModifyTime());
            importRecordResp.setCreateUserId(arg0.getCreateUserId());
            importRecordResp.setModifyUserId(arg0.getModifyUserId());
            importRecordResp.setDelTime(arg0.getDelTime());
            importRecordResp.setDelFlag(arg0.getDelFlag());
            importRecordResp.setDelUserId(arg0.getDelUserId());
            // From here each setter matches one field declared on ImportRecord, following its
            // declaration order from id to tenantId.
            importRecordResp.setId(arg0.getId());
            importRecordResp.setFileId(arg0.getFileId());
            importRecordResp.setFileName(arg0.getFileName());
            importRecordResp.setFailFileId(arg0.getFailFileId());
            importRecordResp.setFailFileName(arg0.getFailFileName());
            importRecordResp.setFailFileUrl(arg0.getFailFileUrl());
            importRecordResp.setSuccessCount(arg0.getSuccessCount());
            importRecordResp.setFailCount(arg0.getFailCount());
            importRecordResp.setObjType(arg0.getObjType());
            importRecordResp.setCreateUserName(arg0.getCreateUserName());
            importRecordResp.setTenantId(arg0.getTenantId());
            return importRecordResp;
        }
    }

    @Override
    public ImportRecordResp convert(ImportRecord arg0, ImportRecordResp arg1) {
        // A null source leaves the target untouched and returns it. A non-null source needs a
        // non-null target, because the target is dereferenced without a check.
        if (arg0 == null) {
            return arg1;
        } else {
            // Every property is overwritten, including ones that are null on the source, so no
            // earlier value on the target survives the copy.
            arg1.setCreateTime(arg0.getCreateTime());
            arg1.setModifyTime(arg0.getModifyTime());
            arg1.setCreateUserId(arg0.getCreateUserId());
            arg1.setModifyUserId(arg0.getModifyUserId());
            arg1.setDelTime(arg0.getDelTime());
            arg1.setDelFlag(arg0.getDelFlag());
            arg1.setDelUserId(arg0.getDelUserId());
            arg1.setId(arg0.getId());
            arg1.setFileId(arg0.getFileId());
            arg1.setFileName(arg0.getFileName());
            arg1.setFailFileId(arg0.getFailFileId());
            arg1.setFailFileName(arg0.getFailFileName());
            arg1.setFailFileUrl(arg0.getFailFileUrl());
            arg1.setSuccessCount(arg0.getSuccessCount());
            arg1.setFailCount(arg0.getFailCount());
            arg1.setObjType(arg0.getObjType());
            arg1.setCreateUserName(arg0.getCreateUserName());
            arg1.setTenantId(arg0.getTenantId());
            return arg1;
        }
    }

}
