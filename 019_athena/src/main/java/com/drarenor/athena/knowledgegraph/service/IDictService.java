/*
 * Declares dictionary lookups by type, by type plus item code, and for a list of types at once.
 * Each returns Object and declares DWBusinessException.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.DWService;

import java.util.List;

public interface IDictService extends DWService {
    Object getDictByKey(String dictType) throws DWBusinessException;

    Object getDictByKeyAndCode(String dictType, String dictItemCode) throws DWBusinessException;
    Object postFindDictByKeyList(List<String> dictTypeList) throws DWBusinessException;
}
