/*
 * Reshapes a MatrixGraph whose vertices are maps and converts it into a Process. addStartEndNodes
 * appends start, end and userTask vertices and wires loose ends to them, and addGateway routes
 * each fan-out and fan-in through a new parallel-gateway vertex; both change the graph in place.
 * convertToBPMJson reads the vertex maps and the adjacency matrix, builds one Node per vertex, one
 * Link per edge and the process variables, and wraps them in a Process with fixed defaults.
 */
package com.drarenor.athena.knowledgegraph.svcomposition.bpm;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.knowledgegraph.svcomposition.graph.GraphHelperTemplate;
import com.drarenor.athena.knowledgegraph.svcomposition.graph.MatrixGraph;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class BPMConverter {

    /**
     * One static map is handed to every Process built here for its i18n and event fields.
     */
    private static final Map EMPTY_MAP = new HashMap();

    private static final String LINK_TYPE = "Straight";

    private static final String CATEGORY_ID = "ThemeMap";

    /**
     * 添加 开始 和 结束 节点
     */
    public static void addStartEndNodes(MatrixGraph<Map> graph){
        // The code treats the latest vertex as size()-1, so each map's index equals its position.
        // Example: for a graph 0→1, start is 2, end is 3 and userTask is 4; the loop below adds
        // 4→0 and 1→3, then 2→4.
        Map start = new HashMap(4);
        start.put("name","start");
        start.put("index", graph.size());
        start.put("type", NodeType.START);
        graph.insertVertex(start);

        Map end = new HashMap(4);
        end.put("name","end");
        end.put("index", graph.size());
        end.put("type", NodeType.END);
        graph.insertVertex(end);

        Map user = new HashMap(4);
        user.put("name","userTask");
        user.put("index", graph.size());
        user.put("type", NodeType.USER);
        graph.insertVertex(user);

        // size()-3 is the original vertex count, so only old vertices are scanned. A vertex with
        // no edges gets an edge from userTask and one to end.
        for(int i=0;i<graph.size()-3;i++){
            if(graph.inDegree(i) == 0){
                graph.insertEdge(graph.size()-1,i);
            }
            if(graph.outDegree(i) == 0){
                graph.insertEdge(i,graph.size()-2);
            }
        }
        graph.insertEdge(graph.size()-3,graph.size()-1);
    }

    /**
     * 根据出度入度 计算 并行网关
     */
    public static void addGateway(MatrixGraph<Map> graph){
        // The size is captured first, so gateway vertices added here are not scanned themselves.
        int graphPreSize = graph.size();
        for(int i=0;i<graphPreSize;i++){
            if(graph.outDegree(i)>1){
                // The targets are listed before any edge is moved, because removing edges changes
                // outNodeIndexes. Example: in a 5-vertex graph where 0 points to 1 and 2, gateway
                // 5 gets 0→5, 5→1 and 5→2.
                List<Integer> outNodeIndexes = graph.outNodeIndexes(i);
                Map gateway = new HashMap(4);
                gateway.put("name","outGateway");
                gateway.put("index", graph.size());
                gateway.put("type", NodeType.PARAGATEWAY);
                graph.insertVertex(gateway);
                graph.insertEdge(i,graph.size()-1);
                for(int j=0;j<outNodeIndexes.size();j++){
                    graph.removeEdge(i,outNodeIndexes.get(j));
                    graph.insertEdge(graph.size()-1,outNodeIndexes.get(j));
                }
            }
            // A vertex with both many inputs and many outputs gets two gateways, one on each side.
            if(graph.inDegree(i)>1){
                List<Integer> inNodeIndexes = graph.inNodeIndexes(i);
                Map gateway = new HashMap(4);
                gateway.put("name","inGateway");
                gateway.put("index", graph.size());
                gateway.put("type", NodeType.PARAGATEWAY);
                graph.insertVertex(gateway);
                graph.insertEdge(graph.size()-1,i);
                for(int j=0;j<inNodeIndexes.size();j++){
                    graph.removeEdge(inNodeIndexes.get(j),i);
                    graph.insertEdge(inNodeIndexes.get(j),graph.size()-1);
                }
            }
        }
    }

    public static Process convertToBPMJson(MatrixGraph<Map> graph, String tenantId) throws DWBusinessException {
        Process process = new Process();

        List<Map> nodeMapList = graph.getVertexList();
        int[][] matrix = graph.getMatrix();
        List<Node> nodeList = new LinkedList<>();
        List<Chain> chainList = new LinkedList<>();
        List<Link> linkList = new LinkedList<>();

        List<ProcessVariable> processVariableList = new LinkedList<>();

        int startIndex = GraphHelperTemplate.getFirstNodeIndex(graph);
        // Takes the successors of the first node's first successor; the first node needs at least
        // one successor, or get(0) throws.
        List<Integer> outIndexes = graph.outNodeIndexes(graph.outNodeIndexes(startIndex).get(0));

        List<Integer> requireInputIndexes = new LinkedList<>();
        for(int i=0;i<outIndexes.size();i++){
            Map node = nodeMapList.get(outIndexes.get(i));
            // Reference comparison works because enum constants are singletons; a gateway is
            // replaced by its own targets.
            if(node.get("type") == NodeType.PARAGATEWAY){
                List<Integer> gatewayOutIndexes = graph.outNodeIndexes((Integer) node.get("index"));
                gatewayOutIndexes.forEach(item -> requireInputIndexes.add(item));
            }else{
                requireInputIndexes.add(outIndexes.get(i));
            }
        }

        for(int i=0;i<nodeMapList.size();i++){
            ProcessVariable createdPV = ProcessVariableFactory.createProcessVariableOfCreated(nodeMapList.get(i));
            if(null != createdPV){
                processVariableList.add(createdPV);
            }
            // Only the nodes collected above add their required variables to the process-level
            // list, yet every node still gets its own required variables.
            if(requireInputIndexes.contains(nodeMapList.get(i).get("index"))){
                List<ProcessVariable> requiredOutPVs = ProcessVariableFactory.createProcessVariableOfRequired(nodeMapList.get(i));
                if(null != requiredOutPVs) processVariableList.addAll(requiredOutPVs);
            }

            List<ProcessVariable> requiredPVs = ProcessVariableFactory.createProcessVariableOfRequired(nodeMapList.get(i));

            Node node = NodeFactory.createNode(nodeMapList.get(i), tenantId, requiredPVs, createdPV);
            nodeList.add(node);
        }

        for(int i=0;i<graph.size();i++){
            for(int j=0;j<graph.size();j++){
                // Each positive cell is one edge; row-major scanning orders links by source index,
                // then by target index.
                if(matrix[i][j] > 0){
                    Chain chain = new Chain(i,j);
                    chainList.add(chain);
                }
            }
        }

        // Edges are resolved by matrix position, so each Node's index must equal its vertex
        // position; toMap throws IllegalStateException on duplicate indexes.
        Map<Integer,Node> nodeMap = nodeList.stream().collect(Collectors.toMap(Node::getIndex, item -> item));
        chainList.forEach(item -> {
            Node preNode = nodeMap.get(item.getPreIndex());
            Node nextNode = nodeMap.get(item.getNextIndex());
            // linkList.size() before the add numbers the links 0, 1, 2 in chain order.
            Link link = LinkFactory.createLink(preNode, nextNode, linkList.size());
            linkList.add(link);
        });


        // tenantId is passed to the nodes and to the process.
        process.setId("")
                .setName("")
                .setTenantId(tenantId)
                .setNodes(nodeList)
                .setLinks(linkList)
                .setProcessVariable(processVariableList)
                .setNameI18n(EMPTY_MAP)
                .setLinkType(LINK_TYPE)
                .setLimit(0)
                .setCompletedEvent(EMPTY_MAP)
                .setTerminatedEvent(EMPTY_MAP)
                .setAbortedEvent(EMPTY_MAP)
                .setAbortedNotice(true)
                .setTerminatedNotice(true)
                .setCompletedNotice(true)
                .setReassignNotice(true)
                .setRollbackNotice(true)
                .setCategoryId(CATEGORY_ID)
                .setCurrentAuthorId("");

        return process;
    }

    /**
     * Returns a stateful filter that passes an element only the first time its key appears; for
     * keys a, b, a it yields true, true, false. Each call makes a new concurrent set, while
     * reusing one predicate carries its seen keys into the next stream.
     */
    public static <T> Predicate<T> distinctByKey(Function<? super T, ?> keyExtractor)
    {
        Set<Object> seen = ConcurrentHashMap.newKeySet();
        return t -> seen.add(keyExtractor.apply(t));
    }

}
