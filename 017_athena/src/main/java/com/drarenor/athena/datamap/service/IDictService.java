/*
 * Declares lookup endpoints under /dict: a GET for one key, a GET for a key plus a code, and a
 * POST for a list of keys. Each one returns a plain Object and declares DWBusinessException.
 */
package com.drarenor.athena.datamap.service;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;

import java.util.List;

@DWRestfulService
public interface IDictService extends DWService {
    @DWRequestMapping(path = "/dict/dictByKey", method = DWRequestMethod.GET)
    Object getDictByKey(String key) throws DWBusinessException;

    @DWRequestMapping(path = "/dict/dictByKeyAndCode", method = DWRequestMethod.GET)
    Object getDictByKeyAndCode(String key,String code) throws DWBusinessException;

    /**
     * A lookup over many keys goes through POST and takes a List<String> instead of one key
     * string.
     */
    @DWRequestMapping(path = "/dict/findDictByKeyList", method = DWRequestMethod.POST)
    Object postFindDictByKeyList(List<String> keys) throws DWBusinessException;

}
