/*
 * Copies plugin configuration from shared template records in the system MongoDB store into one
 * tenant's collections, and removes those copies again. postMergePlugin checks the requested
 * plugin ids against existing PluginBinding records and clears earlier copies through
 * postRemovePlugin. It then reads each configuration type with findPluginConfig, resets id and
 * tenant on each record, inserts the records into the tenant store and saves new bindings.
 * postRemovePlugin deletes matching tenant documents from each configuration collection, adapter
 * table and mechanism class, then repeats the deletion on the system store via
 * postRemovePluginSystem. getTenantMechanismClasses supplies the mechanism class list that the
 * copy and both removal passes share.
 */
package com.drarenor.athena.datamap.service.inner;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.athena.datamap.service.IPluginService;
import com.drarenor.athena.domain.common.TenantObject;
import com.drarenor.athena.domain.core.Activity;
import com.drarenor.athena.domain.core.DataDescription;
import com.drarenor.athena.domain.core.DataState;
import com.drarenor.athena.domain.core.Project;
import com.drarenor.athena.domain.core.Task;
import com.drarenor.athena.domain.core.flow.FlowGraph;
import com.drarenor.athena.domain.core.view.PageView;
import com.drarenor.athena.domain.plugin.PluginBinding;
import com.drarenor.athena.domain.plugin.PluginBindingPo;
import com.drarenor.athena.dto.BindingResult;
import com.drarenor.athena.dto.TaskPathVo;
import com.drarenor.athena.mechanism.achivebo.MechanismDecision;
import com.drarenor.athena.mechanism.achivebo.MechanismDecisionTarget;
import com.drarenor.athena.mechanism.plugins.PluginRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class PluginService implements IPluginService {

    private static final Logger log = LoggerFactory.getLogger(PluginService.class);

    /**
     * System store: source of the "MECHANISM" template records read by findPluginConfig and target
     * of postRemovePluginSystem.
     */
    @Autowired
    @Qualifier("dataMapSystem")
    protected MongoTemplate mongoTemplate;

    /**
     * Tenant store, an optional bean (required = false); all copied records and new PluginBinding
     * documents are written here.
     */
    @Autowired(required = false)
    @Qualifier("dataMapTenant")
    MongoTemplate mongoTemplateTenant;

    /**
     * Supplies tenant collection names through tenantCol; adapter table names come from its static
     * tableTenantObjectAdaptation.
     */
    @Autowired
    DataMapPickService dataMapPickService;

    /**
     * Returns success false with a message when tenantId or pluginIds is null, or when no ids are
     * left to apply. changeMap becomes true only if DataState or Task templates were copied. The
     * caller's pluginIds list is changed in place by the filtering below.
     */
    @Override
    public BindingResult postMergePlugin(PluginBindingPo binding) throws DWException{
        BindingResult br = new BindingResult();
        if(null !=binding.getPluginIds() && null!=binding.getTenantId()){
            //先查询本租户是否有绑定的插件
            Query query = Query.query(Criteria.where("tenantId").is(binding.getTenantId()).and("pluginId").in(binding.getPluginIds()));
            // Finds existing bindings for this tenant among the requested ids; bindedIds is used
            // again at the end so that only new ids get a binding record.
            List<PluginBinding> bindings = mongoTemplateTenant.find(query,PluginBinding.class);
            List<String> bindedIds = bindings.stream().map(pb-> pb.getPluginId()).collect(Collectors.toList());
            // Without force, ids that are already bound are dropped: a request for [p1, p2] with
            // p1 bound leaves [p2]. With force the list stays [p1, p2], so both are cleared and
            // copied again, but only p2 gets a new PluginBinding.
            if(!Boolean.TRUE.equals(binding.getForce())) {
                //没有force，就不对已经绑定的插件操作
                binding.getPluginIds().removeAll(bindedIds);
            }

            // An empty input list also ends here, because nothing is filtered out and the size is
            // 0; the message reports that no usable pluginIds are left, being empty or already
            // bound.
            if(0 == binding.getPluginIds().size()){
                br.setSuccess(false);
                br.setMsg("没有可用的pluginIds，为空或者已绑定");
                return br;
            }
            System.out.println("开始应用插件:"+ binding.getPluginIds() + " 到租户:"+ binding.getTenantId());

            // Clearing first means that a forced re-apply replaces earlier copies instead of
            // adding a second set; this call also runs the system-store deletion.
            postRemovePlugin(binding);


            //将插件配置复制到租户下再保存
            List<String> pluginId = binding.getPluginIds();
            String tenantId = binding.getTenantId();

            //DataDescription
            List<DataDescription> dataDescs = findPluginConfig(pluginId, DataDescription.class, null);
            if (!dataDescs.isEmpty()) {
                dataDescs.forEach(e-> {
                    // Nulling the id lets insert assign a new one instead of reusing the template
                    // document's id; every type below gets the same reset.
                    e.setId(null);
                    e.setTenantId(tenantId);
                });
                mongoTemplateTenant.insert(dataDescs, dataMapPickService.tenantCol(DataDescription.class));
            }

            //DataState
            List<DataState> dataStates = findPluginConfig(pluginId, DataState.class, null);
            if (!dataStates.isEmpty()) {
                dataStates.forEach(e -> {
                    e.setId(null);
                    e.setTenantId(tenantId);
                    // This is set once per element, but a single copied DataState is enough to
                    // mark the map as changed.
                    br.setChangeMap(true);
                });
                mongoTemplateTenant.insert(dataStates, dataMapPickService.tenantCol(DataState.class));
            }

            //Task
            List<Task> tasks = findPluginConfig(pluginId, Task.class, null);
            if (!tasks.isEmpty()) {
                tasks.forEach(e -> {
                    e.setId(null);
                    e.setTenantId(tenantId);
                    br.setChangeMap(true);
                });
                mongoTemplateTenant.insert(tasks, dataMapPickService.tenantCol(Task.class));
            }

            //flow
            List<FlowGraph> flows = findPluginConfig(pluginId, FlowGraph.class, null);
            if (!flows.isEmpty()) {
                flows.forEach(e-> {
                    e.setId(null);
                    e.setTenantId(tenantId);
                });
                mongoTemplateTenant.insert(flows, dataMapPickService.tenantCol(FlowGraph.class));
            }

            //Activity
            List<Activity> activities = findPluginConfig(pluginId, Activity.class, null);
            if (!activities.isEmpty()) {
                activities.forEach(e ->{
                     e.setId(null);
                     e.setTenantId(tenantId);
                 });
                mongoTemplateTenant.insert(activities, dataMapPickService.tenantCol(Activity.class));
            }

            //Project
            List<Project> projects = findPluginConfig(pluginId, Project.class, null);
            if (!projects.isEmpty()) {
                projects.forEach(e -> {
                    e.setId(null);
                    e.setTenantId(tenantId);
                });
                mongoTemplateTenant.insert(projects, dataMapPickService.tenantCol(Project.class));
            }

            //TenantObject
            List<Class> classes = getTenantMechanismClasses();
            for(Class c : classes){
                List<TenantObject> objects = findPluginConfig(pluginId, c, null);
                if (!objects.isEmpty()) {
                    objects.forEach(e -> {
                        e.setId(null);
                        e.setTenantId(tenantId);
                    });
                    mongoTemplateTenant.insert(objects, dataMapPickService.tenantCol(c));
                }
            }

             // Only ids that were not bound before get a binding record, so a forced re-apply
             // leaves existing bindings as they are.
             binding.getPluginIds().forEach(pid->{
                 if(! bindedIds.contains(pid)){
                     PluginBinding pluginBinding = new PluginBinding();
                     pluginBinding.setPluginId(pid);
                     pluginBinding.setTenantId(binding.getTenantId());
                     mongoTemplateTenant.save(pluginBinding);
                 }
             });

            br.setSuccess(true);
            return br;
        }
        br.setSuccess(false);
        br.setMsg("tenantId or pluginIds is null");
        return br;
    }

    /**
     * Deletes the tenant copies for the given ids and returns null in every case; a null or empty
     * id list returns at once without deleting anything.
     */
    @Override
    public List<TaskPathVo> postRemovePlugin(PluginBindingPo binding) throws DWException{
        if(CollectionUtils.isEmpty(binding.getPluginIds())){
            return null;
        }
        // The filter also matches tenantId, so copies of the same plugin held by other tenants
        // stay in place.
        Query queryDelete = Query.query(Criteria.where("tenantId").is(binding.getTenantId()).and("pluginId").in(binding.getPluginIds()));

        mongoTemplateTenant.remove(queryDelete, DataDescription.class, dataMapPickService.tenantCol(DataDescription.class));
        mongoTemplateTenant.remove(queryDelete, DataState.class,dataMapPickService.tenantCol(DataState.class));
        mongoTemplateTenant.remove(queryDelete, Task.class,dataMapPickService.tenantCol(Task.class));
        mongoTemplateTenant.remove(queryDelete, FlowGraph.class,dataMapPickService.tenantCol(FlowGraph.class));
        mongoTemplateTenant.remove(queryDelete, Activity.class,dataMapPickService.tenantCol(Activity.class));
        mongoTemplateTenant.remove(queryDelete, Project.class,dataMapPickService.tenantCol(Project.class));

        //页面配置处理
        mongoTemplateTenant.remove(queryDelete, PageView.class,dataMapPickService.tenantCol(PageView.class));
        // Adapter tables are addressed by collection name alone, which the static
        // tableTenantObjectAdaptation supplies.
        mongoTemplateTenant.remove(queryDelete, DataMapPickService.tableTenantObjectAdaptation(PageView.class));
        //此处理为适配器处理
        mongoTemplateTenant.remove(queryDelete, DataMapPickService.tableTenantObjectAdaptation(Project.class));
        mongoTemplateTenant.remove(queryDelete, DataMapPickService.tableTenantObjectAdaptation(Task.class));
        mongoTemplateTenant.remove(queryDelete, DataMapPickService.tableTenantObjectAdaptation(Activity.class));
        //机制配置处理
        List<Class> classes = getTenantMechanismClasses();
        for(Class c : classes){
            mongoTemplateTenant.remove(queryDelete, c,dataMapPickService.tenantCol(c));
        }

        // Any failure in the system-store pass is printed and swallowed, so tenant deletions
        // already done are kept and the caller sees no exception.
        try {
            postRemovePluginSystem(binding);
        } catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    // 删除系统级插件数据
    public List<TaskPathVo> postRemovePluginSystem(PluginBindingPo binding) throws DWException{
        if(CollectionUtils.isEmpty(binding.getPluginIds())){
            return null;
        }
        // Uses the same filter, keyed on the binding's tenantId, and the same collection sequence
        // as postRemovePlugin, but runs against the system store.
        Query queryDelete = Query.query(Criteria.where("tenantId").is(binding.getTenantId()).and("pluginId").in(binding.getPluginIds()));

        mongoTemplate.remove(queryDelete, DataDescription.class, dataMapPickService.tenantCol(DataDescription.class));
        mongoTemplate.remove(queryDelete, DataState.class,dataMapPickService.tenantCol(DataState.class));
        mongoTemplate.remove(queryDelete, Task.class,dataMapPickService.tenantCol(Task.class));
        mongoTemplate.remove(queryDelete, FlowGraph.class,dataMapPickService.tenantCol(FlowGraph.class));
        mongoTemplate.remove(queryDelete, Activity.class,dataMapPickService.tenantCol(Activity.class));
        mongoTemplate.remove(queryDelete, Project.class,dataMapPickService.tenantCol(Project.class));

        //页面配置处理
        mongoTemplate.remove(queryDelete, PageView.class,dataMapPickService.tenantCol(PageView.class));
        mongoTemplate.remove(queryDelete, DataMapPickService.tableTenantObjectAdaptation(PageView.class));
        //此处理为适配器处理
        mongoTemplate.remove(queryDelete, DataMapPickService.tableTenantObjectAdaptation(Project.class));
        mongoTemplate.remove(queryDelete, DataMapPickService.tableTenantObjectAdaptation(Task.class));
        mongoTemplate.remove(queryDelete, DataMapPickService.tableTenantObjectAdaptation(Activity.class));
        //机制配置处理
        List<Class> classes = getTenantMechanismClasses();
        for(Class c : classes){
            mongoTemplate.remove(queryDelete, c,dataMapPickService.tenantCol(c));
        }

        return null;
    }

    /**
     * Reads template records from the system store whose tenantId is "MECHANISM" and whose
     * pluginId is in the list. When col is given it names the collection; otherwise the collection
     * comes from the entity class mapping.
     */
    public <T extends TenantObject> List<T> findPluginConfig(List<String> pluginId, Class<T> c, String col) throws DWBusinessException {
        List<T> r = null;
        if(col != null){
            r =  mongoTemplate.find(Query.query(Criteria.where("tenantId").is("MECHANISM").and("pluginId").in(pluginId)), c, col);
        }else {
            r = mongoTemplate.find(Query.query(Criteria.where("tenantId").is("MECHANISM").and("pluginId").in(pluginId)), c);
        }
        return r;
    }

    /**
     * Removes this tenant's documents for the given plugin ids from one tenant collection named by
     * table, using the same tenantId and pluginId filter.
     */
    public void removeTenantPlugin(PluginBindingPo binding, String table){
        Query queryDelete = Query.query(Criteria.where("tenantId").is(binding.getTenantId()).and("pluginId").in(binding.getPluginIds()));
        mongoTemplateTenant.remove(queryDelete,table);

    }

    /**
     * Builds a new list on each call with MechanismDecision, MechanismDecisionTarget, PageView and
     * PluginRecord; the merge and both removal passes iterate this list.
     */
    public static List<Class> getTenantMechanismClasses(){
        List<Class> classes = new ArrayList<>();
        classes.add(MechanismDecision.class);
        classes.add(MechanismDecisionTarget.class);
        classes.add(PageView.class);
        classes.add(PluginRecord.class);
        return classes;
    }
}
