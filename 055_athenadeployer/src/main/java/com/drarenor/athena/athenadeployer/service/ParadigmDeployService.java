package com.drarenor.athena.athenadeployer.service;

import com.drarenor.athena.athenadeployer.domain.deploy.CommonParadigmDeployParam;

/**
 * 范例部署-入口
 */
public interface ParadigmDeployService {
    /**
     * 新增范例部署计划
     *
     * @param param
     * @return
     */
    String addCommonParadigmDeployPlan(CommonParadigmDeployParam param);
}
