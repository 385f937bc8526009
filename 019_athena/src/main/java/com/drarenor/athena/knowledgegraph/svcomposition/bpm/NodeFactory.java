/*
 * Turns a graph vertex map into a BPM Node whose id and fakeId are both the vertex index as text.
 * The display name comes from actionName if that key is present, otherwise name, otherwise
 * actionId. Only SERVICE vertices go on to get ESP product and service names, URL and HTTP method,
 * plus request and response scripts built from the process variables.
 */
package com.drarenor.athena.knowledgegraph.svcomposition.bpm;

import com.drarenor.athena.knowledgegraph.svcomposition.bpm.jstemplate.EspTemplate;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

/**
 * Builds the BPM node of a graph vertex; a service node calls its action through ESP with the request and response
 * scripts of EspTemplate.
 */
public class NodeFactory {

    public static Node createNode(Map vertex, String tenantId, List<ProcessVariable> requiredPVs, ProcessVariable createdPV) {
        // The vertex must hold an Integer under "index"; a missing value fails on unboxing.
        int index = (Integer) vertex.get("index");
        String id = String.valueOf(index);
        // containsKey, not a null check, picks actionName. So a vertex with keys actionName and
        // name always uses actionName.
        Object name = vertex.containsKey("actionName") ? vertex.get("actionName") : vertex.getOrDefault("name", vertex.get("actionId"));
        Node node = new Node().setIndex(index)
                .setId(id)
                .setFakeId(id)
                .setName(String.valueOf(name))
                .setText(String.valueOf(name))
                .setType(((NodeType) vertex.get("type")).name())
                .setVisible(true);
        // NodeType is an enum, so comparing by reference is exact; every non-service node stops
        // here with only the common fields set.
        if (vertex.get("type") != NodeType.SERVICE) {
            return node;
        }
        node.setEspProductName((String) vertex.get("productName"))
                .setEspServiceName((String) vertex.get("serviceName"))
                .setExternalServiceUrl((String) vertex.get("url"))
                .setExternalRequestHttpMethod((String) vertex.get("method"));
        // Only the first required variable is used. String.replace swaps every ${param} in the
        // template for that variable's name.
        if (CollectionUtils.isNotEmpty(requiredPVs)) {
            node.setBeforeRequestScript(EspTemplate.REQUEST_TEMPLATE.replace("${param}", requiredPVs.get(0).getName()));
        }
        // A created variable both names the node's process variable and fills ${response} in the
        // after-request script.
        if (createdPV != null) {
            node.setProcessVariable(createdPV.getName())
                    .setAfterRequestScript(EspTemplate.RESPONSE_TEMPLATE.replace("${response}", createdPV.getName()));
        }
        return node;
    }
}
