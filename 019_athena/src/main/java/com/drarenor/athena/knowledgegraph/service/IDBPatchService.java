/*
 * Declares two GET endpoints under /DBPatch through DWRequestMapping. One patches global messages
 * for a given source string, and the other patches tenant global messages and takes no arguments.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;

@DWRestfulService
public interface IDBPatchService extends DWService {

    @DWRequestMapping(path = "/DBPatch/patchGlobalMessage", method = DWRequestMethod.GET)
    Object getPatchGlobalMessage(String source) throws Exception;

    @DWRequestMapping(path = "/DBPatch/patchTenantGlobalMessage", method = DWRequestMethod.GET)
    Object getPatchTenantGlobalMessage() throws Exception;
}
