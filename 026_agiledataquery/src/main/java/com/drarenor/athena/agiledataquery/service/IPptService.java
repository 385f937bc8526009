/*
 * Declares operations on PptDocument records: save or update, fetch by id, list given a
 * PptDocument, delete, and set one as the default system ppt. Every method can throw
 * DWBusinessException, and delete and setDefaultSystemPpt also take the acting user name.
 */
package com.drarenor.athena.agiledataquery.service;

import com.drarenor.athena.agiledataquery.model.ppt.PptDocument;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.util.List;

public interface IPptService {

    Object saveOrUpdate(PptDocument pptDocument) throws DWBusinessException;

    PptDocument getById(String id) throws DWBusinessException;

    List<PptDocument> list(PptDocument pptDocument) throws DWBusinessException;

    Object delete(String id, String userName) throws DWBusinessException;

    PptDocument setDefaultSystemPpt(String id, String userName) throws DWBusinessException;

}
