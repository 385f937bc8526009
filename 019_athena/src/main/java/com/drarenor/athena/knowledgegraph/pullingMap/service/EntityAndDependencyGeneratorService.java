/*
 * Turns the request and response metadata stored on action nodes into a Neo4j graph of DataEntity
 * and DataField nodes, then links matching fields across actions. BuildAll reads every EspAction
 * node, parses its JSON parameter list and response object, and walks each tree. Object-typed
 * items become DataEntity nodes and the rest become DataField nodes, hung under the action by
 * Requires (input) or Creates (output) and under their parent entity by Contains. CreateFieldMap
 * then adds MapsTo edges between input and output fields whose fullPath values are equal. BuildOne
 * builds the trees for a single action but does not run the mapping step, and since every node id
 * is a fresh random UUID written with create, each run adds new nodes.
 */
package com.drarenor.athena.knowledgegraph.pullingMap.service;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.dto.ApiDataFieldMetadataDTO;
import com.drarenor.athena.kg.action.Action;
import com.drarenor.athena.kmservice.aspect.MyExceptionHandler;
import com.drarenor.athena.knowledgegraph.data.Neo4jManager;
import com.drarenor.athena.knowledgegraph.service.inner.DataPickService;
import com.drarenor.athena.knowledgegraph.service.inner.KgHelpService;
import com.drarenor.athena.repository.neo4j.ActionRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@MyExceptionHandler
public class EntityAndDependencyGeneratorService {

    /**
     * Runs every parameterized Cypher statement that writes entity and field nodes.
     */
    @Autowired
    KgHelpService kgHelpService;

    /**
     * Used only by BuildOne, to load the actions with one actionId.
     */
    @Autowired
    private ActionRepository actionRepository;

    @Autowired
    private DataPickService dataPickService;

    /**
     * The order matters: CreateFieldMap matches on the DataField nodes and fullPath values written
     * by the first step, so running it first would link nothing new.
     */
    public void BuildAll() throws Exception {
        /** 生成 Entity 和 字段卡片*/
        CreateEntitiesAndFields();
        /** 生成 字段间映射关系*/
        CreateFieldMap();
    }

    /**
     * Builds only when exactly one action is left after excludeWithSameCode. Zero or several
     * matches print a message to stderr and write nothing. singleCase is false here, so nodes
     * attach only to an Action with the given nameSpace and no tenantId.
     */
    public void BuildOne(String actionId, String nameSpace) {
        List<Action> actionList = dataPickService.excludeWithSameCode(actionRepository.findByActionId(actionId));
        if(actionList.size()==0){
            System.err.println("Failed to build metadata for [" + actionId + "]" + ", no action matched found");
            return;
        }
        if(actionList.size()>1){
            System.err.println("Failed to build metadata for [" + actionId + "]" + ", more than action matched found");
            return;
        }
        for (Action record : actionList) {
            // Every backslash is stripped before parsing, so stored escaped JSON such as
            // [{\"data_name\":\"a\"}] parses as [{"data_name":"a"}].
            String parametersString = record.getRequest_parameters().toString().replaceAll("\\\\","");
            List<ApiDataFieldMetadataDTO> parameters = JSON.parseArray(parametersString, ApiDataFieldMetadataDTO.class);
            // A null parse result is skipped, so an action without parameters still gets its
            // response tree built.
            if (parameters != null)
                for (ApiDataFieldMetadataDTO parameter : parameters) CreateParameter(parameter, actionId, nameSpace, false, null);
            String responseString = record.getResponse_object().toString().replaceAll("\\\\","");
            ApiDataFieldMetadataDTO response = JSON.parseObject(responseString, ApiDataFieldMetadataDTO.class);
            // The response may be null here; CreateResponseEntity returns without writing in that
            // case.
            CreateResponseEntity(response, actionId, nameSpace, false, null);
        }
    }

    /**
     * 生成 Entity 和 字段卡片
     */
    private void CreateEntitiesAndFields() {
        // Reads all EspAction nodes and aliases their properties to the map keys that the loop
        // below reads.
        String queryStatement = "MATCH (action:EspAction) " +
                "return action.actionId as actionId, " +
                "action.tenantId as tenantId, " +
                "action.request_parameters as parameters, " +
                "action.response_object as response";
        List<Map<String, Object>> actionQueryResult = Neo4jManager.getNeo4jManager().ExecuteQuery(queryStatement);
        // Records are processed in parallel, and each one writes only its own nodes. The try/catch
        // inside the lambda keeps one malformed action, for example a missing parameters value
        // causing a NullPointerException, from aborting the others; the failure is only printed
        // with its actionId.
        actionQueryResult.parallelStream().forEach(record -> {
            String actionId = record.get("actionId").toString();
            // The flag is true whenever a tenantId is stored, and tenantId is taken only in that
            // case.
            Boolean singleCase = record.get("tenantId") != null;
            String tenantId = singleCase ? record.get("tenantId").toString() : null;
            try {
                System.out.println(Thread.currentThread().getName() + "--->>api createEntitiesAndFields: " + actionId);
                String parametersString = record.get("parameters").toString().replaceAll("\\\\","");
                List<ApiDataFieldMetadataDTO> parameters = JSON.parseArray(parametersString, ApiDataFieldMetadataDTO.class);
                if (parameters != null)
                    for (ApiDataFieldMetadataDTO parameter : parameters) CreateParameter(parameter, actionId, "espCommon", singleCase, tenantId);
                String responseString = record.get("response").toString().replaceAll("\\\\","");
                ApiDataFieldMetadataDTO response = JSON.parseObject(responseString, ApiDataFieldMetadataDTO.class);
                CreateResponseEntity(response, actionId, "espCommon", singleCase, tenantId);
            } catch (Exception e) {
                /** 数据代理原始数据格式不规范 或 数据仓库中数据代理定义不规范 */
                System.err.println(Thread.currentThread().getName() + "--->>api解析失败！！清检查API元数据: " + actionId);
            }
        });
    }

    /**
     * 将接入参数对应到对象，该对象属于action
     */
    private void CreateParameter(ApiDataFieldMetadataDTO metadata, String actionId, String nameSpace, Boolean singleCase, String tenantId) {
        // 检测是否为叶子节点
        if (!metadata.getData_type().equals("object")) {
            // Leaf branch: a non-object item becomes one DataField linked by Requires directly to
            // the action, and its fullPath is just its own name, for example "qty".
            String fieldUid = UUID.randomUUID().toString().toLowerCase().replaceAll("-", "");
            Map<String, Object> params = new HashMap<>();
            params.put("actionId", actionId);
            params.put("nameSpace", nameSpace);
            params.put("name", metadata.getData_name());
            // A missing description object gives an empty string; otherwise the zh_CN text is
            // stored.
            params.put("description", metadata.getDescription() == null ? "" : metadata.getDescription().getZh_CN());
            params.put("id", fieldUid);
            params.put("fullPath", metadata.getData_name());
            StringBuffer statementBuilder = new StringBuffer();
            // With singleCase the statement matches only that tenant's action. Otherwise it
            // matches only actions without a tenantId, so a tenant action and a shared action with
            // the same id and namespace stay apart.
            if(singleCase) {
                params.put("tenantId", tenantId);
                statementBuilder.append(String.format("match (action:%s) where action.%s=$actionId and action.%s=$nameSpace and action.%s=$tenantId", "Action", "actionId", "nameSpace", "tenantId"));
            } else {
                statementBuilder.append(String.format("match (action:%s) where action.%s=$actionId and action.%s=$nameSpace and action.%s is null", "Action", "actionId", "nameSpace", "tenantId"));
            }
            statementBuilder.append(" ");
            // If no Action matches, MATCH yields no rows and the CREATE clauses run zero times, so
            // nothing is written.
            statementBuilder.append(String.format("create (field:%s { %s:$name, %s:$description, %s:$id, %s:$fullPath, %s:$nameSpace,version:'1.0'})",
                    "DataField",
                    "name",
                    "description",
                    "id",
                    "fullPath",
                    "nameSpace"));
            statementBuilder.append(" ");
            statementBuilder.append(String.format("create (action)-[:%s]->(field)", "Requires"));
            kgHelpService.executeCyhper(statementBuilder.toString(), params);
        } else {
            // Object branch: the item becomes a DataEntity under the action, and its children are
            // then built beneath it with the entity's name as the path prefix.
            String entityUid = UUID.randomUUID().toString().toLowerCase().replaceAll("-", "");
            Map<String, Object> params = new HashMap<>();
            params.put("actionId", actionId);
            params.put("nameSpace", nameSpace);
            params.put("name", metadata.getData_name());
            params.put("description", (metadata.getDescription() == null ? "" : metadata.getDescription().getZh_CN()));
            params.put("id", entityUid);
            params.put("fullPath", metadata.getData_name());
            StringBuffer statementBuilder = new StringBuffer();
            if(singleCase) {
                params.put("tenantId", tenantId);
                statementBuilder.append(String.format("match (action:%s) where action.%s=$actionId and action.%s=$nameSpace and action.%s=$tenantId", "Action", "actionId", "nameSpace", "tenantId"));
            } else {
                statementBuilder.append(String.format("match (action:%s) where action.%s=$actionId and action.%s=$nameSpace and action.%s is null", "Action", "actionId", "nameSpace", "tenantId"));
            }
            statementBuilder.append(" ");
            statementBuilder.append(String.format("create (entity:%s { %s:$name, %s:$description, %s:$id, %s:$fullPath, %s:$nameSpace,version:'1.0'})",
                    "DataEntity",
                    "name",
                    "description",
                    "id",
                    "fullPath",
                    "nameSpace"));
            statementBuilder.append(" ");
            statementBuilder.append(String.format("create (action)-[:%s]->(entity)", "Requires"));
            kgHelpService.executeCyhper(statementBuilder.toString(), params);

            // An object with no child fields is left as a lone entity node.
            if (metadata.getField() == null || metadata.getField().size() == 0) {
                return;
            }

            // Children are split by type. For entity "order", a leaf "qty" gets fullPath
            // "order.qty", and a nested object "lines" recurses as "order.lines".
            for (ApiDataFieldMetadataDTO fieldDTO : metadata.getField()) {
                if (fieldDTO.getData_type().equals("object")) {
                    CreateDetailEntity(fieldDTO, entityUid, metadata.getData_name(), true, actionId, nameSpace);
                } else {
                    CreateParameterField(fieldDTO, entityUid, metadata.getData_name(), true, actionId, nameSpace);
                }
            }
        }
    }

    /**
     * 将接出参数对应到实体 该实体属于action
     */
    private void CreateResponseEntity(ApiDataFieldMetadataDTO metadata, String actionId, String nameSpace, Boolean singleCase, String tenantId) {
        // A null response, for example when the parse gives null, creates nothing.
        if (metadata == null) {
            return;
        }

        // 检测是否为叶子节点
        if (!metadata.getData_type().equals("object")) {
            String fieldUid = UUID.randomUUID().toString().toLowerCase().replaceAll("-", "");
            Map<String, Object> params = new HashMap<>();
            params.put("actionId", actionId);
            params.put("nameSpace", nameSpace);
            params.put("name", metadata.getData_name());
            params.put("description", (metadata.getDescription() == null ? "" : metadata.getDescription().getZh_CN()));
            params.put("id", fieldUid);
            params.put("fullPath", metadata.getData_name());
            StringBuffer statementBuilder = new StringBuffer();
            if(singleCase) {
                params.put("tenantId", tenantId);
                statementBuilder.append(String.format("match (action:%s) where action.%s=$actionId and action.%s=$nameSpace and action.%s=$tenantId", "Action", "actionId", "nameSpace", "tenantId"));
            } else {
                statementBuilder.append(String.format("match (action:%s) where action.%s=$actionId and action.%s=$nameSpace and action.%s is null", "Action", "actionId", "nameSpace", "tenantId"));
            }
            statementBuilder.append(" ");
            // Unlike the request side, this action-level node carries no version property.
            statementBuilder.append(String.format("create (field:%s { %s:$name, %s:$description, %s:$id, %s:$fullPath, %s:$nameSpace})",
                    "DataField",
                    "name",
                    "description",
                    "id",
                    "fullPath",
                    "nameSpace"));
            statementBuilder.append(" ");
            // Creates marks the output side; CreateFieldMap uses Requires versus Creates to tell
            // inputs from outputs.
            statementBuilder.append(String.format("create (action)-[:%s]->(field)", "Creates"));
            kgHelpService.executeCyhper(statementBuilder.toString(), params);
        }
        else
        {
            String entityUid = UUID.randomUUID().toString().toLowerCase().replaceAll("-", "");
            Map<String, Object> params = new HashMap<>();
            params.put("actionId", actionId);
            params.put("nameSpace", nameSpace);
            params.put("name", metadata.getData_name());
            params.put("description", (metadata.getDescription() == null ? "" : metadata.getDescription().getZh_CN()));
            params.put("id", entityUid);
            params.put("fullPath", metadata.getData_name());
            StringBuffer statementBuilder = new StringBuffer();
            if(singleCase) {
                params.put("tenantId", tenantId);
                statementBuilder.append(String.format("match (action:%s) where action.%s=$actionId and action.%s=$nameSpace and action.%s=$tenantId", "Action", "actionId", "nameSpace", "tenantId"));
            } else {
                statementBuilder.append(String.format("match (action:%s) where action.%s=$actionId and action.%s=$nameSpace and action.%s is null", "Action", "actionId", "nameSpace", "tenantId"));
            }
            statementBuilder.append(" ");
            statementBuilder.append(String.format("create (entity:%s { %s:$name, %s:$description, %s:$id, %s:$fullPath, %s:$nameSpace})",
                    "DataEntity",
                    "name",
                    "description",
                    "id",
                    "fullPath",
                    "nameSpace"));
            statementBuilder.append(" ");
            statementBuilder.append(String.format("create (action)-[:%s]->(entity)", "Creates"));
            kgHelpService.executeCyhper(statementBuilder.toString(), params);

            if (metadata.getField() == null || metadata.getField().size() == 0) {
                return;
            }

            for (ApiDataFieldMetadataDTO fieldDTO : metadata.getField()) {
                if (fieldDTO.getData_type().equals("object")) {
                    // Nested response items are built by the same helpers as request items, so
                    // they also hang from their parent entity by Contains.
                    CreateDetailEntity(fieldDTO, entityUid, metadata.getData_name(), false, actionId, nameSpace);
                } else {
                    CreateParameterField(fieldDTO, entityUid, metadata.getData_name(), false, actionId, nameSpace);
                }
            }
        }
    }

    /**
     * 生成 对象型及其所属对象型实体，该实体附属于上级实体
     */
    private void CreateDetailEntity(ApiDataFieldMetadataDTO metadata, String parentEntityUid, String path, boolean isRequest, String actionId, String nameSpace) {
        // A non-object item returns without writing anything.
        if (!metadata.getData_type().equals("object")) {
            return;
        }

        String entityUid = UUID.randomUUID().toString().toLowerCase().replaceAll("-", "");
        Map<String, Object> params = new HashMap<>();
        params.put("parentId", parentEntityUid);
        params.put("name", metadata.getData_name());
        params.put("description", (metadata.getDescription() == null ? "" : metadata.getDescription().getZh_CN()));
        params.put("id", entityUid);
        // The full path extends the parent's path, so path "order" and name "lines" give
        // "order.lines".
        params.put("fullPath", (path + "." + metadata.getData_name()));
        params.put("nameSpace", nameSpace);
        StringBuffer statementBuilder = new StringBuffer();
        // The parent is matched by its random id, so the child attaches only to the entity the
        // caller has just created.
        statementBuilder.append(String.format("match (parentEntity:%s) where parentEntity.%s=$parentId", "DataEntity", "id"));
        statementBuilder.append(" ");
        statementBuilder.append(String.format("create (entity:%s { %s:$name, %s:$description, %s:$id, %s:$fullPath, %s:$nameSpace,version:'1.0'})",
                "DataEntity",
                "name",
                "description",
                "id",
                "fullPath",
                "nameSpace"));
        statementBuilder.append(" ");
        statementBuilder.append(String.format("create (parentEntity)-[:%s]->(entity)", "Contains"));
        kgHelpService.executeCyhper(statementBuilder.toString(), params);

        if (metadata.getField() == null || metadata.getField().size() == 0) {
            return;
        }

        for (ApiDataFieldMetadataDTO fieldDTO : metadata.getField()) {
            if (fieldDTO.getData_type().equals("object")) {
                // Recursion passes the extended path on, so under "order.lines" a leaf "sku" gets
                // "order.lines.sku". The recursion has no depth limit, but CreateFieldMap follows
                // at most three Contains hops.
                CreateDetailEntity(fieldDTO, entityUid, (path + "." + metadata.getData_name()), isRequest, actionId, nameSpace);
            } else {
                CreateParameterField(fieldDTO, entityUid, (path + "." + metadata.getData_name()), isRequest, actionId, nameSpace);
            }
        }
    }

    /**
     * 生成 字段属性，该实体附属于上级实体
     */
    private void CreateParameterField(ApiDataFieldMetadataDTO metadata, String entityId, String path, boolean isRequest, String actionId, String nameSpace) {
        // A leaf under an entity; unlike the action-level leaves, it also stores its dataType.
        String fieldUid = UUID.randomUUID().toString().toLowerCase().replaceAll("-", "");
        Map<String, Object> params = new HashMap<>();
        params.put("entityId", entityId);
        params.put("name", metadata.getData_name());
        params.put("description", (metadata.getDescription() == null ? "" : metadata.getDescription().getZh_CN()));
        params.put("id", fieldUid);
        params.put("fullPath", (path + "." + metadata.getData_name()));
        params.put("dataType", metadata.getData_type());
        params.put("nameSpace", nameSpace);
        StringBuffer statementBuilder = new StringBuffer();
        statementBuilder.append(String.format("match (entity:%s) where entity.%s=$entityId", "DataEntity", "id"));
        statementBuilder.append(" ");
        statementBuilder.append(String.format("create (field:%s { %s:$name, %s:$description, %s:$id, %s:$fullPath, %s:$dataType, %s:$nameSpace,version:'1.0'})",
                "DataField",
                "name",
                "description",
                "id",
                "fullPath",
                "dataType",
                "nameSpace"));
        statementBuilder.append(" ");
        statementBuilder.append(String.format("create (entity)-[:%s]->(field)", "Contains"));
        kgHelpService.executeCyhper(statementBuilder.toString(), params);
    }

    /**
     * 生成 字段间的映射关系
     */
    private void CreateFieldMap() {
        // Links an input field of one action to an output field of a different action when their
        // full paths are equal; up to three Contains hops are followed, and zero hops lets a
        // field linked directly to the action be the end node.
        String createMapCypher = "match(a:EspAction)-[:Requires]->(ae)-[:Contains*0..3]->(ad:DataField) " +
                "match(b:EspAction)-[:Creates]->(be)-[:Contains*0..3]->(bd:DataField) " +
                "where ad.fullPath=bd.fullPath and id(a)<>id(b) " +
                "merge (ad)-[:MapsTo]->(bd)";
        // Example: request entity "order" with field "qty" and a response entity "order" with
        // field "qty" both have fullPath "order.qty" and get a MapsTo edge. "a.b.c.d" is the
        // deepest path reached, three Contains hops below "a". merge keeps reruns from adding a
        // second edge between the same pair.
        Neo4jManager.getNeo4jManager().ExecuteNoQuery(createMapCypher);
    }
}
