/*
 * Declares save, fetch, list and delete operations for FileDocument records, each declaring
 * DWBusinessException.
 */
package com.drarenor.athena.agiledataquery.service;

import com.drarenor.athena.agiledataquery.model.file.FileDocument;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.util.List;

/**
 * 文件服务
 */
public interface IFileService {
    public Object saveOrUpdate(FileDocument fileConfig) throws DWBusinessException;

    /**
     * Requires a tenantId alongside the id.
     */
    public FileDocument getById(String id,String tenantId) throws DWBusinessException;

    /**
     * Takes a FileDocument as the query argument.
     */
    public List<FileDocument> list(FileDocument queryPo) throws DWBusinessException;

    public Object delete(FileDocument fileConfig) throws DWBusinessException;
}
