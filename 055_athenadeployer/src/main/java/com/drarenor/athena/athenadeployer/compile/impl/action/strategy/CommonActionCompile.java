/*
 * Compiles one Action definition into JSON files under Constant.ATHENA_DATA_PATH: a neo4j Action
 * file, one DataEntity or DataField file per request or response field, and, for
 * StartDataEventAction, a mongo monitor-rule file. compile and compare follow the same path:
 * derive the action's label list, flatten each field recursively, then serialize the action with
 * combineActionNeo4jData. Flattening gives each field the id actionId__fullPath and fills its
 * relation table from ActionCompile.getActionRelations. It also appends Requires or Creates
 * relations to the action's own relation table, so it must run before the action is serialized.
 * compare also diffs the compiled Action against the runtime copy through JsonDiffService before
 * writing.
 */
package com.drarenor.athena.athenadeployer.compile.impl.action.strategy;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.athenadeployer.compile.AbstractDataCompile;
import com.drarenor.athena.athenadeployer.compile.impl.action.ActionCompile;
import com.drarenor.athena.athenadeployer.constant.Constant;
import com.drarenor.athena.athenadeployer.domain.action.Action;
import com.drarenor.athena.athenadeployer.domain.action.ActionNeo4j;
import com.drarenor.athena.athenadeployer.domain.action.ApiDataFieldMetadataDTO;
import com.drarenor.athena.athenadeployer.domain.action.ApiDataFieldMetadataNeo4jDTO;
import com.drarenor.athena.athenadeployer.domain.action.MultiLanguageEnDTO;
import com.drarenor.athena.athenadeployer.domain.base.RelationTable;
import com.drarenor.athena.athenadeployer.domain.monitorRule.MonitorRuleAdapter;
import com.drarenor.athena.athenadeployer.runtime.neo4j.domain.action.RuntimeDataEntity;
import com.drarenor.athena.athenadeployer.runtime.neo4j.domain.action.RuntimeDataField;
import com.drarenor.athena.athenadeployer.runtime.neo4j.repository.RuntimeActionRepository;
import com.drarenor.athena.athenadeployer.runtime.neo4j.repository.RuntimeDataEntityRepository;
import com.drarenor.athena.athenadeployer.runtime.neo4j.repository.RuntimeDataFieldRepository;
import com.drarenor.athena.athenadeployer.service.JsonDiffService;
import com.drarenor.athena.athenadeployer.utils.FileUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class CommonActionCompile extends AbstractDataCompile implements ActionCompileStrategy {

    /**
     * Used only by compare, which sends it the runtime and compiled JSON of the Action.
     */
    @Autowired
    private JsonDiffService jsonDiffService;

    @Override
    public void compile(Action action, String applicationCode) {
        // The label list drives every later check through contains(). A label of "Action" gives
        // ["Action"]; a label such as "EspAction" gives ["Action", "EspAction"].
        if(action.getLabel().equals("Action")) {
            action.setActionLabels(Arrays.asList(action.getLabel()));
        }else {
            action.setActionLabels(Arrays.asList("Action", action.getLabel()));
        }
        // For StartProcessAction, serviceComposition is false when taskId is non-empty and true
        // when it is null or "".
        if(action.getActionLabels().contains("StartProcessAction")) {
            if(!StringUtils.isEmpty(action.getTaskId())) {
                action.setServiceComposition(false);
            }else {
                action.setServiceComposition(true);
            }
        }
        // Runs before anything is serialized, so en_US descriptions already sit in en when
        // request_parameters and response_object are written as JSON.
        handleDescriptionEn(action);
        // EspAction fields are not flattened, so they get no DataEntity or DataField files and add
        // no Requires or Creates relations. The request and response still appear inside the
        // Action JSON.
        Boolean containEspAction = action.getActionLabels().contains("EspAction");
        List<ApiDataFieldMetadataDTO> request = action.getRequest_parameters();
        // Stays "" when there are no request parameters. Otherwise only the first parameter's
        // data_name is used, and only by the monitor rule.
        String fromDataStateVariable = "";
        if(!CollectionUtils.isEmpty(request)) {
            fromDataStateVariable = request.get(0).getData_name();
            if(!containEspAction){
                // Type 1 marks each parameter as top level, so judgeTypeGenerateField adds a
                // Requires relation from the action to it.
                request.forEach(field -> recursiveFlatField(action, field, applicationCode, 1, ""));
            }
        }
        if(!containEspAction){
            ApiDataFieldMetadataDTO response = action.getResponse_object();
            if (response != null) {
                // Type 2 makes the response a top-level Creates target of the action.
                recursiveFlatField(action, response, applicationCode, 2, "");
            }
        }
        if(action.getActionLabels().contains("StartDataEventAction")) {
            MonitorRuleAdapter mrd = MonitorRuleAdapter.builder().application(applicationCode).
                    dataEventId(action.getDataEventId()).projectCode(action.getProjectCode()).
                    fromDataStateVariable(fromDataStateVariable).tenantId(action.getTenantId()).build();
            // Path is ATHENA_DATA_PATH + applicationCode +
            // "/mongo/datamap/monitorRuleAdapter/<dataEventId>.json". Actions sharing a
            // dataEventId therefore overwrite the same file.
            FileUtils.writeObjectToJson(String.format(Constant.ATHENA_DATA_PATH + applicationCode + "/mongo/%s/%s/%s.json", "datamap", "monitorRuleAdapter", mrd.getDataEventId()), mrd);
        }
        // Must follow flattening: the copied relationTable and the serialized request and response
        // carry the ids, fullPaths and relations set there.
        ActionNeo4j actionNeo4j = combineActionNeo4jData(action);
        // Written to neo4j/Action/<actionId>.json, the same file compare writes.
        FileUtils.writeObjectToJson(String.format(Constant.ATHENA_DATA_PATH + applicationCode + "/neo4j/%s/%s.json", "Action", actionNeo4j.getActionId()), actionNeo4j);
    }

    /**
     * Repeats compile's steps without handleDescriptionEn, then diffs against the runtime Action
     * before writing the file.
     */
    @Override
    public void compare(Action action, String applicationCode) {
        if(action.getLabel().equals("Action")) {
            action.setActionLabels(Arrays.asList(action.getLabel()));
        }else {
            action.setActionLabels(Arrays.asList("Action", action.getLabel()));
        }
        Boolean containEspAction = action.getActionLabels().contains("EspAction");
        List<ApiDataFieldMetadataDTO> request = action.getRequest_parameters();
        String fromDataStateVariable = "";
        if(!CollectionUtils.isEmpty(request)) {
            fromDataStateVariable = request.get(0).getData_name();
            if(!containEspAction){
                request.forEach(field -> recursiveFlatField(action, field, applicationCode, 1, ""));
            }
        }
        if(!containEspAction){
            ApiDataFieldMetadataDTO response = action.getResponse_object();
            if (response != null) {
                recursiveFlatField(action, response, applicationCode, 2, "");
            }
        }
        if(action.getActionLabels().contains("StartDataEventAction")) {
            MonitorRuleAdapter mrd = MonitorRuleAdapter.builder().application(applicationCode).
                    dataEventId(action.getDataEventId()).projectCode(action.getProjectCode()).
                    fromDataStateVariable(fromDataStateVariable).tenantId(action.getTenantId()).build();
            FileUtils.writeObjectToJson(String.format(Constant.ATHENA_DATA_PATH + applicationCode + "/mongo/%s/%s/%s.json", "datamap", "monitorRuleAdapter", mrd.getDataEventId()), mrd);
        }
        ActionNeo4j actionNeo4j = combineActionNeo4jData(action);
        //比对json-diff，运行时的Action与编译生成的Action
        Action runtimeEntity = runtimeActionRepository.findByApplicationAndActionId(getApplicationByAppCode(applicationCode), action.getActionId());
        // The runtime Action is looked up by the value getApplicationByAppCode returns plus
        // actionId. When none exists the diff is skipped, but the file is still written.
        if(runtimeEntity!=null)
        {
            runtimeEntity.setNeo4jId(null);//json比较时，不比较neo4jId
            // The runtime JSON is the first argument and the compiled JSON the second, tagged with
            // entity kind "Action" and mode "transferCompare".
            jsonDiffService.compare(JSON.toJSONString(runtimeEntity),JSON.toJSONString(actionNeo4j),"Action",applicationCode,"transferCompare");
        }

        // Written after the diff, whether or not a runtime copy was found.
        FileUtils.writeObjectToJson(String.format(Constant.ATHENA_DATA_PATH + applicationCode + "/neo4j/%s/%s.json", "Action", actionNeo4j.getActionId()), actionNeo4j);
    }

    /**
     * Optional bean, so this field may be null when no repository is registered.
     */
    @Autowired(required = false)
    private RuntimeActionRepository runtimeActionRepository;

    @Autowired(required = false)
    private RuntimeDataFieldRepository runtimeDataFieldRepository;

    @Autowired(required = false)
    private RuntimeDataEntityRepository runtimeDataEntityRepository;

    /**
     * 展开字段并生成DataEntity/DataField文件，ID为ActionID__fullPath
     * @param action
     * @param apiDataFieldMetadataDTO
     * @param type type标识，0表示子字段，1表示request_parameter，2表示response_object，3表示AccordingTo关系
     */
    public void recursiveFlatField(Action action, ApiDataFieldMetadataDTO apiDataFieldMetadataDTO, String applicationCode, int type, String path) {
        // For a response "result" with child "items" and grandchild "qty", the grandchild gets
        // fullPath "result.items.qty" and id "A1__result.items.qty" when actionId is "A1".
        String fullPath = StringUtils.isEmpty(path) ? apiDataFieldMetadataDTO.getData_name() : path + "." + apiDataFieldMetadataDTO.getData_name();
        apiDataFieldMetadataDTO.setFullPath(fullPath);
        String id = action.getActionId() + "__" + apiDataFieldMetadataDTO.getFullPath();
        apiDataFieldMetadataDTO.setId(id);
        // Resetting the list on each call keeps a repeated compile of the same DTO from piling up
        // duplicate relations. It is then seeded with the precomputed relations stored under this
        // field's id.
        apiDataFieldMetadataDTO.setRelationTable(new ArrayList<>());
        Map<String, List<RelationTable>> actionRelations = ActionCompile.getActionRelations(applicationCode);
        List<RelationTable> relationTables = actionRelations.get(id);
        if(relationTables!=null)
            apiDataFieldMetadataDTO.getRelationTable().addAll(relationTables);
        if (StringUtils.equals(apiDataFieldMetadataDTO.getData_type(), "object")) {
            List<ApiDataFieldMetadataDTO> fields = apiDataFieldMetadataDTO.getField();
            if (!CollectionUtils.isEmpty(fields)) {
                for (ApiDataFieldMetadataDTO field : fields) {
                    String label = "DataField";
                    if(StringUtils.equals(field.getData_type(), "object")){
                        label = "DataEntity";
                    }
                    // The child is recursed first so its fullPath is set before the Contains
                    // relation reads it for the target id.
                    recursiveFlatField(action, field, applicationCode, 0, fullPath);
                    // Child targets are labelled DataEntity when the child is an object and
                    // DataField otherwise, matching the file kind the recursion wrote.
                    apiDataFieldMetadataDTO.getRelationTable().add(RelationTable.builder().targetId(action.getActionId() + "__" + field.getFullPath()).targetLabel(label).type("Contains").build());
                }
            }
            apiDataFieldMetadataDTO.setActionLabels(Arrays.asList("DataEntity"));
            //顶级字段时给action设置与该字段的关系
            judgeTypeGenerateField(action, apiDataFieldMetadataDTO, type);
            ApiDataFieldMetadataNeo4jDTO apiDataFieldMetadataNeo4jDTO = new ApiDataFieldMetadataNeo4jDTO();
            // copyProperties copies only same-named properties; the setters after it map the
            // differently named ones (data_name to name, is_businesskey to businessKey, data_type
            // to dataType).
            BeanUtils.copyProperties(apiDataFieldMetadataDTO, apiDataFieldMetadataNeo4jDTO);
            apiDataFieldMetadataNeo4jDTO.setName(apiDataFieldMetadataDTO.getData_name());
            apiDataFieldMetadataNeo4jDTO.setBusinessKey(apiDataFieldMetadataDTO.getIs_businesskey());
            apiDataFieldMetadataNeo4jDTO.setNameSpace(applicationCode);
            apiDataFieldMetadataNeo4jDTO.setDataType(apiDataFieldMetadataDTO.getData_type());
            apiDataFieldMetadataNeo4jDTO.setTenantId(action.getTenantId());
            // Written to neo4j/DataEntity/<id>.json. Children's files are already written because
            // recursion happened above.
            FileUtils.writeObjectToJson(String.format(Constant.ATHENA_DATA_PATH + applicationCode + "/neo4j/%s/%s.json", "DataEntity", apiDataFieldMetadataNeo4jDTO.getId()), apiDataFieldMetadataNeo4jDTO);
        }
        else {
            // For leaf fields the action relation is added before the label is set. Neither step
            // depends on the other.
            judgeTypeGenerateField(action, apiDataFieldMetadataDTO, type);
            apiDataFieldMetadataDTO.setActionLabels(Arrays.asList("DataField"));
            ApiDataFieldMetadataNeo4jDTO apiDataFieldMetadataNeo4jDTO = new ApiDataFieldMetadataNeo4jDTO();
            BeanUtils.copyProperties(apiDataFieldMetadataDTO, apiDataFieldMetadataNeo4jDTO);
            apiDataFieldMetadataNeo4jDTO.setName(apiDataFieldMetadataDTO.getData_name());
            apiDataFieldMetadataNeo4jDTO.setBusinessKey(apiDataFieldMetadataDTO.getIs_businesskey());
            apiDataFieldMetadataNeo4jDTO.setNameSpace(applicationCode);
            apiDataFieldMetadataNeo4jDTO.setDataType(apiDataFieldMetadataDTO.getData_type());
            apiDataFieldMetadataNeo4jDTO.setTenantId(action.getTenantId());

            FileUtils.writeObjectToJson(String.format(Constant.ATHENA_DATA_PATH + applicationCode + "/neo4j/%s/%s.json", "DataField", apiDataFieldMetadataNeo4jDTO.getId()), apiDataFieldMetadataNeo4jDTO);
            //给以__开头的关联字段单独生成文件
            if(relationTables!=null){
                // Relation targets whose id starts with "__" carry no action id, so a stub
                // DataField file is written for each one. For "__orderNo" the name and fullPath
                // become "orderNo", and required, is_array, businessKey and dataType come from the
                // referencing field. No tenantId is set. Since the file name is the target id,
                // every field pointing at the same target rewrites one file.
                relationTables.forEach(relationTable -> {
                    // String.valueOf turns a null targetId into "null", which fails the prefix
                    // check.
                    String targetId = String.valueOf(relationTable.getTargetId());
                    if(targetId.startsWith("__")){
                        ApiDataFieldMetadataNeo4jDTO dataFieldMetadataNeo4jDTO = new ApiDataFieldMetadataNeo4jDTO();
                        dataFieldMetadataNeo4jDTO.setId(targetId);
                        dataFieldMetadataNeo4jDTO.setName(targetId.substring(2));
                        dataFieldMetadataNeo4jDTO.setRequired(apiDataFieldMetadataDTO.getRequired());
                        dataFieldMetadataNeo4jDTO.setIs_array(apiDataFieldMetadataDTO.getIs_array());
                        dataFieldMetadataNeo4jDTO.setBusinessKey(apiDataFieldMetadataDTO.getIs_businesskey());
                        dataFieldMetadataNeo4jDTO.setDataType(apiDataFieldMetadataDTO.getData_type());
                        dataFieldMetadataNeo4jDTO.setFullPath(targetId.substring(2));
                        dataFieldMetadataNeo4jDTO.setNameSpace(applicationCode);
                        dataFieldMetadataNeo4jDTO.setActionLabels(Arrays.asList("DataField"));
                        dataFieldMetadataNeo4jDTO.setRelationTable(new ArrayList<>());
                        FileUtils.writeObjectToJson(String.format(Constant.ATHENA_DATA_PATH + applicationCode + "/neo4j/%s/%s.json", "DataField", dataFieldMetadataNeo4jDTO.getId()), dataFieldMetadataNeo4jDTO);
                    }
                });
            }
        }
    }

    /**
     * 展开字段并与运行时数据比对，ID为ActionID__fullPath；对象类型与DataEntity比对，其余与DataField比对
     * @param action
     * @param apiDataFieldMetadataDTO
     * @param type type标识，0表示子字段，1表示request_parameter，2表示response_object，3表示AccordingTo关系
     */
    public void recursiveFlatFieldCompare(Action action, ApiDataFieldMetadataDTO apiDataFieldMetadataDTO, String applicationCode, int type, String path) {
        // Builds the same fullPath and id as recursiveFlatField, so compiled ids match between
        // compile and compare.
        String fullPath = StringUtils.isEmpty(path) ? apiDataFieldMetadataDTO.getData_name() : path + "." + apiDataFieldMetadataDTO.getData_name();
        apiDataFieldMetadataDTO.setFullPath(fullPath);
        String id = action.getActionId() + "__" + apiDataFieldMetadataDTO.getFullPath();
        apiDataFieldMetadataDTO.setId(id);
        apiDataFieldMetadataDTO.setRelationTable(new ArrayList<>());
        Map<String, List<RelationTable>> actionRelations = ActionCompile.getActionRelations(applicationCode);
        List<RelationTable> relationTables = actionRelations.get(id);
        if(relationTables!=null)
            apiDataFieldMetadataDTO.getRelationTable().addAll(relationTables);
        if (StringUtils.equals(apiDataFieldMetadataDTO.getData_type(), "object")) {
            List<ApiDataFieldMetadataDTO> fields = apiDataFieldMetadataDTO.getField();
            if (!CollectionUtils.isEmpty(fields)) {
                for (ApiDataFieldMetadataDTO field : fields) {
                    String label = "DataField";
                    if(StringUtils.equals(field.getData_type(), "object")){
                        label = "DataEntity";
                    }
                    // Children go through recursiveFlatField, which writes their files without a
                    // runtime lookup. Only the field passed in here is compared.
                    recursiveFlatField(action, field, applicationCode, 0, fullPath);
                    apiDataFieldMetadataDTO.getRelationTable().add(RelationTable.builder().targetId(action.getActionId() + "__" + field.getFullPath()).targetLabel(label).type("Contains").build());
                }
            }
            apiDataFieldMetadataDTO.setActionLabels(Arrays.asList("DataEntity"));
            //顶级字段时给action设置与该字段的关系
            judgeTypeGenerateField(action, apiDataFieldMetadataDTO, type);
            ApiDataFieldMetadataNeo4jDTO apiDataFieldMetadataNeo4jDTO = new ApiDataFieldMetadataNeo4jDTO();
            BeanUtils.copyProperties(apiDataFieldMetadataDTO, apiDataFieldMetadataNeo4jDTO);
            apiDataFieldMetadataNeo4jDTO.setName(apiDataFieldMetadataDTO.getData_name());
            apiDataFieldMetadataNeo4jDTO.setBusinessKey(apiDataFieldMetadataDTO.getIs_businesskey());
            apiDataFieldMetadataNeo4jDTO.setNameSpace(applicationCode);
            apiDataFieldMetadataNeo4jDTO.setDataType(apiDataFieldMetadataDTO.getData_type());
            apiDataFieldMetadataNeo4jDTO.setTenantId(action.getTenantId());

            //比对json-diff，运行时的DataEntity与编译生成的DataEntity
            List<RuntimeDataEntity> rde = runtimeDataEntityRepository.findByApplicationAndFullPath(getApplicationByAppCode(applicationCode), apiDataFieldMetadataNeo4jDTO.getFullPath());
            // The runtime DataEntity is matched by application and fullPath rather than by id, and
            // only the first result is compared.
            if(!CollectionUtils.isEmpty(rde))
            {
                RuntimeDataEntity  sourceData= rde.get(0);
                // id, neo4jId, version and description are cleared on the runtime copy, and
                // actionLabels on the compiled DTO, so these properties do not show up as
                // differences.
                sourceData.setId(null);
                sourceData.setNeo4jId(null);
                sourceData.setVersion(null);
                sourceData.setDescription(null);
                apiDataFieldMetadataNeo4jDTO.setActionLabels(null);
                jsonDiffService.compare(JSON.toJSONString(sourceData),JSON.toJSONString(apiDataFieldMetadataNeo4jDTO),"DataEntity",applicationCode ,"transferCompare");
            }

            // The file is written whether or not a runtime entity matched.
            FileUtils.writeObjectToJson(String.format(Constant.ATHENA_DATA_PATH + applicationCode + "/neo4j/%s/%s.json", "DataEntity", apiDataFieldMetadataNeo4jDTO.getId()), apiDataFieldMetadataNeo4jDTO);

        }
        else {
            judgeTypeGenerateField(action, apiDataFieldMetadataDTO, type);
            apiDataFieldMetadataDTO.setActionLabels(Arrays.asList("DataField"));
            ApiDataFieldMetadataNeo4jDTO apiDataFieldMetadataNeo4jDTO = new ApiDataFieldMetadataNeo4jDTO();
            BeanUtils.copyProperties(apiDataFieldMetadataDTO, apiDataFieldMetadataNeo4jDTO);
            apiDataFieldMetadataNeo4jDTO.setName(apiDataFieldMetadataDTO.getData_name());
            apiDataFieldMetadataNeo4jDTO.setBusinessKey(apiDataFieldMetadataDTO.getIs_businesskey());
            apiDataFieldMetadataNeo4jDTO.setNameSpace(applicationCode);
            apiDataFieldMetadataNeo4jDTO.setDataType(apiDataFieldMetadataDTO.getData_type());
            apiDataFieldMetadataNeo4jDTO.setTenantId(action.getTenantId());

            //比对json-diff，运行时的DataField与编译生成的DataField
            List<RuntimeDataField> rdf = runtimeDataFieldRepository.findByApplicationAndFullPath(getApplicationByAppCode(applicationCode), apiDataFieldMetadataDTO.getFullPath());
            // Leaf fields are matched against runtime DataField nodes by application and fullPath.
            // Again only the first result is used.
            if(!CollectionUtils.isEmpty(rdf))
            {
                RuntimeDataField  sourceData= rdf.get(0);
                sourceData.setId(null);
                sourceData.setNeo4jId(null);
                sourceData.setVersion(null);
                sourceData.setDescription(null);
                apiDataFieldMetadataDTO.setActionLabels(null);
                jsonDiffService.compare(JSON.toJSONString(sourceData),JSON.toJSONString(apiDataFieldMetadataNeo4jDTO),"DataField",applicationCode,"transferCompare");
            }

            // The file is written after any diff, so its content does not depend on the
            // comparison.
            FileUtils.writeObjectToJson(String.format(Constant.ATHENA_DATA_PATH + applicationCode + "/neo4j/%s/%s.json", "DataField", apiDataFieldMetadataNeo4jDTO.getId()), apiDataFieldMetadataNeo4jDTO);

        }
    }

    /**
     * Type 0 adds nothing. Type 1 adds Requires, type 2 Creates and type 3 AccordingTo, each
     * pointing at the field's id, which the caller must already have set. The target label is
     * DataEntity for object fields, otherwise DataField. The action's relationTable must be a
     * non-null, mutable list.
     */
    public static void judgeTypeGenerateField(Action action, ApiDataFieldMetadataDTO apiDataFieldMetadataDTO, int type) {
        if (type != 0) {
            //不等于0是顶级对象
            String label = "DataField";
            if(StringUtils.equals(apiDataFieldMetadataDTO.getData_type(), "object")){
                label = "DataEntity";
            }
            RelationTable relationTable=null;
            if (type == 1) {
                relationTable = RelationTable.builder().targetLabel(label).type("Requires").
                        targetId(apiDataFieldMetadataDTO.getId()).build();
            } else if (type == 2) {
                relationTable = RelationTable.builder().targetLabel(label).type("Creates").
                        targetId(apiDataFieldMetadataDTO.getId()).build();
            } else if (type == 3) {
                relationTable = RelationTable.builder().targetLabel(label).type("AccordingTo").
                        targetId(apiDataFieldMetadataDTO.getId()).build();
            }
            action.getRelationTable().add(relationTable);

        }
    }

    /**
     * Copies the action's same-named properties, then stores request_parameters as a JSON string
     * ("[]" when null) and response_object as a JSON string ("" when null). The locale is forced
     * to zh_CN when the raw label, not the derived label list, is StartServiceComposerAction.
     */
    public static ActionNeo4j combineActionNeo4jData(Action action) {
        ActionNeo4j actionNeo4j = new ActionNeo4j();
        BeanUtils.copyProperties(action, actionNeo4j);
        if (action.getRequest_parameters() != null){
            actionNeo4j.setRequest_parameters(JSON.toJSONString(action.getRequest_parameters()));
        }
        else {
            actionNeo4j.setRequest_parameters("[]");
        }
        if (action.getResponse_object() != null) {
            actionNeo4j.setResponse_object(JSON.toJSONString(action.getResponse_object()));
        }
        else {
            actionNeo4j.setResponse_object("");
        }
        if("StartServiceComposerAction".equals(action.getLabel())) {
            actionNeo4j.setLocale("zh_CN");
        }
        return actionNeo4j;
    }

    /**
     * For an object response only its nested fields are visited, so the response's own description
     * is left as is. A non-object response is handled directly. The request parameters are walked
     * in the same way.
     */
    public static void handleDescriptionEn(Action action) {
        ApiDataFieldMetadataDTO responseObject = action.getResponse_object();
        if (responseObject != null) {
            if (responseObject.getData_type().equals("object")) {
                handleFields(responseObject.getField());
            } else {
                putEnUsToEn(responseObject);
            }
        }
        handleFields(action.getRequest_parameters());
    }

    /**
     * Recurses through object fields and rewrites descriptions on non-object leaves only. An
     * object node's own description is not touched. A null or empty list returns at once.
     */
    public static void handleFields(List<ApiDataFieldMetadataDTO> datas) {
        if (CollectionUtils.isEmpty(datas)) {
            return;
        }
        datas.forEach(data -> {
            if (data.getData_type().equals("object")) {
                handleFields(data.getField());
            }else {
                putEnUsToEn(data);
            }
        });
    }

    /**
     * Moves en_US into en only when en is missing and en_US is present. {en: null, en_US: "Name"}
     * becomes {en: "Name", en_US: null}. If en is already set, both values stay.
     */
    public static void putEnUsToEn(ApiDataFieldMetadataDTO data) {
        MultiLanguageEnDTO description = data.getDescription();
        if (description != null && description.getEn() == null && description.getEn_US() != null) {
            description.setEn(description.getEn_US());
            description.setEn_US(null);
        }
    }
}
