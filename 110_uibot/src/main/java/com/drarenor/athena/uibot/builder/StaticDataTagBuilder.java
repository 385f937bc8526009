/*
 * Turns a task page's data-tag configuration and its query rows into display text for a card: a
 * summary layout, a history message and a search message, plus a card title and card states.
 * getDataTagsData and getUpToDateDataTagsData pick a query result and obtain API metadata. They
 * then build ShowMetadata through createShowMetadata and sort each dotted data-tag field into
 * summary, history and search maps keyed by its last path segment. When any data tag's first tag
 * code starts with "group_", the summary or history text is built from those groups only, one line
 * per group; otherwise each field gets its own line, with distinct row values joined by commas and
 * lines joined by "<br>". The query-result chooser may overwrite the page's main data source name,
 * so it runs before createShowMetadata reads that name.
 */
package com.drarenor.athena.uibot.builder;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.DataSourceDTO;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.activity.domain.TenantCardTitleDefinition;
import com.drarenor.athena.uibot.activity.domain.TmActivityStates;
import com.drarenor.athena.uibot.activity.domain.TmStateField;
import com.drarenor.athena.uibot.domain.DataTag;
import com.drarenor.athena.uibot.domain.QueryResult;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.domain.ShowMetadata;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.support.thememap.domain.TaggingData;
import com.drarenor.athena.uibot.support.thememap.domain.ThemeMapTag;
import com.drarenor.athena.uibot.util.ApiMetadataUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.util.Strings;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring bean named staticDataTagBuilder; apart from inherited services the only instance state is
 * the injected tagBuilder, and each call builds its own working maps.
 */
@Service("staticDataTagBuilder")
public class StaticDataTagBuilder extends PageBuilderBase<TaskPageDefine> {

    /**
     * Key under which business-info (history) group tags are stored in mergeTags and
     * tagTypeToCodeTitle.
     */
    private static final String HISTORY_STR = "HISTORY";
    /**
     * Key for summary group tags in the same two maps; a data tag that is both summary and
     * business info goes under HISTORY_STR instead.
     */
    private static final String SUMMARY_STR = "SUMMARY";
    /**
     * Builds the final ShowMetadata from tagging data in createShowMetadata.
     */
    @Autowired
    TagBuilder tagBuilder;

    /**
     * Fixed key "StaticDataTag" that identifies this builder.
     */
    @Override
    public String supportKey() {
        return "StaticDataTag";
    }

    /**
     * Returns null when the page has no data tags or when no tagging data is produced for
     * actionId; the queryResultSet argument is not read here.
     */
    @Override
    public ShowMetadata createShowMetadata(ExecuteContext executeContext, TaskPageDefine pageDefine, String actionId, ApiMetadata apiMetadata, QueryResultSet queryResultSet) {
        //獲取展示字段信息
        if (CollectionUtils.isEmpty(pageDefine.getDataTags())) {
            return null;
        }
        // Flattening runs before the rename below, so the rename applies to the first field of the
        // flattened response list.
        ApiMetadataUtil.flatMetaData(apiMetadata);
        //使首个响应字段名与主数据源名称一致
        if (pageDefine.getDataSourceSet().getMainDatasource() != null && !pageDefine.getDataSourceSet().getMainDatasource().equals(apiMetadata.getResponseFields().get(0).getName())) {
            apiMetadata.getResponseFields().get(0).setName(pageDefine.getDataSourceSet().getMainDatasource());
        }

        //創建展示字段信息
        TaggingData taggingData = tagService.createCustomizeThemeMapTaggingData(actionId, pageDefine);
        if (taggingData != null) {
            return tagBuilder.createShowMetadata(executeContext, pageDefine, taggingData, apiMetadata);
        }

        return null;
    }

    /**
     * 產出摘要message、產出物message和搜索字段message數據
     */
    public Map getDataTagsData(ExecuteContext executeContext, QueryResultSet queryResultSet, TaskPageDefine pageDefine, boolean needPage, boolean needHistoryInfo) {
        // Returns an empty map when the page, its data source set or list is missing, no first
        // action id exists, no metadata is found, or the main query result lacks a data source
        // name; returns null when there are no data tags, no rows or no ShowMetadata, so a caller
        // must handle both. Otherwise the map holds summaryLayoutStr, historyMessage,
        // searchMessage and, when needPage is true, the first row under pageData.
        Map returnMap = new HashMap();
        if (pageDefine == null || pageDefine.getDataSourceSet() == null || pageDefine.getDataSourceSet().getDataSourceList() == null) {
            return new HashMap();
        }
        String actionId = null;
        // An empty data source list leaves actionId null, which the blank check below turns into
        // an empty result.
        if (pageDefine.getDataSourceSet().getDataSourceList().size() > 0) {
            //取第一个数据源的actionId
            actionId = pageDefine.getDataSourceSet().getFirstActionId();
        }
        if (Strings.isBlank(actionId)) {
            return new HashMap();
        }
        ApiMetadata apiMetadata = null;
        QueryResult queryResult = null;
        // With a result set, metadata comes only from the chosen query result's master API
        // metadata; the metadata service is consulted only when no result set is passed at all.
        if (queryResultSet != null) {
            queryResult = this.getQueryResult(queryResultSet, pageDefine);
            if (queryResult != null && queryResult.getApiMetadataCollection() != null) {
                apiMetadata = queryResult.getApiMetadataCollection().getMasterApiMetadata();
            }
        } else {
            apiMetadata = metadataService.getMetadata(executeContext.getLocale(), actionId);
        }
        // With a result set but no metadata on the chosen result, this returns an empty map rather
        // than falling back to the metadata service.
        if (apiMetadata == null) {
            return new HashMap();
        }
        // Must follow getQueryResult, which may have reset the main data source name that
        // createShowMetadata reads.
        ShowMetadata showMetadata = createShowMetadata(executeContext, pageDefine, actionId, apiMetadata, queryResultSet);
        // Without a result set nothing can be rendered, so the map is returned empty after
        // metadata was built; this is where the metadata-service path ends.
        if (queryResultSet == null || queryResultSet.getMainQueryResult() == null || !org.springframework.util.StringUtils.hasText(queryResultSet.getMainQueryResult().getDataSourceName())) {
            return returnMap;
        }
        // queryResult is non-null here, because a result set was given and metadata was found on
        // this result.
        List<Map<String, Object>> pageData = queryResult.getData();
        // These three guards return null, not an empty map.
        if (CollectionUtils.isEmpty(pageDefine.getDataTags())) {
            return null;
        }
        if (CollectionUtils.isEmpty(pageData)) {
            return null;
        }
        if (showMetadata == null) {
            return null;
        }
        // Only the first row is exposed as pageData.
        if(needPage){
            returnMap.put("pageData",pageData.get(0));
        }
        // dataTagMap feeds the summary, historyInfoFieldMap the history message and searchFieldMap
        // the search message; each maps a field's last path segment to its title, with "" meaning
        // no title.
        Map dataTagMap = new HashMap();
        Map historyInfoFieldMap = new HashMap();
        Map searchFieldMap = new HashMap();
        // Group bookkeeping filled by initGroupSummary: per SUMMARY or HISTORY, group code to
        // field-to-title map, and group code to ordered field list.
        Map<String, Map<String, Map<String, String>>> tagTypeToCodeTitle = Maps.newHashMapWithExpectedSize(2);
        Map<String, Map<String, List<String>>> mergeTags = Maps.newHashMapWithExpectedSize(16);
        for (DataTag datatag : pageDefine.getDataTags()) {
            // Fields without a dot are ignored entirely; e.g. "po.detail.qty" yields showField
            // "qty".
            if (datatag.getField().contains(".")) {
                String[] fields = datatag.getField().split("\\.");
                String showField = fields[fields.length - 1];
                // A missing summary flag counts as true, while missing business-info and search
                // flags count as false.
                boolean isSummary = datatag.getSummary() == null || datatag.getSummary();
                boolean isBusinessInfo = datatag.getBusinessInfo() != null && datatag.getBusinessInfo();
                boolean isSearchKey = datatag.getSearchKey() != null && datatag.getSearchKey();
                // Group registration happens before the per-tag loop and looks only at the first
                // tag.
                this.initGroupSummary(showField,datatag,tagTypeToCodeTitle,mergeTags,isSummary,isBusinessInfo);
                // Every tag of the data tag writes the same key, so the last tag's title wins;
                // data tags sharing a last segment also overwrite each other.
                for (ThemeMapTag tag : datatag.getTags()) {
                    // Only an explicit false customTitle gives an empty title; null or true uses
                    // tag.getTitle().
                    if (tag.getCustomTitle() != null && !tag.getCustomTitle()) {
                        // 没有自定义title
                        if (isSummary && !isBusinessInfo)
                            dataTagMap.put(showField, "");
                        // A business-info field is kept out of the summary map, but it can still
                        // be a search field.
                        if (isBusinessInfo)
                            historyInfoFieldMap.put(showField, "");
                        if (isSearchKey)
                            searchFieldMap.put(showField, "");
                    } else {
                        //自定义title 以title为准
                        if (isSummary && !isBusinessInfo)
                            dataTagMap.put(showField, tag.getTitle());
                        if (isBusinessInfo)
                            historyInfoFieldMap.put(showField, tag.getTitle());
                        if (isSearchKey)
                            searchFieldMap.put(showField, tag.getTitle());
                    }
                }
            }
        }

        //拼装摘要展示字段
        String showDataTagStr = "";
        // The three texts start empty; the flat builders append to them across object fields.
        String historyMessage = "";
        String searchMessage = "";
        // Only object-typed show fields are rendered, through their sub-fields.
        for (MetadataField metadataField : showMetadata.getShowFields()) {
            if ("object".equals(metadataField.getDataType())) {
                // Any summary group switches the whole summary to grouped rendering, and that
                // result replaces rather than extends showDataTagStr for each object field.
                Map<String,List<String>> summaryMap = mergeTags.get(SUMMARY_STR);
                if(summaryMap != null){
                    showDataTagStr = this.parseSummaryLayout(false, metadataField, pageData,tagTypeToCodeTitle.get(SUMMARY_STR),summaryMap);
                }else {
                    // The flat form receives the text so far and appends to it.
                    showDataTagStr = this.parseSummaryLayout(showDataTagStr, metadataField, pageData, dataTagMap);
                }
                Map<String,List<String>> historyMap = mergeTags.get(HISTORY_STR);
                // With history groups present, the history text is produced only when
                // needHistoryInfo is true; otherwise it stays empty.
                if(historyMap != null){
                    if(needHistoryInfo) {
                        historyMessage = this.parseSummaryLayout(true, metadataField, pageData,tagTypeToCodeTitle.get(HISTORY_STR),historyMap);
                    }
                }else {
                    //拼装产出物信息
                    historyMessage = this.parseHistoryMessage(historyMessage, metadataField, pageData, dataTagMap, needHistoryInfo, historyInfoFieldMap);
                }
                //拼装搜索字段
                searchMessage = this.parseSearchMessage(searchMessage, metadataField, pageData, dataTagMap, searchFieldMap);
            }
        }
        // Each value may be an empty string when nothing matched.
        returnMap.put("summaryLayoutStr", (Object) showDataTagStr);
        returnMap.put("historyMessage", (Object) historyMessage);
        returnMap.put("searchMessage", (Object) searchMessage);
        return returnMap;
    }

    /**
     * 产出卡片标题：标题前缀加上所配置字段的值
     */
    public Map<String, Object> getCardTitle(QueryResultSet queryResultSet, TaskPageDefine pageDefine) {
        // Builds a map with a single "title" entry, falling back to the bare prefix, which may be
        // null, when the page has no data source list or no title fields. The page must have a
        // card title definition, since every path reads it. Example: prefix "Order", fields
        // ["po.no", "po.vendor"], first row {no: A1, vendor: V9} gives "Order: A1 V9"; a blank
        // prefix gives "A1 V9"; no values give "Order".
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(2);
        TenantCardTitleDefinition tenantCardTitleDefinition = pageDefine.getTenantCardTitleDefinition();
        if (pageDefine.getDataSourceSet() == null || pageDefine.getDataSourceSet().getDataSourceList() == null) {
            result.put("title", tenantCardTitleDefinition.getTitlePrefix());
            return result;
        }
        List<String> fieldsList = tenantCardTitleDefinition.getFields();
        if (CollectionUtils.isEmpty(fieldsList)) {
            result.put("title", tenantCardTitleDefinition.getTitlePrefix());
            return result;
        }
        QueryResult queryResult = null;
        // Without a result set, the title is just the prefix.
        if (queryResultSet != null) {
            queryResult = this.getQueryResult(queryResultSet, fieldsList, pageDefine);
        }
        StringBuilder valStr = new StringBuilder();
        if(queryResult != null) {
            List<Map<String, Object>> pageData = queryResult.getData();
            if (!CollectionUtils.isEmpty(pageData)) {
                // Only the first row supplies values, and title fields without a dot are skipped.
                Map<String, Object> map = pageData.get(0);
                for (String s : fieldsList) {
                    if (s.contains(".")) {
                        String[] fields = s.split("\\.");
                        String showField = fields[fields.length - 1];
                        String value = MapUtils.getString(map, showField);
                        if (StringUtils.isNotBlank(value)){
                            // Values are read by the last path segment; blank ones are dropped.
                            valStr.append(" ").append(value);
                        }
                    }
                }
                if(valStr.length()>0){
                    // Removes the leading space added before the first value.
                    valStr.deleteCharAt(0);
                }
            }
        }
        String titlePrefix = tenantCardTitleDefinition.getTitlePrefix();
        StringBuilder title = new StringBuilder();
        // The ": " separator is added only when there is both a prefix and at least one value.
        if(StringUtils.isNotBlank(titlePrefix)){
            title.append(titlePrefix);
            if(valStr.length()>0){
                title.append(": ");
            }
        }
        title.append(valStr);
        result.put("title", title.toString());

        return result;
    }
    /**
     * Returns a new map with the same entries; the lists themselves are shared with the source
     * map, so changing a list affects both.
     */
    private Map<String, List<String>> cloneMap(Map<String, List<String>> map){
        Map<String, List<String>> cloneMap = Maps.newHashMapWithExpectedSize(map.size());
        cloneMap.putAll(map);
        return cloneMap;
    }

    /**
     * Chooses the query result for the card title. With no task states the main result is used.
     * Otherwise, when the page has data sources and data tags, the data source named by the first
     * data tag is looked up; if not, the first title field's segment before the first dot names
     * the data source, e.g. "po.no" selects "po". Any miss falls back to the main query result;
     * fieldsList must be non-empty, which getCardTitle ensures.
     */
    private QueryResult getQueryResult(QueryResultSet queryResultSet, List<String> fieldsList, TaskPageDefine pageDefine){
        QueryResult queryResult = null;
        if(pageDefine.getTaskStates() == null){
            queryResult = queryResultSet.getMainQueryResult();
            return queryResult;
        }

        List<DataTag> dataTags = pageDefine.getDataTags();
        List<DataSourceDTO> dataSourceList = pageDefine.getDataSourceSet().getDataSourceList();
        if (CollectionUtils.isNotEmpty(dataSourceList) && CollectionUtils.isNotEmpty(dataTags)) {
            DataTag dataTag = dataTags.get(0);
            for (DataSourceDTO dataSourceDTO : dataSourceList) {
                if (StringUtils.equals(dataSourceDTO.getName(), dataTag.getDataSourceName())) {
                    // Only the first matching data source is used.
                    queryResult = queryResultSet.get(dataSourceDTO.getName());
                    break;
                }
            }
        } else {
            String s = fieldsList.get(0);
            String[] split = s.split("\\.");
            queryResult = queryResultSet.get(split[0]);
        }

        if (queryResult == null) {
            queryResult = queryResultSet.getMainQueryResult();
        }
        return queryResult;
    }

    /**
     * Side effect: when a matching result is found, pageDefine's main data source name is replaced
     * with that result's data source name, which createShowMetadata then uses to rename the first
     * response field. Pages without task states always get the main result and keep their main
     * data source.
     */
    private QueryResult getQueryResult(QueryResultSet queryResultSet, TaskPageDefine pageDefine){
        //根據dataSourceName獲取queryResult，若沒有則獲取mainQueryResult
        QueryResult queryResult = null;
        // An empty dataTags list falls back to the main query result before get(0) is reached.
        if (CollectionUtils.isEmpty(pageDefine.getDataTags())) {
            return queryResultSet.getMainQueryResult();
        }
        DataTag dataTag = pageDefine.getDataTags().get(0);
        dataTag.getActionId();

        if(pageDefine.getTaskStates() == null){
            queryResult = queryResultSet.getMainQueryResult();
            return queryResult;
        }

        if (CollectionUtils.isNotEmpty(pageDefine.getDataSourceSet().getDataSourceList())) {
            // Objects.equals lets a data source with a null name match a data tag with a null data
            // source name; the first match in list order wins.
            Optional<DataSourceDTO> dataSourceSetDTO = pageDefine.getDataSourceSet().getDataSourceList().stream().filter(dataSourceDTO -> Objects.equals(dataSourceDTO.getName(), dataTag.getDataSourceName())).findFirst();
            if (dataSourceSetDTO.isPresent()) {
                // If the result set has no entry under that name, the main query result is used below.
                queryResult = queryResultSet.get(dataSourceSetDTO.get().getName());
                if (queryResult != null) {
                    // This mutates pageDefine, so the new main data source persists beyond this
                    // call.
                    pageDefine.getDataSourceSet().setMainDatasource(queryResult.getDataSourceName());
                }
            }
        }

        if (queryResult == null) {
            queryResult = queryResultSet.getMainQueryResult();
        }
        return queryResult;
    }
    /**
     * Removes and returns the first entry, in the map's iteration order, whose field list contains
     * name, so the map shrinks by one on a hit; returns an immutable empty list when none does.
     */
    private List<String> findMergeTagAndRemove(Map<String, List<String>> mergeTags,String name){
        Iterator<Map.Entry<String, List<String>>> iterator = mergeTags.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<String, List<String>> next = iterator.next();
            if(next.getValue().contains(name)){
                iterator.remove();
                return next.getValue();
            }
        }
        return Collections.emptyList();
    }
    /**
     * Builds one line from the fields in tagList that dataTagMap holds: each field's distinct
     * non-blank values across all rows in first-seen order joined by commas, with fields joined by
     * single spaces. Example: tagList [no, qty], rows {no: A1, qty: 5} and {no: A2, qty: 5} give
     * "A1,A2 5"; a field with no values adds nothing.
     */
    private String getRowValue(List<String> tagList,List<Map<String, Object>> pageData,Map dataTagMap){
        StringBuilder rowValue = new StringBuilder();
        for (String s : tagList) {
            if (dataTagMap.containsKey(s)) {
                StringBuilder cellValue = new StringBuilder();
                Set<String> subPageDataStrSet = new LinkedHashSet<>();
                for (Map<String, Object> dataMap : pageData) {
                    String value = MapUtils.getString(dataMap, s);
                    if (StringUtils.isNotBlank(value)) {
                        // add returns false for a repeated value, so each value appears once.
                        boolean add = subPageDataStrSet.add(value);
                        if (add) {
                            cellValue.append(",").append(value);
                        }
                    }
                }
                if(cellValue.length()>0){
                    cellValue.deleteCharAt(0);
                    rowValue.append(" ").append(cellValue);
                }
            }
        }
        if(rowValue.length()>0){
            rowValue.deleteCharAt(0);
        }
        return rowValue.toString();
    }
    /**
     * Registers a data tag in a group when it has tags, is summary or business info, and its first
     * tag's code starts with "group_"; business info wins, so a tag that is both goes to HISTORY.
     * Under the group code it records showField's title ("" when customTitle is explicitly false)
     * and appends showField to the group's field list; the linked map keeps groups in
     * first-registration order, which parseSummaryLayout follows.
     */
    private void initGroupSummary(String showField,DataTag datatag,Map<String, Map<String, Map<String, String>>> tagTypeToCodeTitle,Map<String, Map<String, List<String>>> mergeTags,boolean isSummary,boolean isBusinessInfo){
        List<ThemeMapTag> tags = datatag.getTags();
        if (CollectionUtils.isNotEmpty(tags)&&(isSummary || isBusinessInfo)) {
            ThemeMapTag tag = tags.get(0);
            String key = tag.getCode();
            // Tags without this prefix are recorded only in the flat maps built by the caller;
            // group tags are recorded there as well.
            if(StringUtils.isNoneBlank(key)&&key.startsWith("group_")){
                Map<String, List<String>> map = null;
                Map<String, Map<String, String>> codeToMap = null;
                if (isBusinessInfo){
                    map = mergeTags.computeIfAbsent(HISTORY_STR, k -> Maps.newLinkedHashMap());
                    codeToMap = tagTypeToCodeTitle.computeIfAbsent(HISTORY_STR, k -> Maps.newHashMap());
                }else {
                    map = mergeTags.computeIfAbsent(SUMMARY_STR, k -> Maps.newLinkedHashMap());
                    codeToMap = tagTypeToCodeTitle.computeIfAbsent(SUMMARY_STR, k -> Maps.newHashMap());
                }
                Map<String, String> showFieldTitle = codeToMap.computeIfAbsent(key, k -> Maps.newHashMap());
                showFieldTitle.put(showField,(tag.getCustomTitle()!=null && !tag.getCustomTitle())?"":tag.getTitle());
                List<String> list = map.computeIfAbsent(key, k -> Lists.newArrayList());
                // A field is appended again if several data tags share both its last segment and
                // its group code.
                list.add(showField);
            }
        }
    }
    /**
     * Grouped rendering, one line per group in group order: for each group field that is a
     * sub-field of metadataField, its distinct non-blank values across all rows are joined by
     * commas, fields by spaces. A line is prefixed by the title of the group's first field and a
     * full-width colon when that title is not blank; lines are joined by "<br>". Example: fields
     * [no, qty] titled "Order", rows {no: A1, qty: 5} and {no: A2, qty: 5} give "Order：A1,A2 5".
     */
    private String parseSummaryLayout(boolean history,MetadataField metadataField,List<Map<String, Object>> pageData,Map<String, Map<String, String>> codeToTitle,Map<String, List<String>> mergeTags){
        StringBuilder tmpSummaryLayout = new StringBuilder();
        int index = 0;
        for (Map.Entry<String, List<String>> entry : mergeTags.entrySet()) {
            List<String> value = entry.getValue();
            List<MetadataField> subFields = metadataField.getSubFields();
            StringBuilder rowValue = new StringBuilder();
            // For summaries the loop stops once three non-empty lines are written, since index
            // counts only lines that produced text; history has no limit.
            if (!history && index >2) break;
            // Both maps are filled together in initGroupSummary, so every group code here has a
            // title map.
            Map<String, String> map = codeToTitle.get(entry.getKey());
            for (String s : value) {
                if (map.containsKey(s)) {
                    // Fields are taken in the group's order, not sub-field order; a field absent
                    // from subFields contributes nothing.
                    for (MetadataField subField : subFields) {
                        if (!StringUtils.equals(subField.getName(), s)) {
                            continue;
                        }
                        Set<String> set = new HashSet<>();
                        StringBuilder cellValue = new StringBuilder();
                        for (Map<String, Object> pageDatum : pageData) {
                            String valueData = MapUtils.getString(pageDatum, s);
                            if (StringUtils.isNotBlank(valueData)) {
                                boolean add = set.add(valueData);
                                if (add) {
                                    cellValue.append(",").append(valueData);
                                }
                            }
                        }
                        if(cellValue.length()>0){
                            cellValue.deleteCharAt(0);
                            rowValue.append(" ").append(cellValue);
                        }
                        // Stops after the first sub-field with this name.
                        break;
                    }
                }
            }
            if(rowValue.length()>0){
                rowValue.deleteCharAt(0);
                if(tmpSummaryLayout.length()>0){
                    tmpSummaryLayout.append("<br>");
                }
                // The title comes from the group's first field even if that field had no values.
                String title = map.get(value.get(0));
                if(StringUtils.isNotBlank(title)){
                    tmpSummaryLayout.append(title).append("：").append(rowValue);
                } else{
                    tmpSummaryLayout.append(rowValue);
                }
                index++;
            }
        }
        return tmpSummaryLayout.toString();
    }
    /**
     * Flat summary rendering that appends to showDataTagStr. Rows are first de-duplicated by the
     * comma-joined string of all sub-field values, where a missing value reads as "null", keeping
     * the first row of each signature. Then up to three sub-fields, in sub-field order, that have
     * a name, appear as keys in the first row and have a dataTagMap entry each yield their
     * distinct non-empty values joined by commas.
     */
    private String parseSummaryLayout(String showDataTagStr,MetadataField metadataField,List<Map<String, Object>> pageData,Map dataTagMap){
        String tmpSummaryLayout = showDataTagStr;
        List<Map<String, Object>> pageDataList = new ArrayList<>();
        Set<String> pageDataStrSet = new HashSet<>();
        for (Map<String, Object> pageDataItem : pageData) {
            String pageDataStr = "";
            for (MetadataField subField:metadataField.getSubFields()
            ) {
                pageDataStr = pageDataStr + "," + String.valueOf(pageDataItem.get(subField.getName()));
            }
            // With at least one sub-field the signature starts with a comma and is never blank, so
            // the else branch only runs when there are no sub-fields, keeping every row.
            if (StringUtils.isNotBlank(pageDataStr)) {
                if (!pageDataStrSet.contains(pageDataStr)) {
                    pageDataStrSet.add(pageDataStr);
                    pageDataList.add(pageDataItem);
                }
            } else {
                pageDataList.add(pageDataItem);
            }
        }

        int index = 0;
        for (MetadataField subField : metadataField.getSubFields()) {
            // Only the first row's keys decide whether a field is present; index counts every
            // qualifying field even when its values are empty, so a fourth qualifying field is
            // skipped regardless.
            if (StringUtils.isNotEmpty(subField.getName()) && pageData.get(0).containsKey(subField.getName()) && index < 3 && dataTagMap.containsKey(subField.getName())) {
                String pageDataStr = "";
                Set<String> subPageDataStrSet = new LinkedHashSet<>();
                for (Map<String, Object> dataMap : pageDataList) {
                    if (dataMap.get(subField.getName()) != null && StringUtils.isNotEmpty(dataMap.get(subField.getName()).toString())) {
                        if (StringUtils.isNotEmpty(pageDataStr)) {
                            String str = dataMap.get(subField.getName()).toString();
                            // The set keeps each value once in the joined string.
                            if (!subPageDataStrSet.contains(str) && !Objects.equals(pageDataStr,str)) {
                                pageDataStr = pageDataStr + "," + str;
                                subPageDataStrSet.add(str);
                            }
                        } else {
                            pageDataStr = dataMap.get(subField.getName()).toString();
                            subPageDataStrSet.add(pageDataStr);
                        }
                    }
                }
                // After existing text a "<br>" is added; a titled field becomes "title：values", an
                // untitled one just the values, and empty values add nothing.
                if (StringUtils.isNotEmpty(tmpSummaryLayout)) {
                    if (dataTagMap.get(subField.getName()) != null && StringUtils.isNotEmpty(dataTagMap.get(subField.getName()).toString())) {
                        if (StringUtils.isNotEmpty(pageDataStr)) {
                            tmpSummaryLayout = tmpSummaryLayout + "<br>" + dataTagMap.get(subField.getName()) + "：" + pageDataStr;
                        }
                    } else {
                        if (StringUtils.isNotEmpty(pageDataStr)) {
                            tmpSummaryLayout = tmpSummaryLayout + "<br>" + pageDataStr;
                        }
                    }
                } else {
                    if (dataTagMap.get(subField.getName()) != null && StringUtils.isNotEmpty(dataTagMap.get(subField.getName()).toString())) {
                        if (StringUtils.isNotEmpty(pageDataStr)) {
                            tmpSummaryLayout = dataTagMap.get(subField.getName()) + "：" + pageDataStr;
                        }
                    } else {
                        // The text is empty here, so assigning an empty value string leaves it
                        // empty.
                        tmpSummaryLayout = pageDataStr;
                    }
                }
                index++;
            }
        }
        return tmpSummaryLayout;
    }
    /**
     * Flat history rendering appended to historyMessage: each sub-field present in the first row
     * and in historyInfoFieldMap yields its distinct non-empty values across all rows, prefixed by
     * "title：" when titled, with lines joined by "<br>". Unlike the summary there is no
     * three-field limit and no row de-duplication. When needHistoryInfo is false every field is
     * skipped and the input comes back unchanged. Example: title "Output", rows {doc: D1}, {doc:
     * D1}, {doc: D2} give "Output：D1,D2".
     */
    private String parseHistoryMessage(String historyMessage,MetadataField metadataField,List<Map<String, Object>> pageData,Map dataTagMap,boolean needHistoryInfo,Map historyInfoFieldMap){
        //拼装产出物信息
        String tmpHistoryMessage = historyMessage;
        for (MetadataField subField : metadataField.getSubFields()) {
            if (StringUtils.isNotEmpty(subField.getName()) && pageData.get(0).containsKey(subField.getName())) {
                if (!needHistoryInfo) {
                    continue;
                }
                if (!historyInfoFieldMap.containsKey(subField.getName())) {
                    continue;
                }
                String historyStr = "";
                Set<String> fieldValues = new HashSet<>();
                for (Map<String, Object> dataMap : pageData) {
                    if (dataMap.get(subField.getName()) != null && StringUtils.isNotEmpty(dataMap.get(subField.getName()).toString())) {
                        if (StringUtils.isNotEmpty(historyStr)) {
                            String fieldValue = dataMap.get(subField.getName()).toString();
                            //相同数据不重复展示
                            if (!fieldValues.contains(fieldValue)) {
                                //数据之间以逗号分割
                                historyStr = historyStr + "," + fieldValue;
                                fieldValues.add(fieldValue);
                            }
                        } else {
                            // The first value is stored without a leading comma, so no trimming is
                            // needed.
                            historyStr = dataMap.get(subField.getName()).toString();
                            fieldValues.add(historyStr);
                        }
                    }
                }
                if (StringUtils.isNotEmpty(tmpHistoryMessage)) {
                    if (historyInfoFieldMap.get(subField.getName()) != null && StringUtils.isNotEmpty(historyInfoFieldMap.get(subField.getName()).toString())) {
                        if (StringUtils.isNotEmpty(historyStr)) {
                            tmpHistoryMessage = tmpHistoryMessage + "<br>" + historyInfoFieldMap.get(subField.getName()) + "：" + historyStr;
                        }
                    } else {
                        if (StringUtils.isNotEmpty(historyStr)) {
                            tmpHistoryMessage = tmpHistoryMessage + "<br>" + historyStr;
                        }
                    }

                } else {
                    if (historyInfoFieldMap.get(subField.getName()) != null && StringUtils.isNotEmpty(historyInfoFieldMap.get(subField.getName()).toString())) {
                        if (StringUtils.isNotEmpty(historyStr)) {
                            tmpHistoryMessage = historyInfoFieldMap.get(subField.getName()) + "：" + historyStr;
                        }
                    } else {
                        if (StringUtils.isNotEmpty(historyStr)) {
                            tmpHistoryMessage = historyStr;
                        }
                    }
                }
            }
        }
        return tmpHistoryMessage;
    }
    /**
     * Flat search rendering with the same rules as the history message, driven by searchFieldMap
     * and not switched by needHistoryInfo.
     */
    private String parseSearchMessage(String searchMessage,MetadataField metadataField,List<Map<String, Object>> pageData,Map dataTagMap,Map searchFieldMap){
        //拼装搜索字段
        String tmpSearchMessage = searchMessage;


        for (MetadataField subField : metadataField.getSubFields()) {
            // Fields missing from the first row are skipped even if later rows carry them.
            if (StringUtils.isNotEmpty(subField.getName()) && pageData.get(0).containsKey(subField.getName())) {
                if (!searchFieldMap.containsKey(subField.getName())) {
                    continue;
                }

                String searchStr = "";
                Set<String> fieldValues = new HashSet<>();
                for (Map<String, Object> dataMap : pageData) {
                    if (dataMap.get(subField.getName()) != null && StringUtils.isNotEmpty(dataMap.get(subField.getName()).toString())) {
                        if (StringUtils.isNotEmpty(searchStr)) {
                            String fieldValue = dataMap.get(subField.getName()).toString();
                            //相同数据不重复展示
                            if (!fieldValues.contains(fieldValue)) {
                                //数据之间以逗号分割
                                searchStr = searchStr + "," + fieldValue;
                                fieldValues.add(fieldValue);
                            }
                        } else {
                            searchStr = dataMap.get(subField.getName()).toString();
                            fieldValues.add(searchStr);
                        }
                    }
                }
                // Same joining as the history message: "<br>" between lines and "title：values"
                // when the field has a title.
                if (StringUtils.isNotEmpty(tmpSearchMessage)) {
                    if (searchFieldMap.get(subField.getName()) != null && StringUtils.isNotEmpty(searchFieldMap.get(subField.getName()).toString())) {
                        if (StringUtils.isNotEmpty(searchStr)) {
                            tmpSearchMessage = tmpSearchMessage + "<br>" + searchFieldMap.get(subField.getName()) + "：" + searchStr;
                        }
                    } else {
                        if (StringUtils.isNotEmpty(searchStr)) {
                            tmpSearchMessage = tmpSearchMessage + "<br>" + searchStr;
                        }
                    }

                } else {
                    if (searchFieldMap.get(subField.getName()) != null && StringUtils.isNotEmpty(searchFieldMap.get(subField.getName()).toString())) {
                        if (StringUtils.isNotEmpty(searchStr)) {
                            tmpSearchMessage = searchFieldMap.get(subField.getName()) + "：" + searchStr;
                        }
                    } else {
                        if (StringUtils.isNotEmpty(searchStr)) {
                            tmpSearchMessage = searchStr;
                        }
                    }
                }
            }
        }
        return tmpSearchMessage;
    }


	/**
	 * Collects card states: for each task state whose data source has rows and return fields, each
	 * return field adds its state name when the chosen row's value, as a string, equals
	 * stateValue. All matches go into one list under "cardState", which may hold the same state
	 * more than once; queryResultSet must be non-null when task states exist. Example: field
	 * "po.detail.status" with stateValue "2" and row {status: 2} matches, since
	 * Objects.toString(2) is "2".
	 */
	public Map<String, List<String>> getStatesData(QueryResultSet queryResultSet, TaskPageDefine pageDefine) {

        Map<String, List<String>> stateMap = Maps.newHashMap();

        List<String> stateList = Lists.newArrayList();

        if (CollectionUtils.isEmpty(pageDefine.getTaskStates())) {

            return stateMap;
        }


        for (TmActivityStates state : pageDefine.getTaskStates()) {

            // Data sources absent from the result set, or with no rows or return fields, add
            // nothing.
            if (!queryResultSet.contains(state.getDataSourceName())) {
                continue;
            }

            QueryResult queryResult = queryResultSet.get(state.getDataSourceName());

            if (queryResult == null) {
                continue;
            }

            List<Map<String, Object>> data = queryResult.getData();

            if (CollectionUtils.isEmpty(data)) {
                continue;
            }


            List<TmStateField> returnFields = state.getReturnFields();

            if (CollectionUtils.isEmpty(returnFields)) {
                continue;
            }


            returnFields.stream().forEach(field -> {

                // The first row that contains getField's key is chosen, and its value is read by
                // the same key. A null value at that key is compared as null.
                Optional<Map<String, Object>> dataMap = data.stream().filter(result -> result.containsKey(getField(field.getField()))).findFirst();


                // Objects.equals also matches when both the configured stateValue and the row
                // value are null.
                if ( dataMap.isPresent()
                		&& Objects.equals(field.getStateValue(), Objects.toString(dataMap.get().get(getField(field.getField())), null))) {

                    stateList.add(field.getState());

                }

            });
        }

        // The cardState key is present only when at least one state matched; otherwise the map is
        // empty.
        if (CollectionUtils.isNotEmpty(stateList)) {

            stateMap.put("cardState", stateList);
        }

        return stateMap;
    }

    /**
     * Only names with more than two dot segments are cut to their last segment: "po.status" stays
     * "po.status" while "po.detail.status" becomes "status".
     */
    private String getField(String field) {
        String returnField = field;
        String[] fields = returnField.split("\\.");
        if (fields.length > 2) {
            returnField = fields[fields.length - 1];
        }
        return returnField;
    }

    /**
     * 产出摘要message、产出物message和搜索字段message数据，taskPageData非空时以其作为数据
     */
    public Map getUpToDateDataTagsData(ExecuteContext executeContext, QueryResultSet queryResultSet, TaskPageDefine pageDefine, boolean needPage, boolean needHistoryInfo, List<Map<String, Object>> taskPageData) {
        // Same output as getDataTagsData with two differences: metadata falls back to the metadata
        // service whenever the chosen result has none, even with a result set, and a non-empty
        // taskPageData replaces the chosen result's rows. Group, summary, history and search
        // handling are otherwise identical.
        Map returnMap = new HashMap();
        if (pageDefine == null || pageDefine.getDataSourceSet() == null || pageDefine.getDataSourceSet().getDataSourceList() == null) {
            return new HashMap();
        }
        String actionId = null;
        if (pageDefine.getDataSourceSet().getDataSourceList().size() > 0) {
            //取第一个数据源的actionId
            actionId = pageDefine.getDataSourceSet().getFirstActionId();
        }
        if (Strings.isBlank(actionId)) {
            return new HashMap();
        }
        ApiMetadata apiMetadata = null;
        QueryResult queryResult = null;
        if (queryResultSet != null) {
            // May reset pageDefine's main data source before createShowMetadata below reads it.
            queryResult = this.getQueryResult(queryResultSet, pageDefine);
            if (queryResult != null && queryResult.getApiMetadataCollection() != null) {
                apiMetadata = queryResult.getApiMetadataCollection().getMasterApiMetadata();
            }
        }
        // Unlike getDataTagsData, missing metadata on the result is not an early exit here.
        if (apiMetadata == null) {
            apiMetadata = metadataService.getMetadata(executeContext.getLocale(), actionId);
        }
        ShowMetadata showMetadata = createShowMetadata(executeContext, pageDefine, actionId, apiMetadata, queryResultSet);
        // A null queryResult at this point implies a missing main result, so this check also keeps
        // queryResult.getData() below from running on null.
        if (queryResultSet == null || queryResultSet.getMainQueryResult() == null || !org.springframework.util.StringUtils.hasText(queryResultSet.getMainQueryResult().getDataSourceName())) {
            return returnMap;
        }
        List<Map<String, Object>> pageData = queryResult.getData();
        // Supplied rows take precedence only when non-empty; a null or empty list keeps the query
        // rows.
        if(CollectionUtils.isNotEmpty(taskPageData)) {
            pageData = taskPageData;
        }
        // These guards return null, matching getDataTagsData.
        if (CollectionUtils.isEmpty(pageDefine.getDataTags())) {
            return null;
        }
        if (CollectionUtils.isEmpty(pageData)) {
            return null;
        }
        if (showMetadata == null) {
            return null;
        }
        if(needPage){
            returnMap.put("pageData",pageData.get(0));
        }
        Map dataTagMap = new HashMap();
        Map historyInfoFieldMap = new HashMap();
        Map searchFieldMap = new HashMap();
        Map<String, Map<String, Map<String, String>>> tagTypeToCodeTitle = Maps.newHashMapWithExpectedSize(2);
        Map<String, Map<String, List<String>>> mergeTags = Maps.newHashMapWithExpectedSize(16);
        // Same per-field classification as getDataTagsData: last path segment as key, summary on
        // by default, business info kept out of the summary map.
        for (DataTag datatag : pageDefine.getDataTags()) {
            if (datatag.getField().contains(".")) {
                String[] fields = datatag.getField().split("\\.");
                String showField = fields[fields.length - 1];
                boolean isSummary = datatag.getSummary() == null || datatag.getSummary();
                boolean isBusinessInfo = datatag.getBusinessInfo() != null && datatag.getBusinessInfo();
                boolean isSearchKey = datatag.getSearchKey() != null && datatag.getSearchKey();
                this.initGroupSummary(showField,datatag,tagTypeToCodeTitle,mergeTags,isSummary,isBusinessInfo);
                for (ThemeMapTag tag : datatag.getTags()) {
                    if (tag.getCustomTitle() != null && !tag.getCustomTitle()) {
                        // 没有自定义title
                        if (isSummary && !isBusinessInfo)
                            dataTagMap.put(showField, "");
                        if (isBusinessInfo)
                            historyInfoFieldMap.put(showField, "");
                        if (isSearchKey)
                            searchFieldMap.put(showField, "");
                    } else {
                        //自定义title 以title为准
                        if (isSummary && !isBusinessInfo)
                            dataTagMap.put(showField, tag.getTitle());
                        if (isBusinessInfo)
                            historyInfoFieldMap.put(showField, tag.getTitle());
                        if (isSearchKey)
                            searchFieldMap.put(showField, tag.getTitle());
                    }
                }
            }
        }

        //拼装摘要展示字段
        String showDataTagStr = "";
        String historyMessage = "";
        String searchMessage = "";
        // Same rendering as getDataTagsData, over rows that may come from taskPageData.
        for (MetadataField metadataField : showMetadata.getShowFields()) {
            if ("object".equals(metadataField.getDataType())) {
                //拼装摘要展示
                Map<String,List<String>> summaryMap = mergeTags.get(SUMMARY_STR);
                if(summaryMap != null){
                    showDataTagStr = this.parseSummaryLayout(false, metadataField, pageData,tagTypeToCodeTitle.get(SUMMARY_STR),summaryMap);
                }else {
                    showDataTagStr = this.parseSummaryLayout(showDataTagStr, metadataField, pageData, dataTagMap);
                }
                Map<String,List<String>> historyMap = mergeTags.get(HISTORY_STR);
                if(historyMap != null){
                    // History groups render only when needHistoryInfo is true.
                    if(needHistoryInfo) {
                        historyMessage = this.parseSummaryLayout(true, metadataField, pageData,tagTypeToCodeTitle.get(HISTORY_STR),historyMap);
                    }
                }else {
                    //拼装产出物信息
                    historyMessage = this.parseHistoryMessage(historyMessage, metadataField, pageData, dataTagMap, needHistoryInfo, historyInfoFieldMap);
                }
                //拼装搜索字段
                searchMessage = this.parseSearchMessage(searchMessage, metadataField, pageData, dataTagMap, searchFieldMap);
            }
        }
        // Texts with nothing to show are returned as empty strings.
        returnMap.put("summaryLayoutStr", (Object) showDataTagStr);
        returnMap.put("historyMessage", (Object) historyMessage);
        returnMap.put("searchMessage", (Object) searchMessage);
        return returnMap;
    }
}
