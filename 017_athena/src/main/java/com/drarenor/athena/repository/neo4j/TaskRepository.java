/*
 * Task repository with Long ids, plus a Cypher traversal between DataState nodes.
 */
package com.drarenor.athena.repository.neo4j;

import com.drarenor.athena.domain.core.Task;

import java.util.List;

import org.springframework.data.neo4j.repository.Neo4jRepository;
import org.springframework.data.neo4j.annotation.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface TaskRepository extends Neo4jRepository<Task,Long> {
    /**
     * 查询设计意图，是可以通过某各状态出发，搜索到下面的5级状态的所有节点
     * */
    @Query(value = "match(a:DataState{code:$0})-[*..5]->(b:DataState) return b.code")
    List<String> nearStates(String code);
}
