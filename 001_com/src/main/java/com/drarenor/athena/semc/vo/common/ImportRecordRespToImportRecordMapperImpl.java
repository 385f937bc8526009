/*
 * Turns an ImportRecordResp back into an ImportRecord by copying eighteen shared properties: audit
 * times and users, deletion data, file ids and names, success and fail counts, object type,
 * creator name and tenant. The one-argument convert builds a fresh record, while the two-argument
 * form overwrites a given record in place and returns it. Both paths set the same fields in the
 * same order.
 */
package com.drarenor.athena.semc.vo.common;

import com.drarenor.athena.semc.entity.common.ImportRecord;

import org.springframework.stereotype.Component;

/**
 * Registered as a Spring component so it can be injected wherever the mapper interface is
 * required.
 */
@Component
public class ImportRecordRespToImportRecordMapperImpl implements ImportRecordRespToImportRecordMapper {

	@Override
	public ImportRecord convert(ImportRecordResp importRecordResp) {
		// A null response yields null rather than an empty record, so callers must check the
		// result.
		if ( importRecordResp == null ) {
			return null;
		}

		ImportRecord importRecord = new ImportRecord();

		// Each value is passed straight from getter to setter with no conversion or defaulting, so
		// a null in the response becomes null on the record.
		importRecord.setCreateTime( importRecordResp.getCreateTime() );
		importRecord.setModifyTime( importRecordResp.getModifyTime() );
		importRecord.setCreateUserId( importRecordResp.getCreateUserId() );
		importRecord.setModifyUserId( importRecordResp.getModifyUserId() );
		importRecord.setDelTime( importRecordResp.getDelTime() );
		importRecord.setDelFlag( importRecordResp.getDelFlag() );
		importRecord.setDelUserId( importRecordResp.getDelUserId() );
		importRecord.setId( importRecordResp.getId() );
		importRecord.setFileId( importRecordResp.getFileId() );
		importRecord.setFileName( importRecordResp.getFileName() );
		importRecord.setFailFileId( importRecordResp.getFailFileId() );
		importRecord.setFailFileName( importRecordResp.getFailFileName() );
		importRecord.setFailFileUrl( importRecordResp.getFailFileUrl() );
		importRecord.setSuccessCount( importRecordResp.getSuccessCount() );
		importRecord.setFailCount( importRecordResp.getFailCount() );
		importRecord.setObjType( importRecordResp.getObjType() );
		importRecord.setCreateUserName( importRecordResp.getCreateUserName() );
		importRecord.setTenantId( importRecordResp.getTenantId() );

		return importRecord;
	}

	@Override
	public ImportRecord convert(ImportRecordResp importRecordResp, ImportRecord importRecord) {
		// A null response leaves the passed record as it was; otherwise every field below is
		// overwritten, including with nulls.
		if ( importRecordResp == null ) {
			return importRecord;
		}

		importRecord.setCreateTime( importRecordResp.getCreateTime() );
		importRecord.setModifyTime( importRecordResp.getModifyTime() );
		importRecord.setCreateUserId( importRecordResp.getCreateUserId() );
		importRecord.setModifyUserId( importRecordResp.getModifyUserId() );
		importRecord.setDelTime( importRecordResp.getDelTime() );
		importRecord.setDelFlag( importRecordResp.getDelFlag() );
		importRecord.setDelUserId( importRecordResp.getDelUserId() );
		importRecord.setId( importRecordResp.getId() );
		importRecord.setFileId( importRecordResp.getFileId() );
		importRecord.setFileName( importRecordResp.getFileName() );
		importRecord.setFailFileId( importRecordResp.getFailFileId() );
		importRecord.setFailFileName( importRecordResp.getFailFileName() );
		importRecord.setFailFileUrl( importRecordResp.getFailFileUrl() );
		importRecord.setSuccessCount( importRecordResp.getSuccessCount() );
		importRecord.setFailCount( importRecordResp.getFailCount() );
		importRecord.setObjType( importRecordResp.getObjType() );
		importRecord.setCreateUserName( importRecordResp.getCreateUserName() );
		importRecord.setTenantId( importRecordResp.getTenantId() );

		return importRecord;
	}
}
