/*
 * Turns a layout DSL, given as a list of JSON-like objects taken from a TDR data state or a page
 * define, into a tree of component objects. analysisLayoutToComponent initialises the
 * DslAnalysisContext component context, then walks the list by each entry's "type" value. Tables,
 * forms, tab groups and layouts each get dedicated nested parsing. The types in COMPONENT_TYPE_MAP
 * are bound straight to their class, and any other type becomes a customize container. Layout
 * regions feed their groups back into analysisLayoutList, so layouts can nest to any depth. Once
 * the tree is built, select components held in the context under "SELECT" get their dictionary
 * options in one batched lookup, and the context is cleared whatever happens.
 */
package com.drarenor.athena.uibot.activity.service;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.TmDataState;
import com.drarenor.athena.uibot.activity.domain.TmDictByKey;
import com.drarenor.athena.uibot.component.SelectComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.CommonComponent;
import com.drarenor.athena.uibot.component.domain.CustomizeContainerComponent;
import com.drarenor.athena.uibot.component.domain.FormComponent;
import com.drarenor.athena.uibot.component.domain.GeneralContainComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.component.domain.GridComponent;
import com.drarenor.athena.uibot.component.domain.LayoutContainComponent;
import com.drarenor.athena.uibot.component.domain.QueryButtonComponent;
import com.drarenor.athena.uibot.component.domain.SelectComponent;
import com.drarenor.athena.uibot.component.domain.TabComponent;
import com.drarenor.athena.uibot.component.domain.TabGroupComponent;
import com.drarenor.athena.uibot.component.domain.ToolBarComponent;
import com.drarenor.athena.uibot.component.domain.TreeDataComponent;
import com.drarenor.athena.uibot.domain.DslAnalysisContext;
import com.drarenor.athena.uibot.service.dealWithService.DslComponentService;
import com.drarenor.athena.uibot.support.thememap.service.ThemeMapService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import static com.drarenor.athena.appcore.util.JsonUtils.jsonToListObject;
import static com.drarenor.athena.appcore.util.JsonUtils.jsonToObject;
import static com.drarenor.athena.appcore.util.JsonUtils.objectToString;

/**
 * 解析Dsl底部的布局组件
 */
@Service
public class DesignerDslLayoutService {

    /**
     * Builds typed field components for form groups and grid columns from their "type" value and
     * JSON.
     */
    @Autowired
    private DslComponentService dslComponentService;
    /**
     * Used only for the batched dictionary lookup that fills select options.
     */
    @Autowired
    private ThemeMapService themeMapService;

    /**
     * Layout types without a dedicated branch that are bound directly to a fixed class; any type
     * that is neither here nor dedicated becomes a CustomizeContainerComponent.
     */
    private static final Map<String, Class<?>> COMPONENT_TYPE_MAP = new HashMap<>();

    //初始化其他解析不了的Component解析器
    static {
        COMPONENT_TYPE_MAP.put("TOOLBAR", ToolBarComponent.class);
        COMPONENT_TYPE_MAP.put("ACTIVITY_TITLE", CommonComponent.class);
        COMPONENT_TYPE_MAP.put("TREEDATA", TreeDataComponent.class);
        COMPONENT_TYPE_MAP.put("CONTENT_QUERY_BUTTON", QueryButtonComponent.class);

    }

    /**
     * TDR模式解析布局DSL
     * @param dataState TDR数据状态
     * @return List<AbstractComponent> 返回完整的组件数据列表
     */
    public List<AbstractComponent> analysisLayoutDsl(TmDataState dataState){
        // The layout must be non-null, because analysisLayoutList iterates it directly.
        List<Object> layoutList = dataState.getLayout();
        return analysisLayoutToComponent(layoutList);
    }

    /**
     * PAGE_DEFINE模式解析布局DSL
     * @param executeContext
     * @param pageDefine
     * @return
     */
    public List<AbstractComponent> analysisLayoutDsl(ExecuteContext executeContext,PageDefine pageDefine){
        // Takes the same parse path as the TDR variant, using the page define's layout objects.
        List<Object> layoutList = pageDefine.getLayoutObj();
        List<AbstractComponent> componentList = analysisLayoutToComponent(layoutList);

        return componentList;
    }

    /**
     * Shared entry point for both modes; it returns the top-level components in input order, and
     * nested components hang off their parents.
     */
    public List<AbstractComponent> analysisLayoutToComponent(List<Object> tmLayoutList){
        List<AbstractComponent> componentList;//保存布局的所有组件dsl对象列表

        try{
            // The context must exist before parsing and is read by processComponent afterwards;
            // the finally clears it even if parsing or the dictionary lookup throws, so the next
            // parse does not see this layout's entries.
            DslAnalysisContext.initComponentContext();
            //解析布局解析器 tmLayoutJsonObjectArr
            componentList = analysisLayoutList(tmLayoutList);
            //解析布局中组件的参数填充
            processComponent();
        }finally {
            //清理布局解析上下文，不管发生什么问题，后续的解析上下文都要清理布局的数据
            DslAnalysisContext.clearComponentContext();
        }
        // Only reached when both parsing and option filling succeed; otherwise the exception
        // propagates after the cleanup.
        return componentList;
    }

    /**
     * 处理解析出来的组件的字段值 主要处理select 需要查询字典，优化了批量查询
     */
    private void processComponent(){
        // Example: selects s1 and s2 with enumKey "A" and s3 with "B", all without options, give
        // one lookup for [A, B]; the "A" dictionary list is then converted separately for s1 and
        // s2.
        Map<String, List<AbstractComponent>> componentContext = DslAnalysisContext.getComponentContext();
        List<AbstractComponent> select = componentContext.get("SELECT");
        if(CollectionUtils.isNotEmpty(select)){
            Map<String,List<AbstractComponent>> enumKeySelect = Maps.newHashMap();
            for(AbstractComponent component:select){
                // Assumes every entry registered under "SELECT" is a SelectComponent.
                SelectComponent selectComponent = (SelectComponent) component;
                // Selects that already carry options, or have a blank enumKey, are left untouched
                // and are not part of the lookup.
                if(StringUtils.isNotBlank(selectComponent.getEnumKey()) && CollectionUtils.isEmpty(selectComponent.getOptions())){
                    List<AbstractComponent> selectList = enumKeySelect.computeIfAbsent(
                            selectComponent.getEnumKey(), k-> Lists.newArrayList());
                    selectList.add(selectComponent);
                }
            }
            Set<String> set = enumKeySelect.keySet();
            if(CollectionUtils.isNotEmpty(set)){
                // One service call covers all distinct enum keys instead of one call per select.
                Map<String, List<TmDictByKey>> dictOptions = themeMapService.getDictOptionsByKeyList(Lists.newArrayList(set));
                if(dictOptions!=null){
                    dictOptions.forEach((k,v)->{
                        List<AbstractComponent> selectList = enumKeySelect.get(k);
                        for (AbstractComponent component : selectList) {
                            // Each component gets its own list, and options are built with that
                            // component's data type, so two selects sharing a key can end up with
                            // different option shapes.
                            List<Map<String, Object>> options = Lists.newArrayListWithCapacity(v.size());
                            for (TmDictByKey dict : v) {
                                options.add(SelectComponentImpl.getDicOption(dict,component.getDataType())) ;
                            }
                            component.setOptions(options);
                        };
                    });
                }
            }
        }

    }

    /**
     * 分解dsl布局对象集合，初始化组件信息
     * @param tmLayoutList 组件集合
     * @return
     */
    private List<AbstractComponent> analysisLayoutList(List<Object> tmLayoutList){

        //解析布局列表
        List<AbstractComponent> dslComponentList = new ArrayList<>();//组装的所有组件信息

        // Dispatches on "type"; the order of the output list matches the order of the input
        // entries.
        for(Object tmLayout : tmLayoutList){
            // Accepts maps, beans or JSON strings alike and normalises them to a JSONObject.
            JSONObject tmLayoutJsonObject = JSONObject.fromObject(tmLayout);//布局对象，不含dsl
            //判断布局对象不是有错误，没有类型信息的跳过
            if(!tmLayoutJsonObject.containsKey("type")){
                continue;
            }
            String type = tmLayoutJsonObject.getString("type");
            if("ATHENA_TABLE".equals(type)){
                //表格类中包含很多类似表单的组件。所以单独处理
                GridComponent gridComponent = getInitGridComponent(tmLayoutJsonObject);
                dslComponentList.add(gridComponent);
            }else if("FORM_LIST".equals(type)){
                //表单类，和表格类似，要额外初始化一下
                FormComponent formComponent = getInitFormComponent(tmLayoutJsonObject);
                dslComponentList.add(formComponent);
            }else if("TABS".equals(type)){
                //标签组件，和表格类似，要额外初始化一下
                TabGroupComponent tabGroupComponent = getInitTabGroupComponent(tmLayoutJsonObject);
                dslComponentList.add(tabGroupComponent);
            }else if("LAYOUT".equals(type)){
                //布局组件，和表格类似，要额外初始化一下
                LayoutContainComponent layoutContainComponent = getInitLayoutContainComponent(tmLayoutJsonObject);
                dslComponentList.add(layoutContainComponent);
            }else {
                if(COMPONENT_TYPE_MAP.containsKey(type)){
                    //查找是否有特殊的componentClass需要初始化
                    Class<?> componentClass = COMPONENT_TYPE_MAP.get(type);

                    AbstractComponent component = (AbstractComponent) jsonToObject(objectToString(tmLayoutJsonObject),componentClass);
                    dslComponentList.add(component);
                }else {
                    //走到else里的是一定是未知的组件类型。走客制化布局自定义插件的组件
                    CustomizeContainerComponent customizeComponent = getInitCustomizeComponent(tmLayoutJsonObject);
                    dslComponentList.add(customizeComponent);
                }
            }
        }
        //判断是否属于表单+任意组件的模式，如果是，那么将前面的表单作为收拢区域
        if(CollectionUtils.isNotEmpty(dslComponentList) && dslComponentList.get(0) instanceof FormComponent && dslComponentList.size()>1){
            dslComponentList.get(0).setCollapse(true);
        }
        return dslComponentList;
    }

    /**
     * 初始化布局里的标签组件，单独处理关联的一些表单和表格
     * @param tmLayoutJsonObject
     * @return
     */
    private TabGroupComponent getInitTabGroupComponent(JSONObject tmLayoutJsonObject) {
        // The whole JSON is bound first, and then the tabs are replaced by the freshly built list
        // below, so whatever the binder placed there is discarded.
        TabGroupComponent tabGroupComponent = jsonToObject(objectToString(tmLayoutJsonObject),TabGroupComponent.class);
        List<AbstractComponent> tabs = new ArrayList<>();
        tabGroupComponent.setTabs(tabs);

        if(tmLayoutJsonObject.containsKey("tabs")){
            JSONArray groupArr = JSONArray.fromObject(tmLayoutJsonObject.get("tabs"));
            for(Object groupObj : groupArr){
                TabComponent tabComponent = jsonToObject(objectToString(groupObj), TabComponent.class);
                // Likewise resets the bound group so that only the components parsed below end up
                // in it.
                tabComponent.setGroup(new ArrayList<>());
                //解析出标签下的除了基础组件的组建
                JSONObject groupObject = JSONObject.fromObject(groupObj);
                if(groupObject.containsKey("group")){
                    JSONArray groupComps = JSONArray.fromObject(groupObject.get("group"));
                    for(Object groupComp : groupComps){
                        JSONObject group = JSONObject.fromObject(groupComp);
                        // Unlike the top level, tab group entries are not checked for a "type" key
                        // before it is read. Only tables and forms get nested parsing here; any
                        // other type, including TABS, LAYOUT or a mapped type, becomes a customize
                        // container.
                        if("ATHENA_TABLE".equals(group.getString("type"))){
                            //表格类中包含很多类似表单的组件。所以单独处理
                            GridComponent gridComponent = getInitGridComponent(group);
                            tabComponent.getGroup().add(gridComponent);
                        }else if("FORM_LIST".equals(group.getString("type"))){
                            //表单类，和表格类似，要额外初始化一下
                            FormComponent formComponent = getInitFormComponent(group);
                            tabComponent.getGroup().add(formComponent);
                        }else{
                            //走到else里的是一定是未知的组件类型。走客制化布局自定义插件的组件
                            CustomizeContainerComponent customizeContainerComponent = getInitCustomizeComponent(group);
                            tabComponent.getGroup().add(customizeContainerComponent);
                        }
                    }
                }
                tabs.add(tabComponent);
            }
        }
        return tabGroupComponent;
    }

    /**
     * 初始化布局里的表单，单独处理关联的dsl表格信息
     * @param tmLayoutJsonObject
     * @return
     */
    private FormComponent getInitFormComponent(JSONObject tmLayoutJsonObject) {
        //formComponent里的条件组件要处理
        FormComponent formComponent = jsonToObject(objectToString(tmLayoutJsonObject),FormComponent.class);
        // Field entries with a "type" are built by dslComponentService, and untyped ones fall back
        // to a plain CommonComponent, so no entry is dropped.
        List<AbstractComponent> group = new ArrayList<>();
        if(tmLayoutJsonObject.containsKey("group")){
            JSONArray groupArr = tmLayoutJsonObject.getJSONArray("group");
            for(Object groupObj : groupArr){
                //开始解析每一个组件
                JSONObject groupObject = JSONObject.fromObject(groupObj);
                if(groupObject.containsKey("type")) {
                    group.add(dslComponentService.getDslComponent(groupObject.getString("type"), groupObject));
                }else{
                    group.add(jsonToObject(objectToString(groupObj),CommonComponent.class));
                }
            }
            // The group is only replaced when the key is present; otherwise whatever the binder
            // produced stays.
            formComponent.setGroup(group);
        }
        return formComponent;
    }

    /**
     * 解析dsl布局的table的参数
     * @param tmLayoutJsonObject
     * @return
     */
    private GridComponent getInitGridComponent(JSONObject tmLayoutJsonObject){
        // Column definitions are rebuilt in the same way: each definition is bound, and then its
        // "columns" are turned into typed or common components.
        GridComponent gridComponent = jsonToObject(objectToString(tmLayoutJsonObject), GridComponent.class);
        List<GridColumnDef> columnDefs = new ArrayList<>();
        if(tmLayoutJsonObject.containsKey("columnDefs")){
            JSONArray columnDefsArr = JSONArray.fromObject(tmLayoutJsonObject.get("columnDefs"));
            for(Object columnDefObj : columnDefsArr){
                JSONObject columnDefObject = JSONObject.fromObject(columnDefObj);
                GridColumnDef columnDef = jsonToObject(objectToString(columnDefObject),GridColumnDef.class);
                List<AbstractComponent> columns = new ArrayList<>();
                if(columnDefObject.containsKey("columns")){
                    JSONArray columnsArr = JSONArray.fromObject(columnDefObject.get("columns"));
                    for(Object columnObj : columnsArr){
                        JSONObject columnObject = JSONObject.fromObject(columnObj);
                        if(columnObject.containsKey("type")){
                            columns.add(dslComponentService.getDslComponent(columnObject.getString("type"),columnObject));
                        }else{
                            columns.add(jsonToObject(
                                    objectToString(columnObj), CommonComponent.class));
                        }
                    }
                }
                columnDef.setColumns(columns);
                columnDefs.add(columnDef);
            }
            // As with forms, columnDefs are overwritten only when the JSON has the key.
            gridComponent.setColumnDefs(columnDefs);
        }
        return gridComponent;
    }

    /**
     * 初始化布局组件
     * @param tmLayoutJsonObject
     * @return
     */
    public LayoutContainComponent getInitLayoutContainComponent(JSONObject tmLayoutJsonObject) {
        //处理布局的四个容器区域
        //头部初始化
        GeneralContainComponent header = getInitRegionComponent(tmLayoutJsonObject,"header");
        //侧边区初始化
        GeneralContainComponent sider = getInitRegionComponent(tmLayoutJsonObject,"sider");
        //主体内容
        GeneralContainComponent content = getInitRegionComponent(tmLayoutJsonObject,"content");
        //底部初始化
        GeneralContainComponent footer = getInitRegionComponent(tmLayoutJsonObject,"footer");

        //组装布局
        LayoutContainComponent layoutContainComponent = jsonToObject(objectToString(tmLayoutJsonObject),LayoutContainComponent.class);
        // The four setters replace whatever binding produced for the regions; null means the
        // region was absent, had no group, or parsed to no components. The regions are parsed
        // before binding because parsing removes empty regions from the JSON.
        layoutContainComponent.setHeader(header);
        layoutContainComponent.setSider(sider);
        layoutContainComponent.setContent(content);
        layoutContainComponent.setFooter(footer);
        return layoutContainComponent;
    }

    /**
     * 初始化布局容器
     * @param tmLayoutJsonObject  结构对象
     * @param key 要处理的容器key
     * @return
     */
    public GeneralContainComponent getInitRegionComponent(JSONObject tmLayoutJsonObject,String key){
        // Returns null for a missing region without touching the JSON.
        if(!tmLayoutJsonObject.containsKey(key)){
            return null;
        }
        //解析容器组件列表
        JSONObject regionJsonObject = tmLayoutJsonObject.getJSONObject(key);
        if(!regionJsonObject.containsKey("group")){
            // Removes the key from the caller's JSON object, so later binding of that object sees
            // no such region.
            tmLayoutJsonObject.remove(key);
            return null;
        }
        JSONArray subComponentArr = regionJsonObject.getJSONArray("group");

        // Round-trips the array into a plain object list, the form that analysisLayoutList
        // iterates.
        List<Object> tmLayoutList = jsonToListObject(objectToString(subComponentArr), Object.class);

        //解析此容器下布局组件列表
        List<AbstractComponent> componentList = analysisLayoutList(tmLayoutList);
        // Empty exactly when the group had no entry with a "type", because every typed entry
        // yields a component; such a region is removed like a group-less one.
        if(CollectionUtils.isEmpty(componentList)){
            tmLayoutJsonObject.remove(key);
            return null;
        }

        //基础属性赋值
        GeneralContainComponent generalContainComponent =
                jsonToObject(regionJsonObject.toString(),GeneralContainComponent.class);

        // The parsed components replace the raw group that the binder read from the region JSON.
        generalContainComponent.setGroup(componentList);

        return generalContainComponent;
    }

    /**
     * 处理客制化布局信息
     * @param tmLayoutJsonObject
     * @return
     */
    private CustomizeContainerComponent getInitCustomizeComponent(JSONObject tmLayoutJsonObject){
        // Plain binding with no nested parsing, so any children stay as whatever the binder makes
        // of them.
        CustomizeContainerComponent customizeComponent = jsonToObject(objectToString(tmLayoutJsonObject),CustomizeContainerComponent.class);
        return customizeComponent;
    }
}
