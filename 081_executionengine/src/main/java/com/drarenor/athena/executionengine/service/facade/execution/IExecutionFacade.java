package com.drarenor.athena.executionengine.service.facade.execution;

import com.drarenor.athena.executionengine.model.input.InputParamModule;
import com.drarenor.athena.executionengine.service.facade.mapping.data.DataMappingManager;
import com.drarenor.athena.executionengine.vo.MetricResultVo;

/**
 * Entry points for running, querying, generating metadata and verifying from one input module.
 */
public interface IExecutionFacade {
    /**
     * 执行
     * @param inputParamModule
     * @return
     */
    Object execute(InputParamModule inputParamModule);

    /**
     * 查询
     * @param inputParamModule
     * @return
     */
    MetricResultVo query(InputParamModule inputParamModule);

    /**
     * 生成元数据
     * @param dataMappingManager
     * @param metaType
     * @param metaName
     * @return
     */
    Object generateMetaHandler(DataMappingManager dataMappingManager, String metaType, String metaName);

    /**
     * 验证
     *
     * @param inputParamModule
     * @return
     */
    Object verify(InputParamModule inputParamModule);
}
