/*
 * Checks TenantPipelineHelper on a single group whose root "test" has one child "prod". The
 * parents of "prod" are just ["test"], the node lookup returns the prod instance, and envs come
 * out as testEnv then prodEnv because the walk visits a parent before its children.
 */
package com.drarenor.athena.athenadeployer.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarenor.athena.athenadeployer.domain.deploy.pipline.Env;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.Group;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.Node;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.TenantPipeLine;

import java.util.List;

import org.junit.jupiter.api.Test;

class TenantPipelineHelperTest {

    @Test
    void findsParentsNodesAndEnvsOfThePipeline() {
        Node prod = new Node().setServiceId("prod").setEnvs(List.of(new Env().setEnv("prodEnv").setOperate("switch")));
        Node test = new Node().setServiceId("test").setEnvs(List.of(new Env().setEnv("testEnv").setOperate("publish")))
                .setChildren(List.of(prod));
        TenantPipeLine pipeLine = new TenantPipeLine().setGroups(List.of(new Group().setNode(test)));

        assertEquals(List.of("test"), TenantPipelineHelper.findAllParentServiceIds(pipeLine, "prod"));
        assertEquals(prod, TenantPipelineHelper.findNodeByServiceId(pipeLine, "prod"));
        assertEquals(List.of("testEnv", "prodEnv"), TenantPipelineHelper.getAllEnvs(pipeLine));
    }
}
