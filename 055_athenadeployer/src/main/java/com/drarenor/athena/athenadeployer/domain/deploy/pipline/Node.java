/*
 * Tree node of a deploy pipeline: a service with its environments, child nodes, links and per-key
 * multilingual text, plus two lookups over its environments.
 */
package com.drarenor.athena.athenadeployer.domain.deploy.pipline;

import cn.hutool.core.collection.CollUtil;

import com.drarenor.athena.athenadeployer.domain.base.BusinessException;
import com.drarenor.athena.athenadeployer.domain.pageView.Multilingual;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class Node {
    private String serviceId;
    private String serviceName;
    private List<Env> envs;
    private List<Node> children;
    private List<FriendlyLink> friendlyLinkList;
    private Map<String, Multilingual> lang;

    /**
     * Returns the env name of the first entry; an empty or null envs list raises a
     * BusinessException naming the serviceId.
     */
    public String getAnyEnv() {
        if (CollUtil.isEmpty(envs)){
            throw new BusinessException(serviceId+"环境的envs为空，请检查配置");
        }
        Env env = envs.get(0);
        return env.getEnv();
    }

    public Env getEnvByOperate(String operate) {
        if (CollUtil.isEmpty(envs)){
            throw new BusinessException(serviceId+"环境的envs为空，请检查配置");
        }
        // Compares by calling operate.equals, so a null operate throws; the first match wins, and
        // null comes back when none matches.
        return envs.stream().filter(item -> operate.equals(item.getOperate())).findFirst().orElse(null);
    }
}
