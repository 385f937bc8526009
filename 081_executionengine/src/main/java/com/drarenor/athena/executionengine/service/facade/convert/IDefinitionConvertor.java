/*
 * Declares converting a step's definition with the PocContext; it returns nothing, so results go
 * through the step or context.
 */
package com.drarenor.athena.executionengine.service.facade.convert;

import com.drarenor.athena.executionengine.core.container.PocContext;
import com.drarenor.athena.executionengine.model.step.IStep;

public interface IDefinitionConvertor {

    /**
     * 转换元定义内容
     *
     * @param step
     * @param pocContext
     */
    void convert(IStep step, PocContext pocContext);

}
