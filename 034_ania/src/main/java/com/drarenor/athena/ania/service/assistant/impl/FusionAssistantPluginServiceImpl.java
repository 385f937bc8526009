/*
 * Stores and reads plugin settings per assistant and version in MongoDB. Writes replace data: the
 * plugins for each assistant id and version pair are removed before the new list is inserted.
 * Reads return only the pluginCustom maps, either as one list or grouped by assistant id.
 */
package com.drarenor.athena.ania.service.assistant.impl;

import com.drarenor.athena.ania.mongo.domain.FusionAssistantSub;
import com.drarenor.athena.ania.dto.dialogue.AssistantPluginSaveDto;
import cn.hutool.core.collection.CollUtil;

import com.drarenor.athena.ania.mongo.domain.FusionAssistantPlugin;
import com.drarenor.athena.ania.mongo.repository.FusionAssistantPluginMgDao;
import com.drarenor.athena.ania.service.assistant.FusionAssistantPluginService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

@Service
public class FusionAssistantPluginServiceImpl implements FusionAssistantPluginService {

    @Autowired
    private FusionAssistantPluginMgDao fusionAssistantPluginMgDao;

    @Override
    public void insertAll(List<FusionAssistantPlugin> fusionAssistantPlugins) {
        // A null or empty list does nothing, so existing plugins stay in place.
        if (CollUtil.isNotEmpty(fusionAssistantPlugins)) {
            // Removal runs once per element, so a pair that occurs several times is removed
            // several times before the single batch insert.
            fusionAssistantPlugins.forEach(assistant -> {
                //清空原有数据
                fusionAssistantPluginMgDao.remove(assistant.getAssistantId(), assistant.getVersion());
            });
            //批量插入
            fusionAssistantPluginMgDao.insertAll(fusionAssistantPlugins);
        }
    }

    @Override
    public void batchSave(AssistantPluginSaveDto dto) {
        // dto.getPlugins() must be non-null; each entry keeps only its assistant id, version and
        // pluginCustoms.
        List<FusionAssistantSub> subs = dto.getPlugins().stream().map(plugin -> {
            FusionAssistantSub sub = new FusionAssistantSub();
            sub.setAssistantId(plugin.getAssistantId());
            sub.setVersion(plugin.getVersion());
            sub.setPluginCustoms(plugin.getPluginCustoms());
            return sub;
        }).collect(Collectors.toList());
        // Existing data for each pair is removed first; insertAll then runs its own removal for
        // the mapped entries before inserting them.
        subs.forEach(sub -> fusionAssistantPluginMgDao.remove(sub.getAssistantId(), sub.getVersion()));
        insertAll(FusionAssistantPlugin.map(subs));
    }

    @Override
    public List<Map> findPlugins(String assistantId, String version) {
        List<FusionAssistantPlugin> fusionAssistantPlugins = fusionAssistantPluginMgDao.find(assistantId, version);
        if (CollUtil.isNotEmpty(fusionAssistantPlugins)) {
            // No plugins gives a new empty list.
            return fusionAssistantPlugins.stream().map(plugin-> plugin.getPluginCustom()).collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    @Override
    public Map<String, List<Map>> findPlugins(List<String> assistantIds, String version) {
        List<FusionAssistantPlugin> assistantPlugins = fusionAssistantPluginMgDao.findList(
                new Query(Criteria.where("assistantId").in(assistantIds).and("version").is(version))
        );
        if (CollectionUtils.isNotEmpty(assistantPlugins)) {
            // Groups pluginCustom maps by assistant id; ids with no plugins for the version are
            // absent from the map, and no match at all gives an empty HashMap.
            return assistantPlugins.stream()
                    .collect(Collectors.groupingBy(FusionAssistantPlugin::getAssistantId,
                            Collectors.mapping(FusionAssistantPlugin::getPluginCustom,
                                    Collectors.toList())));
        }
        return new HashMap<>();
    }
}
