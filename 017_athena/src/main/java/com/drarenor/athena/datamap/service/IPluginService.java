/*
 * Declares two POST endpoints under /plugin. Both are marked @AllowAnonymous, both take a
 * PluginBindingPo, and both declare DWException.
 */
package com.drarenor.athena.datamap.service;

import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.domain.plugin.PluginBindingPo;
import com.drarenor.athena.dto.BindingResult;
import com.drarenor.athena.dto.TaskPathVo;

import java.util.List;

@DWRestfulService
public interface IPluginService extends DWService {

    /**
     * Merge answers with a single BindingResult.
     */
    @AllowAnonymous
    @DWRequestMapping(path = "/plugin/merge", method = DWRequestMethod.POST)
    BindingResult postMergePlugin(PluginBindingPo bindingPo) throws DWException;

    /**
     * Remove answers with a list of TaskPathVo entries rather than a BindingResult, so the two
     * calls return differently shaped results.
     */
    @AllowAnonymous
    @DWRequestMapping(path = "/plugin/remove", method = DWRequestMethod.POST)
    List<TaskPathVo> postRemovePlugin(PluginBindingPo bindingPo) throws DWException;
}
