/*
 * Saves the definitions compiled for one plugin into the dataMapSystem Mongo database, replacing
 * that plugin's earlier documents. The project, data description and lists from the DTO are lined
 * up with TYPES by position. The first pluginId found among them decides which old documents are
 * removed from every type's collection. Each non-empty list is then inserted into the collection
 * mapped for its class.
 */
package com.drarenor.athena.datamap.service.impl;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.datamap.povo.DtdRelatedInfo;
import com.drarenor.athena.datamap.service.ISetService;
import com.drarenor.athena.domain.common.HierarchicalEntity;
import com.drarenor.athena.domain.core.Activity;
import com.drarenor.athena.domain.core.DataDescription;
import com.drarenor.athena.domain.core.DataState;
import com.drarenor.athena.domain.core.Project;
import com.drarenor.athena.domain.core.Task;
import com.drarenor.athena.domain.core.flow.FlowGraph;
import com.drarenor.athena.domain.core.view.PageView;
import com.drarenor.athena.kg.action.Action;
import com.drarenor.athena.kmservice.aspect.MyExceptionHandler;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

@MyExceptionHandler
@Service
public class DataMapSetService implements ISetService {

    /**
     * The order must match the lists built in postSaveDtdRelatedInfo, because the list at position
     * i is inserted into the collection of the class at position i.
     */
    private static final List<Class<?>> TYPES = Arrays.asList(Project.class, Task.class, Activity.class, FlowGraph.class, PageView.class,
            DataState.class, DataDescription.class, Action.class);

    @Autowired
    @Qualifier("dataMapSystem")
    private MongoTemplate mongoTemplate;

    /**
     * 套件编译出的对象：先删除同一 pluginId 的旧数据，再按类型写入 datamap 读取的集合
     */
    @Override
    public Object postSaveDtdRelatedInfo(DtdRelatedInfo dtdRelatedInfo) throws DWBusinessException {
        // The project and data description are wrapped by listOf, so each becomes an empty list or
        // a one-element list.
        List<List<? extends HierarchicalEntity>> lists = Arrays.asList(listOf(dtdRelatedInfo.getProject()), dtdRelatedInfo.getTaskList(),
                dtdRelatedInfo.getActivityList(), dtdRelatedInfo.getFlowGraphList(), dtdRelatedInfo.getPageViewList(),
                dtdRelatedInfo.getDataStateList(), listOf(dtdRelatedInfo.getDataDescription()), dtdRelatedInfo.getActionList());
        // Takes the pluginId of the first entity that has one, searching the project first and
        // then the lists in TYPES order; the ids of the other entities are not compared with it.
        String pluginId = lists.stream().filter(Objects::nonNull).flatMap(List::stream)
                .map(HierarchicalEntity::getPluginId).filter(Objects::nonNull).findFirst().orElse(null);
        // With no pluginId, nothing is removed before the insert.
        if (pluginId != null) {
            removeByPluginId(pluginId);
        }
        for (int i = 0; i < TYPES.size(); i++) {
            // Null and empty lists are skipped.
            if (lists.get(i) != null && !lists.get(i).isEmpty()) {
                mongoTemplate.insert(lists.get(i), mongoTemplate.getCollectionName(TYPES.get(i)));
            }
        }
        // Returns the pluginId that was used, or null when no entity had one.
        return pluginId;
    }

    /**
     * Removes matching documents from all eight collections in TYPES, whether or not the new save
     * fills them.
     */
    public void removeByPluginId(String pluginId) {
        for (Class<?> clazz : TYPES) {
            mongoTemplate.remove(Query.query(Criteria.where("pluginId").is(pluginId)), mongoTemplate.getCollectionName(clazz));
        }
    }

    private static List<HierarchicalEntity> listOf(HierarchicalEntity entity) {
        return entity == null ? Collections.emptyList() : Collections.singletonList(entity);
    }
}
