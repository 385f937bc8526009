/*
 * Queries a tenant publishing pipeline in which each group holds one root node with child nodes.
 * getAllNode walks every tree depth-first, parent before children, and the env and node lookups
 * work on that flat list. findAllParentServiceIds instead walks each tree with backtracking to
 * record the route to one node. A null pipeline or null group list gives empty results.
 */
package com.drarenor.athena.athenadeployer.utils;

import com.drarenor.athena.athenadeployer.domain.deploy.pipline.Env;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.Group;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.Node;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.TenantPipeLine;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * 租户发版流水线（分组 -> 节点树）的查询
 */
public class TenantPipelineHelper {

    public static List<Node> getAllNode(TenantPipeLine tenantPipeLine) {
        List<Node> nodes = new ArrayList<>();
        if (tenantPipeLine == null || tenantPipeLine.getGroups() == null) {
            return nodes;
        }
        for (Group group : tenantPipeLine.getGroups()) {
            collect(group.getNode(), nodes);
        }
        return nodes;
    }

    public static List<String> getAllEnvs(TenantPipeLine tenantPipeLine) {
        // Env names keep first-seen order with duplicates and nulls removed, so a parent's envs
        // come before its children's.
        return getAllNode(tenantPipeLine).stream()
                .filter(node -> node.getEnvs() != null)
                .flatMap(node -> node.getEnvs().stream())
                .map(Env::getEnv)
                .filter(Objects::nonNull)
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * Returns the first match in depth-first order, or null; a null serviceId matches a node whose
     * serviceId is null.
     */
    public static Node findNodeByServiceId(TenantPipeLine tenantPipeLine, String serviceId) {
        return getAllNode(tenantPipeLine).stream()
                .filter(node -> Objects.equals(serviceId, node.getServiceId()))
                .findFirst().orElse(null);
    }

    /**
     * 从根节点到目标节点的上级节点 serviceId，依次由根到直接上级
     */
    public static List<String> findAllParentServiceIds(TenantPipeLine tenantPipeLine, String serviceId) {
        if (tenantPipeLine == null || tenantPipeLine.getGroups() == null) {
            return new ArrayList<>();
        }
        for (Group group : tenantPipeLine.getGroups()) {
            List<String> path = new ArrayList<>();
            // Groups are searched in order, and the first tree that contains the node wins. An
            // unknown serviceId and a root node both return an empty list.
            if (findPath(group.getNode(), serviceId, path)) {
                return path;
            }
        }
        return new ArrayList<>();
    }

    private static boolean findPath(Node node, String serviceId, List<String> path) {
        if (node == null) {
            return false;
        }
        if (Objects.equals(serviceId, node.getServiceId())) {
            return true;
        }
        // The current id is pushed before the children are visited and popped below if no child
        // leads to the target.
        path.add(node.getServiceId());
        if (node.getChildren() != null) {
            for (Node child : node.getChildren()) {
                if (findPath(child, serviceId, path)) {
                    return true;
                }
            }
        }
        // Backtracks so a failed branch leaves no ids in the path.
        path.remove(path.size() - 1);
        return false;
    }

    private static void collect(Node node, List<Node> nodes) {
        if (node == null) {
            return;
        }
        nodes.add(node);
        if (node.getChildren() != null) {
            node.getChildren().forEach(child -> collect(child, nodes));
        }
    }
}
