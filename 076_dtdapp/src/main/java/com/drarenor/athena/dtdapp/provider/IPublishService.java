/*
 * Declares a restful contract with six POST endpoints under /publish, each taking one argument and
 * returning an untyped Object, so callers must know each implementation's result shape.
 */
package com.drarenor.athena.dtdapp.provider;

import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWFile;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.dtdapp.pojo.vo.publish.CompareEnv;
import com.drarenor.athena.dtdapp.pojo.vo.publish.PublishRequest;

@DWRestfulService
public interface IPublishService extends DWService {
    /**
     * The product and service variants of both publishing and script generation share the
     * PublishRequest type, so the implementation decides which of its fields each endpoint reads.
     */
    @DWRequestMapping(path = "/publish/espActionByProduct", method = DWRequestMethod.POST)
    @AllowAnonymous
    Object publishEspActionByProduct(PublishRequest request);

    @DWRequestMapping(path = "/publish/espActionByService", method = DWRequestMethod.POST)
    @AllowAnonymous
    Object publishEspActionByService(PublishRequest request);

    @DWRequestMapping(path = "/publish/generateActionScriptByProduct", method = DWRequestMethod.POST)
    @AllowAnonymous
    Object generateActionScriptByProduct(PublishRequest request);

    @DWRequestMapping(path = "/publish/generateActionScriptByService", method = DWRequestMethod.POST)
    @AllowAnonymous
    Object generateActionScriptByService(PublishRequest request);

    /**
     * This is the only endpoint here without AllowAnonymous, and the only one taking an uploaded
     * DWFile instead of a request object.
     */
    @DWRequestMapping(path = "/publish/executeNeo4jScript", method = DWRequestMethod.POST)
    Object executeNeo4jScript(DWFile file);

    @DWRequestMapping(path = "/publish/compareEnv", method = DWRequestMethod.POST)
    @AllowAnonymous
    Object compareEnv(CompareEnv env);
}
