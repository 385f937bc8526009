/*
 * Contract for mechanism component handlers: accept chooses a handler by component, handlerApply
 * and handlerUnApply act on the component DTO, and parseScene matches API info to a scene.
 */
package com.drarenor.athena.datamap.mechanism.component;

import com.drarenor.athena.mechanism.dto.MechanismApiInfoDTO;
import com.drarenor.athena.mechanism.dto.MechanismComponentDTO;

public interface ComponentHandler {

    /**
     *判断该handler的能否处理
     *
     * @param componentDTO 机制下组件的属性
     * @return 是否
     */
    boolean accept(MechanismComponentDTO componentDTO);

    /**
     * @param componentDTO（程序需要接受它）
     * @return componentDTO（程序需要返回它）
     */
    Object handlerApply(MechanismComponentDTO componentDTO) throws Exception;

    /**
     * Counterpart of handlerApply, taking the same component DTO.
     */
    Object handlerUnApply(MechanismComponentDTO componentDTO) throws Exception;

    /**
     * 把api信息发过来，然后从会用prompt-server的相关能力定义中判断，是否有相关的场景，符合场景的适合，则返回相关内容
     */
    Object parseScene(MechanismApiInfoDTO mechanismApiInfo);
}
