/*
 * Static helpers that configure a GridComponent while a page is built from a BuildContext: toolbar
 * visibility, checkbox selection, column filtering, advanced search, per-grid settings from the
 * page definition, and user-defined order settings. Most helpers read the PageDefine and
 * ExecuteContext and change the grid in place. handleGridSetting copies a matching GridSetting's
 * search fields into the grid's temporary searchInfoTemp. advancedSearchHandle then turns those
 * fields into query search info and common conditions and clears the temporary list, so it must
 * run after handleGridSetting for search fields to appear. Hidden toolbar entries collect in the
 * setting's hideDefaultToolbar array.
 */
package com.drarenor.athena.uibot.util;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.BooleanUtil;

import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.CommonSearchCondition;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.QueryDTO;
import com.drarenor.athena.uibot.activity.domain.SearchCondition;
import com.drarenor.athena.uibot.activity.domain.SearchConditionGroup;
import com.drarenor.athena.uibot.activity.domain.gridsetting.GridSetting;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.AllFields;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.component.domain.GridComponent;
import com.drarenor.athena.uibot.domain.ActionSearchInfoMapping;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.support.audc.AudcService;
import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.BooleanUtils;

public class GridComponentUtil {

    private GridComponentUtil() {
    }

    /**
     * Builds a new setting object whose hideDefaultToolbar array lists composite-sort, setting and
     * advanced-search, so each caller gets its own instance.
     */
    public static JSONObject buildHideDefaultToolbar() {
        JSONArray settingList = new JSONArray();
        settingList.add("composite-sort");
        settingList.add("setting");
        settingList.add("advanced-search");
        JSONObject hideDefaultToolbar = new JSONObject();
        hideDefaultToolbar.put("hideDefaultToolbar", settingList);
        return hideDefaultToolbar;
    }


    /**
     * Only in the DIALOG pattern: replaces the grid's whole setting object with the hide-toolbar
     * setting, dropping whatever the setting held before, clears the scroll type, disables
     * user-defined columns and turns off column width saving.
     */
    public static void hideDefaultToolbarSet(BuildContext buildContext, GridComponent gridComponent) {
        ExecuteContext executeContext = buildContext.getExecuteContext();
        //判断是否需要隐藏
        if (hideDefaultToolbar(executeContext)) {
            //弹窗模式，隐藏默认的工具栏
            //配置项1
            gridComponent.setScrollType(null);
            gridComponent.setSetting(buildHideDefaultToolbar());
            //配置项2
            gridComponent.setDisabledUserDefined(true);
            //配置项3
            gridComponent.setSaveColumnsWidth(false);
        }
    }

    /**
     * 多选
     * @param buildContext
     * @param gridComponent
     */
    public static void checkboxHandle(BuildContext buildContext, GridComponent gridComponent) {
        // In designer mode on the DATA_ENTRY pattern the method returns early and leaves the
        // checkbox flags untouched.
        ExecuteContext executeContext = buildContext.getExecuteContext();
        //基底不需要设置
        if (BooleanUtils.isTrue(executeContext.getIsDesigner()) && PatternUtil.isBaseData(executeContext.getPattern())) {
            return;
        }

        // Checkbox mode is on only when the page's submit type is marked as batch; merging then
        // follows the page's multipleSelectMerge flag, and every other case turns both flags off.
        PageDefine pageDefine = buildContext.getPageDefine();
        //这些模式需要通过is_batch来控制是否多选
        if (pageDefine.getSubmitType() != null && BooleanUtils.isTrue(pageDefine.getSubmitType().getIsBatch())){
            gridComponent.setCheckboxMerge(pageDefine.getMultipleSelectMerge());
            //滚动模式也需要走这块
            gridComponent.setCheckbox(true);

            if (buildContext.getQueryResultSet() != null){
                // Every main-query row gets a fresh random uibot_id and uibot_checked=false, so
                // each row has a distinct id and starts unchecked; the result maps are changed in
                // place and the main query result must be present.
                for (Map<String, Object> sourceDatum : buildContext.getQueryResultSet().getMainQueryResult().getData()) {
                    sourceDatum.put("uibot_id", UUID.randomUUID().toString());
                    sourceDatum.put("uibot_checked", false);
                }
            }
        }else{
            //默认非多选
            gridComponent.setCheckbox(false);
            gridComponent.setCheckboxMerge(false);
        }

    }

    /**
     * Returns true only when paging is on and at least one field in allFields is filterable; the
     * column flags are then recomputed and the filter mode becomes condition. In every other case
     * the grid is left unchanged and false is returned.
     */
    public static boolean headSearchHandle(BuildContext buildContext, GridComponent gridComponent) {
        PageDefine pageDefine = buildContext.getPageDefine();
        if (Objects.isNull(pageDefine) || !Boolean.TRUE.equals(pageDefine.getEnablePaging())) {
            return false;
        }

        // A null allFields is treated as empty. The map holds fullName to true for each filterable
        // field, and duplicate full names keep the first entry instead of throwing.
        List<AllFields> allFields = gridComponent.getAllFields();
        // 可过滤的字段
        Map<String, Boolean> filterableMap = Optional.ofNullable(allFields).orElse(Lists.newArrayList())
                .stream().filter(field -> BooleanUtils.isTrue(field.getFilterable()))
                .collect(Collectors.toMap(AllFields::getFullName, AllFields::getFilterable, (v1, v2) -> v1));
        if (MapUtils.isNotEmpty(filterableMap)) {
            // 设置开启高级搜索
            gridComponent.getColumnDefs().forEach(colDef -> {
                // 1.若当前列头所有字段的filterable属性都为false，则将当前列头设置为不可排序和不可过滤
                // 2."操作"组件设置filterable=false
                boolean filterable = setFilterable(colDef.getColumns(), filterableMap);
                colDef.setFilterable(filterable);
                // The first column decides whether this definition is a button group; a button
                // group is made unfilterable and unsortable whatever its fields say.
                boolean isBtnGroup = "UIBOT_BUTTON_GROUP".equals(colDef.getColumns().get(0).getType());
                if (isBtnGroup) {
                    colDef.setFilterable(false);
                    // 操作组件排序设置为false
                    colDef.setSortable(false);
                }
            });
            gridComponent.setFilterMode("condition");
        } else {
            return false;
        }
        return true;
    }

    // 开启高级搜索
    public static void advancedSearchHandle(BuildContext buildContext, GridComponent gridComponent) {
        // Same as the three-argument form with no metadata field, so the multi-header check is
        // skipped.
        advancedSearchHandle(buildContext, gridComponent,null);
    }

    // 开启高级搜索
    public static void advancedSearchHandle(BuildContext buildContext, GridComponent gridComponent, MetadataField metadataField) {
        // Advanced search is shown only when the field has a single header, paging is on, the grid
        // has query info and some search fields remain from the grid setting; every other path
        // hides the advanced-search toolbar entry. Only the path that reaches the end clears
        // searchInfoTemp; the three early returns leave it as it is.
        if (metadataField != null && metadataField.isNotSingleHead()){
            //多表头不能设置高级搜索
            hideAdvancedSearch(gridComponent);
            return;
        }

        PageDefine pageDefine = buildContext.getPageDefine();
        // Hutool's isTrue treats a null enablePaging as off.
        if (pageDefine == null || !BooleanUtil.isTrue(pageDefine.getEnablePaging())) {
            // 判断条件为当前按钮开启分页模式,则该按钮的共通查询条件才会生效
            hideAdvancedSearch(gridComponent);
            return;
        }
        QueryDTO queryInfo = gridComponent.getQueryInfo();
        if (queryInfo == null) {
            hideAdvancedSearch(gridComponent);
            return;
        }

        List<ActionSearchInfoMapping> searchInfoTemp = gridComponent.getSearchInfoTemp();

        //处理页面定义中设置的搜索栏名称
        resetSearchInfoSearchName(gridComponent, searchInfoTemp);

        // Runs after resetSearchInfoSearchName, so entries without a field or data type are
        // already gone and each remaining entry has a display name; a null list gives null search
        // info.
        queryInfo.setSearchInfo(convertToMap(searchInfoTemp));

        if (CollectionUtils.isNotEmpty(searchInfoTemp)) {
            ExecuteContext executeContext = buildContext.getExecuteContext();
            // The AudcService bean is looked up from the Spring context on each call. It supplies
            // common conditions for this activity, page code, grid schema and locale.
            AudcService audcService = SpringUtil.getBean(AudcService.class);
            List<CommonSearchCondition> searchConditions = audcService.getSearchConditions(executeContext.getTmActivityId(),
                    executeContext.getPageCode(), gridComponent.getSchema(), executeContext.getLocale());
            if (CollectionUtils.isNotEmpty(searchConditions)) {
                // Common conditions that carry a search name take the name of the matching grid
                // search field, so their labels agree with the grid's search bar.
                processSearchConditions(searchInfoTemp, searchConditions);
            }
            // Stored on the query even when the list is null or empty.
            queryInfo.setCommonSearchConditions(searchConditions);
            gridComponent.setFilterMode("condition");
        } else {
            hideAdvancedSearch(gridComponent);
        }
        //搜索栏使用临时对象，构造器返回前需要置空
        gridComponent.setSearchInfoTemp(null);
    }

    /**
     * 处理导入条件的搜索栏名称
     *
     * @param searchInfoTemp               活动行级设置的搜索栏
     * @param commonSearchConditionList 活动共通条件的搜索栏
     */
    private static void processSearchConditions(List<ActionSearchInfoMapping> searchInfoTemp,
                                                List<CommonSearchCondition> commonSearchConditionList) {
        // Walks each condition, then each group, then each query group. Only conditions that
        // already have a non-blank search name are renamed, taking the name of a grid entry with
        // the same searchField; conditions with no matching grid field keep their own name.
        if (CollectionUtils.isNotEmpty(commonSearchConditionList)) {
            for (CommonSearchCondition commonSearchCondition : commonSearchConditionList) {
                List<SearchConditionGroup> searchConditions = commonSearchCondition.getSearchConditions();
                if (CollectionUtils.isEmpty(searchConditions)) {
                    continue;
                }
                for (SearchConditionGroup searchCondition : searchConditions) {
                    List<SearchCondition> queryGroup = searchCondition.getQueryGroup();
                    if (CollectionUtils.isEmpty(queryGroup)) {
                        continue;
                    }

                    for (SearchCondition condition : queryGroup) {
                        String searchName = condition.getSearchName();
                        if (StringUtils.isNotBlank(searchName)) {
                            // The grid entry's searchField is the receiver of equals;
                            // resetSearchInfoSearchName has already removed entries where it is
                            // empty.
                            Optional<ActionSearchInfoMapping> tempSearch = searchInfoTemp.stream().filter(e -> e.getSearchField().equals(condition.getSearchField())).findAny();
                            tempSearch.ifPresent(e -> condition.setSearchName(e.getSearchName()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides composite sort when the grid has no setting, the setting has no orderFields key, or
     * orderFields is an empty array.
     */
    public static void hideCompositeSortIfNecessary(GridComponent gridComponent) {
        JSONObject setting = gridComponent.getSetting();
        if (setting == null || !setting.containsKey("orderFields") || (setting.containsKey("orderFields") && CollectionUtils.isEmpty(setting.getJSONArray("orderFields")))) {
            hideToolBarElement(gridComponent, "composite-sort");
        }
    }

    /**
     * 将SearchInfoMapping列表转换成Map列表
     *
     * @param searchInfo SearchInfoMapping列表
     * @return 返回Map列表
     */
    private static List<Map> convertToMap(List<ActionSearchInfoMapping> searchInfo) {
        // Each mapping bean becomes a property map through Hutool's BeanUtil; null input gives
        // null rather than an empty list, and an empty input gives an empty list.
        List<Map> result = Lists.newArrayList();
        if (searchInfo == null) {
            return null;
        }
        for (ActionSearchInfoMapping searchInfoMapping : searchInfo) {
            Map<String, Object> map = BeanUtil.beanToMap(searchInfoMapping);
            result.add(map);
        }
        return result;
    }

    /**
     * 处理高级搜索的label名称,优先取页面定义中设置的名称
     *
     * @param gridComponent 指定的gird
     * @param searchInfoList 页面定义中设置的搜索栏对应的字段
     */
    private static void resetSearchInfoSearchName(GridComponent gridComponent, List<ActionSearchInfoMapping> searchInfoList) {
        // Nothing happens for a null or empty list; otherwise the header names are gathered once
        // and then used for every entry.
        if (CollectionUtils.isEmpty(searchInfoList)) {
            return;
        }

        Map<String, String> headerNameMap = getHeaderNameMap(gridComponent);
        Iterator<ActionSearchInfoMapping> searchInfoMappingIterator = searchInfoList.iterator();
        // Entries missing searchField or dataType are removed from the caller's list through the
        // iterator. The label is chosen in order: the configured search name, then the column
        // header for that field, then the field name. For example, field amount with no name and
        // header Total gets Total.
        while (searchInfoMappingIterator.hasNext()) {
            ActionSearchInfoMapping searchInfo = searchInfoMappingIterator.next();
            String searchField = searchInfo.getSearchField();
            String dataType = searchInfo.getDataType();
            if (StringUtils.isEmpty(searchField) || StringUtils.isEmpty(dataType)) {
                searchInfoMappingIterator.remove();
                continue;
            }

            String searchName = searchInfo.getSearchName();
            if (StringUtils.isNotBlank(searchName)) {
                searchInfo.setSearchName(searchName);
            } else if (StringUtils.isNotBlank(headerNameMap.get(searchField))) {
                searchInfo.setSearchName(headerNameMap.get(searchField));
            } else {
                searchInfo.setSearchName(searchInfo.getSearchField());
            }
        }
    }

    /**
     * Maps column schema to header name. For a definition with more than one column and a
     * non-blank group header, labels become group-column: group Amount with columns Tax and Net
     * gives Amount-Tax and Amount-Net. A later column with the same schema overwrites an earlier
     * one.
     */
    private static Map<String, String> getHeaderNameMap(GridComponent gridComponent) {
        List<GridColumnDef> columnDefs = gridComponent.getColumnDefs();
        List<AllFields> allFields = gridComponent.getAllFields();

        Map<String, String> headerNameMap = new HashMap<>();
        columnDefs.forEach(columnDef -> {
            List<AbstractComponent> columns = columnDef.getColumns();
            columns.forEach(column -> {
                String schema = column.getSchema();
                String headerName = column.getHeaderName();
                if (columns.size() > 1 && StringUtils.isNotBlank(columnDef.getHeaderName())) {
                    headerName = columnDef.getHeaderName() + '-' + headerName;
                }
                headerNameMap.put(schema, headerName);
            });
        });
        // Entries from allFields only fill names that no column definition has set, so column
        // headers take precedence.
        Optional.ofNullable(allFields).orElse(Lists.newArrayList()).forEach(allField -> String.valueOf(headerNameMap.putIfAbsent(allField.getName(), allField.getHeaderName())));
        return headerNameMap;
    }

    /**
     * 处理页面定义中的 gridSetting
     *
     * @param gridComponent  grid 组件
     * @param metadataField  对应主查询或子查询的元数据
     * @param pageDefine     页面定义
     */

    public static void handleGridSetting(GridComponent gridComponent, MetadataField metadataField, PageDefine pageDefine) {
        // Matches the GridSetting using the metadata field's path as the grid path.
        handleGridSetting(gridComponent, pageDefine, metadataField.getPath());
    }

    /**
     * 处理页面定义中的 gridSetting
     *
     * @param gridComponent  grid 组件
     * @param pageDefine     页面定义
     */

    public static void handleGridSetting(GridComponent gridComponent, PageDefine pageDefine) {
        // Matches the GridSetting using the grid's own path.
        handleGridSetting(gridComponent, pageDefine, gridComponent.getPath());
    }

    /**
     * 处理页面定义中的 gridSetting
     *
     * @param gridComponent  grid 组件
     * @param pageDefine     页面定义
     * @param gridPath       grid路径
     */

    private static void handleGridSetting(GridComponent gridComponent, PageDefine pageDefine, String gridPath) {
        // Only ATHENA_TABLE grids are configured. The first non-null GridSetting that matches
        // schema and path is used, and its values overwrite the grid's fields even where they are
        // null.
        if (!"ATHENA_TABLE".equals(gridComponent.getType())) {
            return;
        }

        if (CollectionUtils.isEmpty(pageDefine.getGridSettings())) {
            return;
        }

        String gridSchema = gridComponent.getSchema();
        // 获取指定的grid setting
        Optional<GridSetting> optional = pageDefine.getGridSettings().stream().filter(Objects::nonNull)
                .filter(gridSetting -> matchGridSetting(gridPath, gridSchema, gridSetting)
                ).findFirst();
        if (optional.isPresent()) {
            GridSetting gridSetting = optional.get();
            gridComponent.setSelectStatusBar(gridSetting.getSelectStatusBar());
            gridComponent.setTreeDataOption(gridSetting.getTreeDataOption());
            gridComponent.setOrderFields(gridSetting.getOrderFields());
            gridComponent.setFilterMode(gridSetting.getFilterMode());
            // Held only until advancedSearchHandle turns it into query search info and clears it.
            gridComponent.setSearchInfoTemp(gridSetting.getSearchInfo());
        }
    }

    // 是否为指定局部 gird
    private static boolean matchGridSetting(String gridPath, String gridSchema, GridSetting gridSetting) {
        // The schema must match exactly. Blank paths on both sides, such as null against an empty
        // string, count as a match; otherwise the paths must be equal.
        if (!StringUtils.equals(gridSchema, gridSetting.getGridSchema())) {
            return false;
        }
        if (StringUtils.isBlank(gridPath) && StringUtils.isBlank(gridSetting.getGridPath())) {
            return true;
        }

        return StringUtils.equals(gridPath, gridSetting.getGridPath());
    }

    /**
     * Sets each column's filterable flag from the map by full schema, defaulting to false. It
     * returns true when any column at any depth is filterable. Example: columns a (true in the
     * map) and b (absent) become a=true and b=false, and the result is true. A nested
     * GridColumnDef also gets its own flag from its full schema after its children are done.
     */
    private static boolean setFilterable(List<AbstractComponent> columns, Map<String, Boolean> filterableMap) {
        boolean result = false;
        if (CollectionUtils.isEmpty(columns)) {
            return result;
        }
        for (AbstractComponent column : columns) {
            // 多表头情况需要递归处理
            if (column instanceof GridColumnDef){
                // The recursive call comes before the || operator, so it always runs and nested
                // columns always get their flags even when result is already true.
                result = setFilterable(((GridColumnDef)column).getColumns(), filterableMap) || result;
            }
            column.setFilterable(filterableMap.getOrDefault(column.getFullSchema(), Boolean.FALSE));
            result = result || column.getFilterable();
        }
        return result;
    }

    private static void hideAdvancedSearch(GridComponent gridComponent) {
        hideToolBarElement(gridComponent, "advanced-search");
    }

    /**
     * Adds type to hideDefaultToolbar without duplicates. An existing setting is changed in place.
     * A missing setting is replaced by a new object, which has no array yet and so is attached to
     * the grid in the else branch.
     */
    private static void hideToolBarElement(GridComponent gridComponent, String type) {
        JSONObject setting = gridComponent.getSetting();
        if (setting == null) {
            setting = new JSONObject();
        }

        if (setting.containsKey("hideDefaultToolbar")) {
            JSONArray settingsArr = setting.getJSONArray("hideDefaultToolbar");
            if (!settingsArr.contains(type)) {
                settingsArr.add(type);
            }
        } else {
            JSONArray settingList = new JSONArray();
            settingList.add(type);
            setting.put("hideDefaultToolbar", settingList);
            gridComponent.setSetting(setting);
        }
    }

    /**
     * Only for the SIGN-DOCUMENT and SINGLE-DOCUMENT categories. suppressAutoAddRow defaults to
     * false, then it is read from the page settings entry keyed by the grid schema when that entry
     * mentions it.
     */
    public static void suppressAutoAddRowSet(BuildContext buildContext, GridComponent gridComponent) {
        ExecuteContext executeContext = buildContext.getExecuteContext();
        //判断是否需要设置
        if (supportAutoAddRow(executeContext)) {
            PageDefine pageDefine = buildContext.getPageDefine();
            JSONObject settings = pageDefine.getSettings();
            gridComponent.setSuppressAutoAddRow(false);
            if (null != settings && CollectionUtils.isNotEmpty(settings.keySet())) {
                for (Object key : settings.keySet()) {
                    if (key.equals(gridComponent.getSchema())) {
                        // The test runs on the entry's text form; the flag itself is read from the
                        // parsed object and cast to Boolean.
                        if (settings.get(key).toString().contains("suppressAutoAddRow")) {
                            JSONObject suppressAutoAddRowObj = JSONObject.fromObject(settings.get(key));
                            gridComponent.setSuppressAutoAddRow((Boolean) suppressAutoAddRowObj.get("suppressAutoAddRow"));
                        }
                    }
                }

            }
        }
    }

    /**
     * 更新settings的order
     *
     * @param pageDefine
     * @param gridComponent
     */
    public static void appendUserSettingOrder(PageDefine pageDefine, GridComponent gridComponent) {
        // Does nothing unless the page has a user setting. Only user settings whose key matches
        // the grid schema are merged into the grid's setting object.
        if (!pageDefine.hasUserSetting()) {
            return;
        }
        for (Object key : pageDefine.getUserSetting().keySet()) {
            String keyStr = key.toString();
            // Only the last dot-separated part of the key is compared, so key detail.items matches
            // a grid with schema items.
            String actualKey = keyStr.contains(".") ? keyStr.substring(keyStr.lastIndexOf(".") + 1) : keyStr;
            if (actualKey.equals(gridComponent.getSchema())) {
                //如果SETTING中不存在该grid定义，直接在SETTINGS中添加该数据
                if (gridComponent.getSetting().containsKey(actualKey)) {
                    // When the grid setting already holds this schema, the entry is rebuilt from
                    // the page settings entry (or an empty object) plus the user's order.options.
                    // Otherwise the raw user setting is copied in. The grid must already have a
                    // setting object here.
                    JSONObject gridSetting = new JSONObject();
                    if (pageDefine.getSettings().containsKey(actualKey)) {
                        gridSetting = JSONObject.fromObject(pageDefine.getSettings().get(actualKey));
                    }
                    JSONObject userSetting = JSONObject.fromObject(pageDefine.getUserSetting().get(key));
                    JSONArray userOptions = new JSONArray();
                    // With no order key, the options written are an empty array.
                    if (userSetting.containsKey("order")) {
                        userOptions = userSetting.getJSONObject("order").getJSONArray("options");
                    }
                    if (userOptions != null) {
                        JSONArray gridOptions = userOptions;
                        JSONObject options = new JSONObject();
                        options.put("options",gridOptions);
                        gridSetting.put("order",options);
                    }
                    gridComponent.getSetting().put(actualKey, gridSetting);
                } else {
                    gridComponent.getSetting().put(actualKey, pageDefine.getUserSetting().get(key));
                }
            }
        }
    }

    /**
     * Does the same merge as appendUserSettingOrder, but its guard only checks that the user
     * setting map is non-null.
     */
    public static void rebuildGridSettingFromUserDef(PageDefine pageDefine, GridComponent gridComponent) {
        if (pageDefine.getUserSetting() == null) {
            return;
        }

        for (Object userSettingSchemaObj : pageDefine.getUserSetting().keySet()) {
            String userSettingSchemaStr = userSettingSchemaObj.toString();
            userSettingSchemaStr = userSettingSchemaStr.contains(".")
                    ? userSettingSchemaStr.substring(userSettingSchemaStr.lastIndexOf(".") + 1) : userSettingSchemaStr;
            if (!userSettingSchemaStr.equals(gridComponent.getSchema())) {
                continue;
            }
            // 如果SETTING中不存在该grid定义，直接在SETTINGS中添加该数据
            if (gridComponent.getSetting().containsKey(userSettingSchemaStr)) {
                JSONObject gridSetting = new JSONObject();
                if (pageDefine.getSettings().containsKey(userSettingSchemaStr)) {
                    gridSetting = JSONObject.fromObject(pageDefine.getSettings().get(userSettingSchemaStr));
                }
                JSONObject userSetting = JSONObject.fromObject(pageDefine.getUserSetting().get(userSettingSchemaObj));
                JSONArray userOptions = new JSONArray();
                if (userSetting.containsKey("order")) {
                    userOptions = userSetting.getJSONObject("order").getJSONArray("options");
                }
                if (userOptions != null) {
                    JSONArray gridOptions = userOptions;
                    JSONObject options = new JSONObject();
                    options.put("options",gridOptions);
                    gridSetting.put("order",options);
                }
                gridComponent.getSetting().put(userSettingSchemaStr, gridSetting);
            } else {
                gridComponent.getSetting().put(userSettingSchemaStr, pageDefine.getUserSetting().get(userSettingSchemaObj));
            }
        }
    }

    /**
     * 弹窗模式，默认隐藏内置工具栏
     *
     * @param executeContext
     * @return
     */
    private static boolean hideDefaultToolbar(ExecuteContext executeContext) {
        // DIALOG is the only pattern in which the default toolbar is hidden.
        return PatternUtil.isDialog(executeContext.getPattern());
    }

    /**
     * 需要自动添加行的作业方式
     *
     * @param executeContext
     * @return
     */
    private static boolean supportAutoAddRow(ExecuteContext executeContext) {
        // Exact, case-sensitive comparison; a null category gives false.
        String category = executeContext.getCategory();
        return "SIGN-DOCUMENT".equals(category) || "SINGLE-DOCUMENT".equals(category);
    }
}
