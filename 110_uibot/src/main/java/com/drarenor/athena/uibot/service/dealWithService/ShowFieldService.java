/*
 * Decides which metadata fields a page shows and which it hides. addShowFieldByFullName and
 * arrangeShowFieldsByGetWords add entries to a caller-owned map keyed as "rootName.fieldName",
 * refreshObjectField gathers tag fields from object sub-fields, and removeIfNecessary prunes the
 * map with the list built by getWordsByAbility. That list joins two sources: capability codes
 * chosen by JavaScript conditions run on the main query rows, which feed a word query sent to the
 * view service, and "hidden" rules whose default-trigger conditions are evaluated as scripts with
 * tenant, product and data parameters. setHiddenEffective flags the rule maps that fired, and
 * removeWordHiddenRule reads that "effective" flag when it strips rules from a rule list.
 */
package com.drarenor.athena.uibot.service.dealWithService;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.TmWordCapability;
import com.drarenor.athena.uibot.aspect.Preview;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.AbstractDslComponent;
import com.drarenor.athena.uibot.domain.QueryResult;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.domain.word.WordCapability;
import com.drarenor.athena.uibot.domain.word.WordQuery;
import com.drarenor.athena.uibot.mapper.WordCapabilityMapper;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.support.atmc.AtmcService;
import com.drarenor.athena.uibot.support.atmc.domain.BacklogData;
import com.drarenor.athena.uibot.support.esp.ESPService;
import com.drarenor.athena.uibot.support.iam.UserService;
import com.drarenor.athena.uibot.support.thememap.domain.RuleDTO;
import com.drarenor.athena.uibot.support.thememap.service.ThemeMapService;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.tag.interpreter.TableDataAttachmentInterpreter;
import com.drarenor.athena.uibot.tag.service.TagMergeService;
import com.drarenor.athena.uibot.util.CommonUtil;
import com.drarenor.athena.uibot.util.ScriptUtil;
import com.drarenor.athena.uibot.util.UiBotUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ShowFieldService {

    @Autowired
    private ESPService espService;
    @Autowired
    private ThemeMapService themeMapService;
    @Autowired
    protected TagDisplayRangeService tagDisplayRangeService;
    @Autowired
    protected AtmcService atmcService;

    @Autowired
    TagMergeService tagMergeService;

    @Autowired
    TableDataAttachmentInterpreter tableDataAttachmentInterpreter;

    @Autowired
    private UserService userService;

    @Autowired
    private ViewService viewService;

    @Resource
    private WordCapabilityMapper wordCapabilityMapper;

    /**
     * Only the keys are read in this class: a field carrying any tag whose category is a key is
     * treated as not shown by addShowFieldByFullName, unless the object-type check later overrides
     * that decision.
     */
    protected static final Map<String, String> TAG_CATEGORY_LIST = new HashMap<>();

    static {
        TAG_CATEGORY_LIST.put("POSITION", "提取字段标签");
    }

    /**
     * 添加指定字段的展示
     *
     * @param fullName        字段全名称
     * @param rootField       源元数据
     * @param needShowFields  结果元数据
     */
    public void addShowFieldByFullName(String fullName, MetadataField rootField, Map<String, MetadataField> needShowFields) {

        //精准匹配fullName
        if( !fullName.contains(".")){

            // The key format shared by every map in this class, e.g. root "order" and fullName
            // "qty" give "order.qty"; the containsKey check below uses it so a field already added
            // is never replaced.
            String newFullName = rootField.getName() + "." + fullName;

            if( rootField.getFieldMap() != null && rootField.getFieldMap().containsKey(fullName)
                    && !needShowFields.containsKey(newFullName)){

                // Starts false, so a non-object field with no tag definitions is never shown; with
                // tags it is shown unless one tag's category is listed in TAG_CATEGORY_LIST.
                boolean isShow = false;
                if( rootField.getFieldMap().get(fullName).getTagDefinitions() != null){
                    isShow = true;
                    for ( TagDefinition tag : rootField.getFieldMap().get(fullName).getTagDefinitions()) {
                        if(TAG_CATEGORY_LIST.containsKey(tag.getCategory())){
                            isShow = false;
                            break;
                        }
                    }
                }

                // For object-typed fields this check replaces the tag decision above: the field is
                // shown unless its merged tag attributes name the customizeComponentInterpreter,
                // so an object field with an excluded tag category can still be shown.
                if(rootField.getFieldMap().get(fullName).getDataType().equals("object")){
                    TagDefinition tagDefinitionDTO = tagMergeService.mergeTagAttributes(rootField.getFieldMap().get(fullName));
                    if(tagDefinitionDTO==null || !"customizeComponentInterpreter".equals(tagDefinitionDTO.getInterpreterServiceName())){
                        //只拦截自定义组件，其余组件都放行
                        isShow=true;

                    } else {
                        isShow=false;
                    }
                }

                if (isShow) {
                    // The field from rootField's own map is stored as is; only the path branch
                    // below stores clones.
                    needShowFields.put(newFullName, rootField.getFieldMap().get(fullName));
                }
            }

        } else {
            //按路径匹配fullName
            String [] paths = fullName.split("\\.");
            // The dotted name is split into segments, e.g. "order.detail.qty" becomes ["order",
            // "detail", "qty"]; if findByPath returns null the call adds nothing.
            MetadataField existedField = rootField.findByPath(paths);

            if( existedField != null ){
                // Unlike the single-name branch, a field with tag definitions is decided by its
                // tags alone here, even when it is an object; the merged-tag check runs only for
                // object fields without tags, and any other untagged field is hidden.
                boolean isShow = true;
                if( existedField.getTagDefinitions() != null){
                    for ( TagDefinition tag : existedField.getTagDefinitions()) {
                        if(TAG_CATEGORY_LIST.containsKey(tag.getCategory())){
                            isShow = false;
                            break;
                        }
                    }
                } else if (existedField.getDataType().equals("object")) {
                    TagDefinition tagDefinitionDTO = tagMergeService.mergeTagAttributes(existedField);
                    if(tagDefinitionDTO==null || !"customizeComponentInterpreter".equals(tagDefinitionDTO.getInterpreterServiceName())){
                        //只拦截自定义组件，其余组件都放行
                        isShow = true;
                    } else {
                        isShow = false;
                    }
                } else {
                    isShow = false;
                }

                // Two segments means the field sits directly under the root, so it is stored under
                // its own full name, and only when it has tag definitions.
                if (paths.length == 2) {
                    //fullName 情况
                    if( !needShowFields.containsKey(existedField.getFullName())
                            && existedField.getTagDefinitions() != null
                            && isShow){
                        needShowFields.put(existedField.getFullName(), existedField);
                    }
                } else {
                    //字段在 root 里面
                    List<MetadataField> fieldList = new ArrayList<>();
                    fieldList.add(existedField);

                    MetadataField parentField = existedField.getParentField();
                    while (parentField != null && !parentField.equals(rootField)) {
                        fieldList.add(parentField);
                        parentField = parentField.getParentField();
                    }

                    //元数据最顶级的节点
                    MetadataField metadataField = fieldList.get(fieldList.size() - 1);

                    if( !needShowFields.containsKey(metadataField.getFullName())
                            && metadataField.getTagDefinitions() != null
                            && isShow){
                        // The top-level node is stored as a clone built with a null parent and a
                        // new list, and the loop below attaches descendants to this clone instead
                        // of to rootField's own tree.
                        needShowFields.put(metadataField.getFullName(), metadataField.clone(null, new ArrayList<>()));
                    }

                    //开始组装 needShowFields 中的元数据树结构
                    MetadataField parent = needShowFields.get(metadataField.getFullName());
                    // When the top-level node was neither added now nor earlier (no tags, or
                    // judged hidden), there is no tree to attach the deeper field to, so the call
                    // ends.
                    if (parent == null) {
                        return;
                    }

                    // Walks from the node just below the top down to the found field at index 0,
                    // reusing a child that already exists by name so repeated calls for sibling
                    // paths share their intermediate clones; only the leaf clone gets null instead
                    // of a new list.
                    for (int i = fieldList.size() - 2; i >= 0; i--) {
                        MetadataField subField = parent.getField(fieldList.get(i).getName());
                        if( subField == null ){
                            subField = fieldList.get(i).clone(parent, i == 0 ? null : new ArrayList<>());
                            parent.addField(subField);
                        }

                        // Descends one level so the next iteration attaches under the node just
                        // found or created.
                        parent = subField;
                    }
                }
            }
        }
    }

    /**
     * 刷新 Object 类型元素的展示
     *
     * @param executeContext  执行参数
     * @param needShowFields  已加入渲染的元数据
     * @param rootField       父元数据
     * @param queryResultSet  上一个查询阶段结果列表
     * @param pageDefine      当前页面参数设计
     */
    public List<MetadataField> refreshObjectField(ExecuteContext executeContext, Map<String, MetadataField> needShowFields, MetadataField rootField, QueryResultSet queryResultSet, PageDefine pageDefine) {

        // The object fields found are recorded only in this local map; the needShowFields map
        // passed in is not modified.
        Map<String, MetadataField> needShowFields_obj = new LinkedHashMap<>();
        // The result begins with every field already chosen for display, and the tag fields of
        // object sub-fields are appended after them.
        List<MetadataField> tagMetadata = new ArrayList<>();
        tagMetadata.addAll(needShowFields.values());

        //收集尚未加入渲染的 object 类型子字段下需展示的标签字段
        for (MetadataField subField : rootField.getSubFields()) {
            // Only object sub-fields whose "rootName.subName" key is not already in needShowFields
            // are examined, so an object already shown does not get its tag fields added a second
            // time.
            if ("object".equals(subField.getDataType())
                    && !needShowFields.containsKey(rootField.getName() + "." +subField.getName())) {

                needShowFields_obj.put(rootField.getName() + "." + subField.getName(), subField);

                List<MetadataField> tagMetadata_obj = tagDisplayRangeService.getShowTagFields(executeContext, subField, queryResultSet, pageDefine);

                if (CollectionUtils.isNotEmpty(tagMetadata_obj)) {
                    tagMetadata.addAll(tagMetadata_obj);
                }
            }
        }

        return tagMetadata;
    }

    /**
     * 解析getWords中key对应的JSON数组，提取其中的word字段
     *
     * @param getWords    原始字段列表
     * @param keyword     需提取的字段名称
     */
    public List<String> getWordList(Map getWords, String keyword) {
        // Returns an empty list when the map is null or lacks the key; e.g. a value of
        // [{"word":"qty"},{"label":"x"},null] yields ["qty"], because null elements and objects
        // without a word entry are skipped.
        List<String> wordList = new ArrayList<>();
        if (getWords != null && getWords.containsKey(keyword)) {
            List showWords = JSONArray.fromObject(getWords.get(keyword));
            if (CollectionUtils.isNotEmpty(showWords)) {
                    showWords.forEach(word -> {
                        if(word != null){
                            JSONObject word_json = JSONObject.fromObject(word);
                            if(word_json.get("word") != null){
                                wordList.add(word_json.getString("word"));
                            }
                        }
                    });
            }
        }
        return wordList;
    }

    /**
     * 根据规则计算隐藏字段
     *
     * @param executeContext  任务执行对象
     * @param ruleList        规则列表
     * @return 隐藏字段集合
     */
    public Set<String> getHiddenWords(ExecuteContext executeContext,List<Map<String, Object>> ruleList) {
        // Passes null for both the enabled field list and the query result, so any
        // HEADLESS_ABILITY token in a condition becomes "false" and no data-source rows are given
        // to the script.
        List<RuleDTO.Rule> availableWordHiddenRules = getAvailableWordHiddenRule( ruleList);
        Map<String, Boolean> wordHiddenMap = getWordHiddenMap(executeContext, availableWordHiddenRules, null, null);
        return getHiddenWords( wordHiddenMap);
    }

    private QueryResult getMainQueryResult(QueryResultSet queryResultSet) {
        // Returns null when the set, its main result or the main result's data is null or empty;
        // callers treat null as no data, which skips capability parsing.
        if(null != queryResultSet && null != queryResultSet.getMainQueryResult() && !CollectionUtils.isEmpty(queryResultSet.getMainQueryResult().getData())) {
            return queryResultSet.getMainQueryResult();
        }
        return null;
    }

    /**
     * 过滤隐藏字段
     *
     * @param executeContext  任务执行对象
     * @param apiMetadata     api字段数据
     * @param queryResultSet  查询结果数据
     * @param pageDefine      页面
     * @return 隐藏字段列表
     */
    @Preview("EmptyList")
    public List<String> getWordsByAbility(ExecuteContext executeContext,List<Object> apiMetadata,QueryResultSet queryResultSet,PageDefine pageDefine) {
        // Both lists start empty and are filled only by parseWordCapabilityAcCodes, which
        // evaluates the page's word-capability conditions against the main query rows.
        List<String> enabledAcCodes = new ArrayList<>();
        List<String> disabledAcCodes = new ArrayList<>();

        QueryResult mainQueryResult = getMainQueryResult(queryResultSet);

        parseWordCapabilityAcCodes(enabledAcCodes, disabledAcCodes, mainQueryResult, pageDefine);
        WordQuery wordQuery = new WordQuery();
        wordQuery.setEnabledAcCodes(enabledAcCodes);
        wordQuery.setDisabledAcCodes(disabledAcCodes);

        // wordsByAbility also sets the field list on wordQuery, so getFields on the next line must
        // run after this call.
        Map<String, Set<String>> wordAbilityStateMap = wordsByAbility(executeContext, apiMetadata, pageDefine, wordQuery);
        List<String> fieldNameList = wordQuery.getFields();
        // A null result here means no capability code was enabled, which leaves HEADLESS_ABILITY
        // conditions evaluating to false in dealForHeadlessAbility.
        List<String> enableFieldNameList = enableFieldNameList(fieldNameList, enabledAcCodes);
        Map<String, Boolean> wordHiddenMap = parseWordHiddenRule(executeContext, pageDefine.getRules(),enableFieldNameList, mainQueryResult);

        // Words excluded by the view service and words hidden by rules are joined without
        // duplicates.
        List<String> hiddenWords = mergeHiddenWords(wordAbilityStateMap, wordHiddenMap);
        // Marking the rule maps in place lets a later call to removeWordHiddenRule find them
        // through the "effective" flag.
        setHiddenEffective(pageDefine.getRules(), hiddenWords);

        return hiddenWords;
    }

    private void setHiddenEffective(List<Map<String, Object>> rules, List<String> hiddenWords) {
        // Mutates the caller's rule maps; a missing schema or key becomes the string "null", which
        // never equals "hidden" or a real field name, so such rules are left unmarked.
        for (Map<String, Object> rule : rules) {
            String schema = String.valueOf(rule.get("schema"));
            String key = String.valueOf(rule.get("key"));
            if ("hidden".equals(key)
                    && hiddenWords.contains(schema)) {
                rule.put("effective", Boolean.TRUE);
            }
        }
    }

    /**
     * 计算可用的的字段列表
     *
     * @param fieldNameList   字段列表
     * @param enabledAcCodes  可用签名列表
     * @return 可用字段列表，无可用签名时返回null
     */
    public List<String> enableFieldNameList(List<String> fieldNameList, List<String> enabledAcCodes) {
        // Returns null rather than an empty list on purpose: null means no restriction, while an
        // empty list would make every headless condition resolve to true.
        if (CollectionUtils.isEmpty(enabledAcCodes)) {
            return null;
        }
        List<String> enableFieldNameList = Lists.newArrayList();
        // Keeps each word code whose capability code is enabled; e.g. enabled ["A1"] with rows
        // (qty, A1) and (price, B2) gives ["qty"].
        List<WordCapability> words = wordCapabilityMapper.selectWordsBysc(fieldNameList);
        for (WordCapability word : words) {
            if( enabledAcCodes.contains(word.getScCode()) ){
                enableFieldNameList.add(word.getWordCode());
            }
        }
        return enableFieldNameList;
    }

    /**
     * 从字段列表中移除需隐藏的字段
     *
     * @param needShowFieldMap  字段列表
     * @param executeContext    任务执行对象
     * @param apiMetadata       api字段数据
     * @param queryResultSet    查询结果数据
     * @param pageDefine        页面
     */
    @Preview("Void")
    public void removeIfNecessary(Map<String, MetadataField> needShowFieldMap,
                                  ExecuteContext executeContext, List<Object> apiMetadata, QueryResultSet queryResultSet, PageDefine pageDefine) {

        // The early returns avoid the rule evaluation and remote lookups when there is nothing to
        // prune or nothing to hide.
        if (MapUtil.isEmpty(needShowFieldMap)) {
            return;
        }
        List<String> notShowWords = getWordsByAbility(executeContext, apiMetadata, queryResultSet, pageDefine);
        if (CollUtil.isEmpty(notShowWords)) {
            return;
        }
        needShowFieldMap.entrySet().removeIf(entry -> {
            String fieldName = entry.getKey();
            // Map keys carry the "rootName." prefix while hidden words are bare schema names, so
            // the key is cut after "." before matching, e.g. "order.qty" is compared as "qty".
            fieldName = UiBotUtils.subAfter(fieldName, ".");
            return notShowWords.contains(fieldName);
        });
    }



    /**
     * 去除隐藏规则
     *
     * @param ruleList 隐藏字段的规则列表
     */
    public void removeWordHiddenRule(List<Map<String, Object>> ruleList) {
        // A null argument is replaced by a new local list, so in that case nothing the caller
        // holds is changed.
        ruleList = Optional.ofNullable(ruleList).orElse(Lists.newArrayList());
        Set<String> hiddenWordAllSet = Sets.newHashSet();
        Set<String> hiddenWordOnlySet = Sets.newHashSet();
        // First pass: an effective hidden rule marks its schema, targetSchema and every linkage
        // schema for removal; a hidden rule not flagged effective marks only its own schema.
        ruleList.forEach(ruleMap -> {
            final String ruleKey = (String) ruleMap.get("key");
            final String schema = (String) ruleMap.get("schema");
            final String targetSchema = (String) ruleMap.get("targetSchema");
            final List<String> linkageSchemas = (List<String>) ruleMap.get("linkageSchemas");
            final Boolean effective = MapUtil.getBool(ruleMap, "effective");
            final boolean isHidden = "hidden".equals(ruleKey);
            if (isHidden) {
                if (BooleanUtils.isTrue(effective)) {
                    hiddenWordAllSet.add(schema);
                    hiddenWordAllSet.add(targetSchema);
                    CollUtil.addAll(hiddenWordAllSet, linkageSchemas);
                } else {
                    hiddenWordOnlySet.add(schema);
                }
            }
        });
        // Second pass: if any effective hidden rule was seen, every rule of any key whose schema
        // was marked is removed; e.g. an effective hidden rule on "a" with targetSchema "b" also
        // removes a "required" rule on "b". Only when no rule is effective are plain hidden rules
        // removed, and then only those with key "hidden".
        ruleList.removeIf(ruleMap -> {
            final String ruleKey = (String) ruleMap.get("key");
            final String schema = (String) ruleMap.get("schema");
            boolean remove;
            if (!hiddenWordAllSet.isEmpty()) {
                remove = hiddenWordAllSet.contains(schema);
            } else if (!hiddenWordOnlySet.isEmpty() && "hidden".equals(ruleKey)) {
                remove = hiddenWordOnlySet.contains(schema);
            } else {
                remove = false;
            }
            return remove;
        });
    }

    /**
     * 对任务组件的可见字段规则进行执行
     *
     * @param componentList 任务组件列表
     * @param ruleList      规则列表
     */
    public void wordHiddenForDsl(ExecuteContext executeContext, List<AbstractComponent> componentList,
                                 List<Map<String, Object>> ruleList) {
        // With no rules there is nothing to hide, so components keep their existing hide lists.
        if (CollectionUtils.isEmpty(ruleList)) {
            return;
        }
        componentList.forEach(component -> {
            // Components that are not DSL components have no hide-field list and are skipped.
            if (component instanceof AbstractDslComponent) {
                AbstractDslComponent dslComponent = (AbstractDslComponent) component;
                List<String> hideFields = dslComponent.getHideFields();
                Set<String> hiddenWords = getHiddenWords(executeContext, ruleList);
                // Rule-hidden words are added to the fields the component already hides, without
                // duplicates; the list is replaced only when that union is non-empty.
                Set<String> allHiddenWords = CollUtil.unionDistinct(hideFields, hiddenWords);
                if (CollectionUtils.isNotEmpty(allHiddenWords)) {
                    dslComponent.setHideFields(Lists.newArrayList(allHiddenWords));
                }
            }
        });
    }

    /**
     * 验证是否有taskInfo
     */
    private Boolean isTaskInfoExists(ExecuteContext executeContext) {
        // True only when the backlog list has at least one entry, which is what lets getViewWords
        // read get(0) without an index error.
        if (executeContext != null && executeContext.getTaskWithBacklogData() != null && executeContext.getTaskWithBacklogData().getBacklog() != null
                && executeContext.getTaskWithBacklogData().getBacklog().size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 计算隐藏字段的规则
     *
     * @param executeContext    任务执行对象
     * @param ruleList          规则列表
     * @param enableFieldNameList  可用的字段列表
     * @param mainQueryResult   主查询返回列表
     * @return 字段与是否隐藏的映射
     */
    private Map<String, Boolean> parseWordHiddenRule(ExecuteContext executeContext, List<Map<String, Object>> ruleList,
                                                     List<String> enableFieldNameList, QueryResult mainQueryResult) {
        // Same rule path as the public getHiddenWords, but with the enabled field list and main
        // query rows supplied, so HEADLESS_ABILITY and data conditions can resolve to true.
        List<RuleDTO.Rule> availableWordHiddenRules = getAvailableWordHiddenRule(ruleList);
        Map<String, Boolean> wordHiddenMap = getWordHiddenMap(executeContext, availableWordHiddenRules, enableFieldNameList, mainQueryResult);
        return wordHiddenMap;
    }

    /**
     * 根据有效规则，构建隐藏字段
     *
     * @param executeContext           任务执行对象
     * @param wordHiddenRuleList       有效规则列表
     * @param enableFieldNameList         可用字段列表
     * @param mainQueryResult          主查询返回列表
     */
    private Map<String, Boolean> getWordHiddenMap(ExecuteContext executeContext, List<RuleDTO.Rule> wordHiddenRuleList,
                                                  List<String> enableFieldNameList, QueryResult mainQueryResult) {
        // Returns an empty map when no rule is usable; past that point executeContext must be
        // non-null, since its first backlog is read.
        Map<String, Boolean> wordHiddenMap = new HashMap<>();
        if (CollectionUtils.isEmpty(wordHiddenRuleList)) {
            return wordHiddenMap;
        }
        String tenantId = getSuitableTenantId(executeContext.getFirstBacklog());
        List<String> productNameList = espService.getTenantProductListGet(tenantId);
        // The parameters are built once and shared by every rule's script, so the tenant and
        // product lookups happen once per call.
        Map<String, Object> conditionParams = buildConditionParams(tenantId, productNameList, mainQueryResult);
        for (RuleDTO.Rule rule : wordHiddenRuleList) {
            String schema = rule.getSchema();
            String condition = rule.getTrigger().getCondition();

            // The headless token is replaced before evaluation, because the script engine only
            // sees the final condition text.
            condition = dealForHeadlessAbility( schema, condition, enableFieldNameList);
            // 参数代入到条件中，准备执行脚本
            boolean conditionResult = conditionHandle(condition, conditionParams);
            // Keyed by schema, so a later rule for the same schema overwrites an earlier result;
            // each linkage schema gets the same result and can also be overwritten by a later
            // rule.
            wordHiddenMap.put(schema, conditionResult);

            List<String> linkageSchemas = rule.getLinkageSchemas();
            linkageSchemas = Optional.ofNullable(linkageSchemas).orElse(Lists.newArrayList());
            for (String linkageSchema : linkageSchemas) {
                wordHiddenMap.put(linkageSchema, conditionResult);
            }
        }
        return wordHiddenMap;
    }

    /**
     * 计算合适的租户id
     * <p>
     * 规则：1：无待办时，使用当前用户的租户id；
     * 2：登录人不是待办执行人或登录人无代理租户时，使用待办里面的租户id(targetTenantId)
     * 3：租户id仍为空时，使用登录人的代理租户id；
     * 4：租户id仍为空时，使用登录人的租户id；
     *
     * @param backlogData 待办里面的用户信息
     * @return 合适的租户id
     */
    private String getSuitableTenantId(BacklogData backlogData){
        if (backlogData == null) {
            return CommonUtil.getCurrentUser().getTenantId();
        } else {
            // Example: login user u1 is the performer and has proxy tenant t2, so the target
            // tenant is skipped and t2 is used; if u1 is not the performer, the target tenant
            // wins, falling back to t2 and then to u1's own tenant when it is empty.
            String tenantId = "";
            String performerId = backlogData.getPerformerId();
            String targetTenantId = backlogData.getTargetTenantId();
            AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
            AuthoredUser proxyAuthoredUser = AppAuthContextHolder.getContext().getProxyAuthoredUser();
            String loginUserId = authoredUser == null ? StringUtils.EMPTY : authoredUser.getUserId();
            String loginUserTenantId = authoredUser == null ? StringUtils.EMPTY : authoredUser.getTenantId();
            String loginUserProxyTenantId = proxyAuthoredUser == null ? StringUtils.EMPTY : proxyAuthoredUser.getTenantId();

            //登录人不是待办执行人或登录人无代理租户时，使用待办里面的租户id(targetTenantId)
            if(!loginUserId.equals(performerId) || StringUtils.isEmpty(loginUserProxyTenantId)){
                tenantId = targetTenantId;
            }

            //租户id仍为空时，使用登录人的代理租户id
            if(StringUtils.isEmpty(tenantId)){
                tenantId = loginUserProxyTenantId;
            }

            //租户id仍为空时，使用登录人的租户id
            if(StringUtils.isEmpty(tenantId)){
                tenantId = loginUserTenantId;
            }
            return tenantId;
        }
    }

    /**
     * 构建参数对像
     */
    private Map<String, Object> buildConditionParams(String tenantId, List<String> productNameList, QueryResult mainQueryResult) {
        // Variables exposed to hidden-rule scripts: T is the tenant id, and P_A is the product
        // list joined with commas inside brackets, e.g. ["a","b"] gives "[a,b]".
        Map<String, Object> params = new HashMap<>();
        params.put("T",tenantId);
        params.put("P_A","[" + CharSequenceUtil.join(",",productNameList) + "]");
        // P and P_E hold the first and last product and are left out when the list is empty, so
        // conditions that use them cannot find those variables.
        if(CollectionUtils.isNotEmpty(productNameList)){
            params.put("P",productNameList.get(0));
            params.put("P_E",productNameList.get(productNameList.size()-1));
        }
        // The main rows are bound under the data source's own name, letting a condition refer to
        // the query result by that name.
        if (mainQueryResult != null) {
            params.put(
                    mainQueryResult.getDataSourceName(),
                    mainQueryResult.getData());
        }
        return params;
    }

    private String dealForHeadlessAbility( String fieldName, String condition, List<String> enableFieldNameList) {
        // Every HEADLESS_ABILITY token becomes "true" only when an enabled list exists and lacks
        // this field, otherwise "false"; e.g. list ["qty"], field "price" turns "HEADLESS_ABILITY
        // && x" into "true && x".
        if( StrUtil.contains(condition, "HEADLESS_ABILITY")){
            String headlessCondition = Boolean.FALSE.toString();
            if(enableFieldNameList != null && !enableFieldNameList.contains(fieldName)){
                headlessCondition = Boolean.TRUE.toString();
            }
            return StrUtil.replace(condition, "HEADLESS_ABILITY", headlessCondition);
        }else{
            return condition;
        }
    }

    /**
     * 获取有效的隐藏字段规则
     */
    private List<RuleDTO.Rule> getAvailableWordHiddenRule(List<Map<String, Object>> rules) {
        // The raw maps are turned into typed rules through a JSON round trip, then kept only when
        // they have a trigger, key "hidden", trigger point "default" and a non-empty condition, so
        // getWordHiddenMap can read the condition without null checks.
        List<RuleDTO.Rule> ruleList = JSONUtil.toList(JSONUtil.toJsonStr(rules), RuleDTO.Rule.class);
        return ruleList.stream()
                .filter(ele -> Objects.nonNull(ele.getTrigger()))
                .filter(ele -> "hidden".equals(ele.getKey()))
                .filter(ele -> "default".equals(ele.getTrigger().getPoint()))
                .filter(ele -> StringUtils.isNotEmpty(ele.getTrigger().getCondition()))
                .collect(Collectors.toList());
    }

    /**
     * 计算隐藏字段
     *
     * @param wordHiddenMap  原始规则
     */
    private Set<String> getHiddenWords(Map<String, Boolean> wordHiddenMap) {
        // Only entries mapped to true are kept; false or null results are left out.
        Set<String> hiddenWords = Sets.newHashSet();
        wordHiddenMap.forEach((k, v) -> {
            if (BooleanUtils.isTrue(v)) {
                hiddenWords.add(k);
            }
        });
        return hiddenWords;
    }

    /**
     * 合并隐藏字段
     *
     * @param wordAbilityStateMap  字段能力状态
     * @param wordHiddenMap        原始规则
     */
    private List<String> mergeHiddenWords(Map<String, Set<String>> wordAbilityStateMap, Map<String, Boolean> wordHiddenMap) {
        // Words under the view service's "excludes" key are joined with the rule-hidden words, and
        // the set removes duplicates before it becomes a list.
        Set<String> excludeWords = wordAbilityStateMap.get("excludes");
        Set<String> hiddenWords = getHiddenWords(wordHiddenMap);
        return Lists.newArrayList(CollUtil.unionDistinct(excludeWords, hiddenWords));
    }

    /**
     * 计算字段隐藏状态
     *
     * @param condition 条件表达式
     * @param params    参数
     * @return 返回布尔值
     */
    private boolean conditionHandle(
            String condition,
            Map<String, Object> params) {
        // A one-element array lets the callback lambda store its result; it starts false, so a
        // script that returns a non-Boolean, or a callback that never runs, counts as not hidden.
        Boolean[] result = new Boolean[]{false};
        ScriptUtil.evalJs(condition, params,
                (engine, executeResult) -> {
                    if (executeResult instanceof Boolean) {
                        result[0] = (Boolean) executeResult;
                    }
                });
        return null != result[0] && true == result[0];
    }

    /**
     * 获取可用和不可用的灵活采集字段
     *
     * @param wordQuery  需要赋值给他
     */
    private Map<String, Set<String>> wordsByAbility(ExecuteContext executeContext, List<Object> apiMetadata,PageDefine pageDefine, WordQuery wordQuery) {
        AuthoredUser authoredUser = CommonUtil.getCurrentUser();
        // Only the first element of apiMetadata is read, so the list must hold at least one
        // element; each entry of that JSON array is kept as its string form.
        Object fields = apiMetadata.listIterator().next();
        List<String> fieldList = new ArrayList<>();
        if(fields != null) {
            JSONArray jsonArrOptions = JSONArray.fromObject(fields);
            if (CollectionUtils.isNotEmpty(jsonArrOptions)) {
                List<String> finalFieldList = new ArrayList<>();
                jsonArrOptions.forEach(option -> {
                    finalFieldList.add(option.toString());
                });
                if (CollectionUtils.isNotEmpty(finalFieldList)) {
                    fieldList = finalFieldList;
                }
            }
        }

        // When the page defines both display metadata and display properties, those properties
        // replace the field list taken from apiMetadata.
        if(CollectionUtils.isNotEmpty(pageDefine.getShowMetadatas()) && CollectionUtils.isNotEmpty(pageDefine.getShowDataProperties())) {
            fieldList = pageDefine.getShowDataProperties();
        }

        List<String> categories = null;
        if (CollectionUtils.isNotEmpty(executeContext.getDomain())) {
            categories = executeContext.getDomain();
        }
        String apiName = "";
        List<String> products = espService.getTenantProductListGet(authoredUser.getTenantId(), apiName);

        wordQuery.setProduct(products);
        wordQuery.setCategories(categories);
        // This field list is read back by getWordsByAbility after the call, to look up word
        // capabilities.
        wordQuery.setFields(fieldList);

        return viewService.wordsByAbility(wordQuery);
    }

    /**
     * 视图所能使用的字段
     */
    public Map getViewWords(ExecuteContext executeContext, List<Object> apiMetadata) {
        // The login user must be present, since its id and token are read without a null check.
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        String user = authoredUser.getUserId();
        String token = authoredUser.getToken();
        if (!executeContext.isShared()) {
            // In both branches, existing task info makes the backlog performer the user whose
            // duties are looked up; e.g. a null performerId sets user to null, and the empty check
            // below restores the login user.
            if (isTaskInfoExists(executeContext)) {
                String performerId = executeContext.getTaskWithBacklogData().getBacklog().get(0).getPerformerId();
                Long backlogId = executeContext.getTaskWithBacklogData().getBacklog().get(0).getBacklogId();
                if (!user.equals(performerId)) {
                    user = executeContext.getTaskWithBacklogData().getBacklog().get(0).getPerformerId();
                }
            }
        } else {
            if (isTaskInfoExists(executeContext)) {
                user = executeContext.getTaskWithBacklogData().getBacklog().get(0).getPerformerId();
            }
        }
        if (StringUtils.isEmpty(user)) {
            user = authoredUser.getUserId();
        }
        Object fields = apiMetadata.listIterator().next();
        // Duty records are reduced to their id strings; null records and records without an id are
        // skipped.
        List<Object> duties = userService.getEmpDuties(user, token);
        List<Object> duty = new ArrayList<>();
        if(duties != null){
            duties.forEach(dt -> {
                if(dt != null){
                    JSONObject duty_json = JSONObject.fromObject(dt);
                    if(duty_json.get("id") != null){
                        duty.add(duty_json.getString("id"));
                    }
                }
            });
        }
        List<String> categories = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(executeContext.getDomain())) {
            categories = executeContext.getDomain();
        }
        List<Object> task = new ArrayList<>();
        task.add(executeContext.getTmActivityId());
        List<String> app =userService.queryUserApps();
        String apiName = "";
        List<String> products = espService.getTenantProductListGet(authoredUser.getTenantId(), apiName);
        // The observers object groups the activity id, the duty ids and the user's apps, and is
        // sent with the fields, categories and products to the theme map service.
        Map<String, List> observers = new HashMap<>();
        observers.put("task", task);
        observers.put("duty", duty);
        observers.put("app", app);
        Map<String, Object> param = new HashMap<>();
        param.put("fields", fields);
        param.put("observers", JSONObject.fromObject(observers));
        param.put("categories ", categories);
        param.put("product", products);

        return themeMapService.getViewWords(param);
    }


    /**
     * 构建有效的签名
     */
    private void parseWordCapabilityAcCodes(List<String> enabledAcCodes, List<String> disabledAcCodes, QueryResult mainQueryResult,
                                            PageDefine pageDefine) {
        // With no main rows no condition can be checked, so both code lists stay empty and
        // enableFieldNameList later returns null.
        if(mainQueryResult == null) {
            return;
        }
        parseWordCapabilityAcCodes(enabledAcCodes, disabledAcCodes, mainQueryResult.getDataSourceName(),
                mainQueryResult.getData(), pageDefine.getWordCapability());
    }

    /**
     * 构建好有效的签名
     */
    protected void parseWordCapabilityAcCodes(List<String> enabledAcCodes, List<String> disabledAcCodes,String dataSourceName,
                                              List<Map<String, Object>> pageDataList, List<TmWordCapability> wordCapabilities) {
        // Each capability is checked on its own against the same rows, and codes from every
        // capability that matches are appended, so a code can appear more than once.
        if(CollectionUtils.isEmpty(wordCapabilities) || CollectionUtils.isEmpty(pageDataList)) {
            return;
        }
        for (TmWordCapability wordCapability : wordCapabilities) {
            parseWordCapabilityAcCodes(enabledAcCodes, disabledAcCodes, dataSourceName, pageDataList, wordCapability);
        }
    }

    /**
     * 构建有效的验证代码
     */
    protected void parseWordCapabilityAcCodes(List<String> enabledAcCodes, List<String> disabledAcCodes,String dataSourceName,
                                              List<Map<String, Object>> pageDataList, TmWordCapability wordCapability) {
        // A capability with no condition, or with neither enabled nor disabled codes, cannot
        // change the lists, so the script is not run.
        if(StringUtils.isBlank(wordCapability.getCondition())) {
            return;
        }
        if(CollectionUtils.isEmpty(wordCapability.getEnabledAcCodes()) && CollectionUtils.isEmpty(wordCapability.getDisabledAcCodes())) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // Only the page rows are bound, under the data source name, so the condition must refer to
        // the data through that name.
        params.put(dataSourceName, pageDataList);
        ScriptUtil.evalJs(wordCapability.getCondition(), params, (engine, executeResult) -> {
            // Both code lists are appended only when the script returns Boolean true; any other
            // result leaves the lists unchanged.
            if (null != executeResult && executeResult instanceof Boolean && (boolean) executeResult) {
                if (CollectionUtils.isNotEmpty(wordCapability.getEnabledAcCodes())) {
                    enabledAcCodes.addAll(wordCapability.getEnabledAcCodes());
                }
                if (CollectionUtils.isNotEmpty(wordCapability.getDisabledAcCodes())) {
                    disabledAcCodes.addAll(wordCapability.getDisabledAcCodes());
                }
            }
        });
    }

    /**
     * 根据getWords的key，将需要额外加在 getWords 的key 的字段召回。
     *
     * @return 返回 false，未进行任何处理，需要继续处理，返回true，已经处理完毕
     */
    public Boolean arrangeShowFieldsByGetWords(String key, Boolean openWordsLibrary, Map getWords, List<String> notShowWords, Map<String, MetadataField> needShowFields, MetadataField rootField) {
        // Returns true once the key yields a non-empty word list, even when every word was skipped
        // as hidden or already present, which tells the caller the key has been handled.
        if(openWordsLibrary && getWords != null && getWords.containsKey(key)) {
            Map<String, MetadataField> fieldMap = rootField.getFieldMap();

            List<String> wordList = this.getWordList(getWords, key);
            if (CollectionUtils.isNotEmpty(wordList)) {
                for (String fieldName : wordList) {
                    // Words are keyed as "rootName.word" and skipped when listed in notShowWords
                    // or already in the map, so entries already in the map are never replaced.
                    String newFullName = rootField.getName() + "." + fieldName;
                    if (!notShowWords.contains(fieldName)
                            && !needShowFields.containsKey(newFullName)) {
                        needShowFields.put(newFullName, fieldMap.get(fieldName));
                    }
                }
                return true;
            }
        }
        return false;
    }



}
