package com.drarenor.athena.datamap.mechanism.controlSourcehandlers;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.datamap.mechanism.support.MechanismParseContext;
import com.drarenor.athena.mechanism.widgets.SourceWidget;

/**
 * 数据阱源处理器
 * 
 *
 */
public interface ControlSourceHandler {
    /**
     * 是否支持处理该类型
     * @param source
     * @return
     */
    boolean accept(SourceWidget source);

    /**
     * 数据阱源数据处理
     * @param source
     * @param context
     */
    void parse(SourceWidget source, MechanismParseContext context) throws DWBusinessException;

}
