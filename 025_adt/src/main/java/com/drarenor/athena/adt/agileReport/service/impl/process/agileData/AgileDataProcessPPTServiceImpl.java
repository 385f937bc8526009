/*
 * Registers the analyze-question flow under the PPT_PROCESS type; it differs from its parent only
 * in the constructor argument.
 */
package com.drarenor.athena.adt.agileReport.service.impl.process.agileData;

import com.drarenor.athena.adt.agileReport.constant.AgileDataEnum;
import com.drarenor.athena.adt.agileReport.interfaces.AgileDataType;

import org.springframework.stereotype.Service;

/**
 * PPT 问句实现类
 */
@Service
@AgileDataType(AgileDataEnum.PPT_PROCESS)
public class AgileDataProcessPPTServiceImpl extends AgileDataProcessAnalyzeServiceImpl {

    /**
     * Passes "ppt" to the parent constructor, and the parent decides what that value selects.
     */
    public AgileDataProcessPPTServiceImpl() {
        super("ppt");
    }
}
