/*
 * Compiles and deletes sets. Each set's stage parts are turned into Part objects in the order s,
 * u, p, a, v and offered to every injected IPartParser. A parser parses at most one part per set:
 * the first one it accepts. All parsers that run for a set share one SetParseContext, and the
 * codes of sets that at least one parser handled are returned. Deletion removes a set's data by
 * plugin id from the datamap, from the applicationRelation collection and from whichever of the
 * two Neo4j stores are configured.
 */
package com.drarenor.athena.knowledgegraph.service.impl;

import com.alibaba.fastjson.JSON;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.datamap.service.impl.DataMapSetService;
import com.drarenor.athena.knowledgegraph.service.ISetService;
import com.drarenor.athena.knowledgegraph.set.IPartParser;
import com.drarenor.athena.knowledgegraph.set.SetParseContext;
import com.drarenor.athena.set.SetStage;
import com.drarenor.athena.set.Sets;
import com.drarenor.athena.set.part.Part;
import com.drarenor.athena.set.part.SmartAdjustProjectPart;
import com.drarenor.athena.set.part.TaskCardPart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.neo4j.ogm.session.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * 套件编译：各阶段(s, u, p, a, v)的 part 依次交给接受它的 IPartParser，每个 parser 只跑一次
 */
@Service
public class SetService implements ISetService {

    /**
     * All IPartParser beans, in Spring's injection order; that order decides which parser is
     * offered a part first.
     */
    @Autowired
    private List<IPartParser> partParsers;

    @Autowired
    private DataMapSetService dataMapSetService;

    @Autowired
    @Qualifier("knowledgegraphSystem")
    private MongoTemplate mongoTemplateSystem;

    /**
     * required = false leaves this field null when no such bean exists, and deletion then skips
     * that graph; the same applies to sessionFactoryDomain2.
     */
    @Autowired(required = false)
    @Qualifier("sessionFactoryForDomain1")
    private SessionFactory sessionFactoryDomain1;

    @Autowired(required = false)
    @Qualifier("sessionFactoryForDomain2")
    private SessionFactory sessionFactoryDomain2;

    @Override
    public Object postCompileAndSaveSets(List<Sets> sets) throws DWBusinessException {
        List<String> codes = new ArrayList<>();
        for (Sets set : sets) {
            // One context per set, shared by every parser that runs for that set.
            SetParseContext context = new SetParseContext(set);
            // Holds the parsers already run for this set; it is reset for each set, so every
            // parser can run again on the next set.
            Set<IPartParser> done = new HashSet<>();
            for (SetStage<?> stage : Arrays.asList(set.getS(), set.getU(), set.getP(), set.getA(), set.getV())) {
                Part part = toPart(stage);
                if (part == null) {
                    continue;
                }
                for (IPartParser parser : partParsers) {
                    // A parser that accepted an earlier stage's part is not offered later parts.
                    // Several different parsers can still parse the same part.
                    if (!done.contains(parser) && parser.accept(part)) {
                        parser.parse(context, part);
                        done.add(parser);
                    }
                }
            }
            // A set whose parts no parser accepted is silently left out of the returned codes.
            if (!done.isEmpty()) {
                codes.add(set.getCode());
            }
        }
        return codes;
    }

    @Override
    public Object postDeleteSets(String productCode, String setCode) throws DWBusinessException {
        // 未指定套件时不删除任何数据
        if (StringUtils.isBlank(setCode)) {
            return setCode;
        }
        // Datamap entries are removed first, then the Mongo relations, then the graph nodes, all
        // keyed by the set code as plugin id.
        dataMapSetService.removeByPluginId(setCode);
        mongoTemplateSystem.remove(new Query(Criteria.where("pluginId").is(setCode)), "applicationRelation");
        for (SessionFactory sessionFactory : Arrays.asList(sessionFactoryDomain1, sessionFactoryDomain2)) {
            if (sessionFactory != null) {
                // Only nodes labelled Action, DataEntity or DataField with a matching pluginId are
                // removed. DETACH DELETE also drops their relationships, and the plugin id is
                // passed as a query parameter.
                sessionFactory.openSession().query("MATCH (n) WHERE (n:Action OR n:DataEntity OR n:DataField) AND n.pluginId = $pluginId DETACH DELETE n",
                        Collections.singletonMap("pluginId", setCode));
            }
        }
        return setCode;
    }

    /**
     * a 阶段的 part 是 map，按其 type 转成解析器所用的类型
     */
    private Part toPart(SetStage<?> stage) {
        // A null stage, or a stage without a part, gives null and is skipped by the caller.
        Object part = stage == null ? null : stage.getPart();
        if (part instanceof Map) {
            Object type = ((Map<?, ?>) part).get("type");
            // type is compared ignoring case. "taskCard" maps to TaskCardPart,
            // "smartAdjustProject" to SmartAdjustProjectPart, and any other value, or none, to
            // plain Part. A non-String type throws ClassCastException.
            Class<? extends Part> clazz = StringUtils.equalsIgnoreCase("taskCard", (String) type) ? TaskCardPart.class
                    : StringUtils.equalsIgnoreCase("smartAdjustProject", (String) type) ? SmartAdjustProjectPart.class : Part.class;
            // The map is copied into the chosen class field by field through a JSON round trip.
            return JSON.parseObject(JSON.toJSONString(part), clazz);
        }
        // A part that is already a Part passes through unchanged; any other object gives null.
        return part instanceof Part ? (Part) part : null;
    }
}
