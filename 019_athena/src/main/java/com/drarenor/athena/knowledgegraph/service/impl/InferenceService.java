/*
 * Answers inference requests by running one Neo4j Cypher traversal per parameter set and combining
 * the target nodes each one finds. Each query is built as text: labels and relationship types are
 * backtick-quoted by quoteNames, and node codes are passed as query parameters. Rows become
 * InferenceEntity objects tagged with the requested target label and are stored per parameter set.
 * Intersection merging then either flattens a single set's rows or keeps only the entities that
 * findDuplicateEntities finds in every set.
 */
package com.drarenor.athena.knowledgegraph.service.impl;

import com.drarenor.athena.kmservice.locale.Lang;
import com.drarenor.athena.knowledgegraph.domain.inference.InferenceEntity;
import com.drarenor.athena.knowledgegraph.domain.inference.InferenceParamVO;
import com.drarenor.athena.knowledgegraph.domain.inference.InferenceReqVO;
import com.drarenor.athena.knowledgegraph.service.IPocInferenceService;
import com.drarenor.athena.repository.neo4j.InferenceRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.neo4j.ogm.model.Result;
import org.neo4j.ogm.session.SessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Lang
@Service
public class InferenceService implements IPocInferenceService {
    private static final Logger log = LoggerFactory.getLogger(InferenceService.class);

    @Autowired
    InferenceRepository inferenceRepository;

    /**
     * Used directly to run the hand-built Cypher text with a parameter map.
     */
    @Autowired
    SessionFactory neo4jSessionFactory;

    /*
     *  Runs one traversal query per parameter set (source -[:relationship*depth]-> target,
     *  depth -1 means no hop limit) and merges the results by mergeStrategy.
     *  Only intersection is supported.
     * */
    @Override
    public Object postQueryInference(InferenceReqVO inferenceParams) throws Exception {
        List<InferenceParamVO> inferenceParamsList = inferenceParams.getInferenceParams();
        // map = {
        //  paramSet.toString():[InferenceEntity,{},...]
        // }
        ConcurrentHashMap<String, List<InferenceEntity>> map = new ConcurrentHashMap();
        for (InferenceParamVO iPVO:inferenceParamsList){
            // Codes go in as $-parameters rather than query text, and only names that Cypher
            // cannot parameterize, labels and relationship types, are spliced in.
            Map<String, Object> params = new HashMap<>();
            params.put("sourceCode", iPVO.getSource().getCode());
            StringBuffer sql = new StringBuffer("");
            // For source label "Task", relationship "R1|R2" and depth 2, this builds MATCH
            // (source:`Task`{code: $sourceCode})-[:`R1`|`R2`*2]->(target:...
            sql.append("MATCH (source:").append(quoteNames(iPVO.getSource().getLabel(), ":")).append("{code: $sourceCode})-[:")
                    .append(quoteNames(iPVO.getRelationship(), "|"));
            if (iPVO.getDepth() == -1) {
                sql.append("*]->(target:");
            } else {
                // In Cypher a fixed *n matches paths of exactly n hops.
                sql.append("*").append(iPVO.getDepth()).append("]->(target:");
            }
            sql.append(quoteNames(iPVO.getTarget().getLabel(), ":"));
            // With no target code, any node carrying the target labels that is reachable by the
            // pattern is returned.
            if (StringUtils.isEmpty(iPVO.getTarget().getCode())) {
                sql.append(")");
            } else {
                params.put("targetCode", iPVO.getTarget().getCode());
                sql.append("{code: $targetCode})");
            }
            sql.append("RETURN id(target) as id,target.code as code,target.name as name,target.value as value,target.language as language,target.version as version");
            String querySql = sql.toString();
            List<InferenceEntity> inferenceEntity = new ArrayList<>();
            // A new session is opened for each parameter set.
            Result query = neo4jSessionFactory.openSession().query(querySql, params);
            Iterator<Map<String, Object>> iterator = query.iterator();
            while (iterator.hasNext()) {
                Map<String, Object> next = iterator.next();
                InferenceEntity inference = new InferenceEntity();
                // The id may come back as Integer or Long, so it is parsed from its string form.
                inference.setId(Long.parseLong(String.valueOf(next.get("id"))));
                inference.setCode(String.valueOf(next.get("code")));
                inference.setName(String.valueOf(next.get("name")));
                inference.setLanguage((Map)next.get("language"));
                inference.setValue(String.valueOf(next.get("value")));
                // The label stored is the requested label text, not the node's own labels;
                // findDuplicateEntities builds its keys from it.
                inference.setLabel(iPVO.getTarget().getLabel());
                inferenceEntity.add(inference);
            }
            map.put(iPVO.toString(), inferenceEntity);
        }
        // Switching on a null strategy throws NullPointerException before the default branch is
        // reached.
        switch (inferenceParams.getMergeStrategy()) {
            case intersection:
                if(inferenceParamsList.size() > 1){
                    return findDuplicateEntities(map);
                }else{
                    // With one parameter set, its rows are returned as they are, including
                    // repeated nodes reached by different paths.
                    List<InferenceEntity> resultList = new ArrayList<>();
                    for(List<InferenceEntity> value:map.values()){
                        resultList.addAll(value);
                    }
                    return resultList;
                }

            default:
                throw new RuntimeException("postQueryInference.mergeStrategy not exist");
        }
    }

    /**
     * Splits names on the separator, trims each part, doubles any backtick inside it and wraps it
     * in backticks, so that it is read as a single identifier. For example, "Task : Project" with
     * ":" gives `Task`:`Project`. StringUtils.split drops empty tokens, so "A||B" with "|" gives
     * `A`|`B`.
     */
    private static String quoteNames(String names, String separator) {
        String[] parts = StringUtils.split(String.valueOf(names), separator);
        StringBuilder quoted = new StringBuilder();
        for (String part : parts) {
            if (quoted.length() > 0) {
                quoted.append(separator);
            }
            quoted.append('`').append(part.trim().replace("`", "``")).append('`');
        }
        return quoted.toString();
    }

    /**
     * Keeps entities whose label-code appears as many times as there are lists. A code returned
     * twice by one query counts once for that list. The
     * result's contains check relies on InferenceEntity.equals.
     */
    public static List<InferenceEntity> findDuplicateEntities(Map<String, List<InferenceEntity>> map) {
        List<InferenceEntity> resultList = new ArrayList<>();

        // 统计每个label-code出现的次数
        Map<String, Integer> idCountMap = new HashMap<>();
        for (List<InferenceEntity> entities : map.values()) {
            // Per-list set, so a key repeated within one list adds only one to that key's count.
            Set<String> counted = new HashSet<>();
            for (InferenceEntity entity : entities) {
                String key = entity.getLabel()+"-"+entity.getCode();
                if (counted.add(key)) {
                    idCountMap.put(key, idCountMap.getOrDefault(key, 0) + 1);
                }
            }
        }

        // 根据出现次数，找出出现在所有列表中的实体
        for (List<InferenceEntity> entities : map.values()) {
            for (InferenceEntity entity : entities) {
                // Every key was counted in the first pass, so this lookup always finds a value.
                int count = idCountMap.get(entity.getLabel()+"-"+entity.getCode());
                // A key survives only if its count equals the number of lists. For example, with
                // three lists, "Task-T1" in all three gets count 3 and is kept, while one in two
                // lists gets count 2 and is dropped. An empty list in the map therefore makes the
                // result empty.
                if (count == map.size()&&!resultList.contains(entity)) {
                    resultList.add(entity);
                }
            }
        }

        return resultList;
    }

}
