/*
 * Declares deploy message handling: a query by DeployRequest, a bulk put of DeployMessagePO
 * records and a bulk delete by a list of strings, all returning Object.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.service.DWService;
import com.drarenor.athena.knowledgegraph.po.DeployMessagePO;
import com.drarenor.athena.knowledgegraph.vo.DeployRequest;

import java.util.List;

public interface IDeployService extends DWService {
    Object postQueryDeploy(DeployRequest query) throws Exception;
    Object put(List<DeployMessagePO> request) throws Exception;
    Object delete(List<String> request) throws Exception;
}
