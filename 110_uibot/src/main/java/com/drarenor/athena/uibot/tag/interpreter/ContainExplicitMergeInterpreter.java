/*
 * Merges pairs of related fields inside grouped form metadata into single composed fields, such as
 * a name field with its code field, or a new value with an old value. Three static instances run
 * in turn through mergeGroupFieldsWithInterpreters, and each one works on the previous one's
 * output. Each instance has a value-field name segment, a paired-field segment and a prefix or
 * suffix rule. getBelowFieldsInPair finds paired fields whose stem a value field also has.
 * mergeGroupFields then rebuilds the groups: each matched value field becomes a composed field,
 * the paired field is dropped when it shares that group, and a group holding only a paired field
 * is discarded. Composed fields take the instance's component type, which the static factory map
 * resolves to a display component.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.uibot.activity.domain.OperationDTO;
import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.constant.UiBotConstants;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.GroupMetadataField;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import lombok.Data;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;

/**
 * 排除顯性（含顯性）解譯器
 */

@Data
public class ContainExplicitMergeInterpreter {


    /**
     * 值欄位名稱參數
     */
    private String upperFieldNameSegment;
    /**
     * 顯性欄位名稱參數
     */
    private String belowFieldNameSegment;
    /**
     * 合併後結果的controlType
     */
    private String componentType;
    /**
     * fieldName配對方式，包含前綴、後綴配對
     */
    private UiBotConstants.MatchType matchType;

    /**
     * 合併組欄位製作方法
     */
    private BiFunction<MetadataField, MetadataField, MetadataField> composedGroupFieldProducer;

    /**
     * 是否忽略可編輯判斷
     */
    private boolean ignoreCanEdit;


    /**
     * Applied in list order: the lower-case suffix pair first, then the capitalised one, then the
     * prefix pair. The static block fills it once.
     */
    private static final List<ContainExplicitMergeInterpreter> mergeInterpreters = new ArrayList<>();

    /**
     * Keys are the componentType values that reassembleMetadataFields gives to composed fields, so
     * a composed field's type selects its display service.
     */
    private static final Map<String, ComponentService> mergeDisplayComponentFactories = new HashMap<>();

    static {

        // Only this pair has a custom producer. The other two build their composed field with the
        // default code in reassembleMetadataFields.
        mergeInterpreters.add(new ContainExplicitMergeInterpreter("_name",
                "_no",
                "NAME_CODE_COMPONENT",
                UiBotConstants.MatchType.SUFFIX,
                new NameCodeComposedFieldProducer()
        ));

        mergeInterpreters.add(new ContainExplicitMergeInterpreter("_Name",
                "_Id",
                "NAME_CODE_COMPONENT",
                UiBotConstants.MatchType.SUFFIX));

        mergeInterpreters.add(new ContainExplicitMergeInterpreter("new_",
                "old_",
                "NEW_OLD_COMPONENT",
                UiBotConstants.MatchType.PREFIX));

        // A failure fetching either bean is swallowed. The map then keeps only the entries put
        // before the failure, and isMergeDisplay is false for the rest; the merging itself does
        // not use this map.
        try {
            mergeDisplayComponentFactories.put("NAME_CODE_COMPONENT", SpringUtil.getBean("nameCodeComponent", ComponentService.class));
            mergeDisplayComponentFactories.put("NEW_OLD_COMPONENT", SpringUtil.getBean("newOldValueComponent", ComponentService.class));
        } catch (Exception ignored) {

        }

    }

    /**
     * Compared by list equality with [upper name, below name]. It matches only when the value
     * field is exactly item_name and the paired field exactly item_no.
     */
    private final static List<String> ITEM_NAME_NO_LIST = Lists.newArrayList("item_name", "item_no");

    static class NameCodeComposedFieldProducer implements BiFunction<MetadataField, MetadataField, MetadataField> {

        @Override
        public MetadataField apply(MetadataField upperField, MetadataField belowField) {
            MetadataField composedField = new MetadataField();
            if (ITEM_NAME_NO_LIST.equals(Lists.newArrayList(upperField.getName(), belowField.getName()))){
                composedField.setDescription(belowField.getDescription());
                // For that item pair, the code field comes first and supplies the description.
                // Every other pair keeps the value field first, as the default path does.
                composedField.setSubFields(Arrays.asList(belowField, upperField));
            }else{
                composedField.setDescription(upperField.getDescription());
                composedField.setSubFields(Arrays.asList(upperField, belowField));
            }
            composedField.setOperations(collectOperations(composedField.getSubFields()));
            return composedField;
        }
    }

    /**
     * Leaves composedGroupFieldProducer null, so reassembleMetadataFields builds the composed
     * field itself. Both constructors start ignoreCanEdit at false, so editable paired fields are
     * skipped unless the Lombok setter turns it on.
     */
    public ContainExplicitMergeInterpreter(String upperFieldNameSegment, String belowFieldNameSegment, String componentType, UiBotConstants.MatchType matchType) {
        this.upperFieldNameSegment = upperFieldNameSegment;
        this.belowFieldNameSegment = belowFieldNameSegment;
        this.componentType = componentType;
        this.matchType = matchType;
        this.ignoreCanEdit = false;
    }

    public ContainExplicitMergeInterpreter(String upperFieldNameSegment, String belowFieldNameSegment, String componentType, UiBotConstants.MatchType matchType, BiFunction<MetadataField, MetadataField, MetadataField> composedGroupFieldProducer) {
        this.upperFieldNameSegment = upperFieldNameSegment;
        this.belowFieldNameSegment = belowFieldNameSegment;
        this.componentType = componentType;
        this.matchType = matchType;
        this.ignoreCanEdit = false;
        this.composedGroupFieldProducer = composedGroupFieldProducer;
    }

    public static boolean isMergeDisplay(String fieldType){

        return mergeDisplayComponentFactories.containsKey(fieldType);
    }

    /**
     * A type with no entry makes the map return null, and the call on that null throws. This
     * therefore depends on isMergeDisplay being true for the field's type.
     */
    public static Object createMergeDisplayComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext){
        return mergeDisplayComponentFactories
                .get(metadataField.getFieldType())
                .createComponent(metadataField, tagDefinition, buildContext);
    }

    public static List<GroupMetadataField> mergeGroupFieldsWithInterpreters(List<GroupMetadataField> groupMetadataFields, BuildContext buildContext) {

        // Working on a copy keeps removals from reaching the caller's list. Group objects stay
        // shared until a merge replaces them.
        List<GroupMetadataField> mergedGroupFields = new ArrayList<>(groupMetadataFields);

        for (ContainExplicitMergeInterpreter mergeInterpreter : mergeInterpreters) {
            // Later passes scan only each group's top-level fields. Fields already nested inside a
            // composed field are not matched again.
            List<GroupMetadataField> tmpMergedGroupFields = mergeInterpreter.mergeGroupFields(mergedGroupFields);
            mergedGroupFields = new ArrayList<>(tmpMergedGroupFields);
        }

        // Runs once, after all merges, because it keys on the NAME_CODE tag type that the merges
        // set on groups.
        formGroupMetadataFields(mergedGroupFields, buildContext);

        return mergedGroupFields;
    }
    
    /**
     * 处理标题重复的 groupMetadataField
     *
     * @param groupMetadataFields groupMetadataFields
     * @param buildContext 构建上下文
     */
    private static void formGroupMetadataFields(List<GroupMetadataField> groupMetadataFields, BuildContext buildContext) {
        // 仅处理任务类型为 89 的情况
        if (buildContext.getExecuteContext().getTaskType() != null && buildContext.getExecuteContext().getTaskType() == 89){
            Iterator<GroupMetadataField> iterator = groupMetadataFields.iterator();
            // Worked case: group A is NAME_CODE and group B has no tag type, and both are titled
            // X. If A comes first, A copies all its properties, tag type included, into B and is
            // removed; B then counts 1 and is skipped. If B comes first, B copies A's properties;
            // A then finds no non-NAME_CODE peer and is removed. Either way, B ends up holding A's
            // properties.
            while (iterator.hasNext()) {
                GroupMetadataField groupMetadataField = iterator.next();
                long count = groupMetadataFields
                        .stream()
                        .filter(e -> groupMetadataField
                                .getTitle()
                                .equals(e.getTitle()))
                        .count();
                // 标题不重复的不处理
                if (count <= 1) {
                    continue;
                }
                // 标题重复时移除 NAME_CODE 组
                if ("NAME_CODE".equals(groupMetadataField.getTagType())) {
                    // Same-title groups that are not NAME_CODE take this group's properties first.
                    groupMetadataFields
                            .stream()
                            .filter(e -> groupMetadataField.getTitle().equals(e.getTitle())
                                    && !"NAME_CODE".equals(e.getTagType()))
                            .forEach(e -> BeanUtils.copyProperties(groupMetadataField, e));
                    // Removing through the iterator is what lets the current group leave the list
                    // mid-loop without ConcurrentModificationException.
                    iterator.remove();
                }
                // 非 NAME_CODE 组以同标题的其他组覆盖属性
                if (!"NAME_CODE".equals(groupMetadataField.getTagType())) {
                    // 同标题且不含本身的组
                    List<GroupMetadataField> withNameCodeFieldList = groupMetadataFields
                            .stream()
                            .filter(e -> groupMetadataField
                                    .getTitle()
                                    .equals(e.getTitle()))
                            .collect(Collectors.toList());
                    // Removal relies on the group's equals. The first remaining same-title group,
                    // in list order, supplies the properties that overwrite this group.
                    withNameCodeFieldList.remove(groupMetadataField);
                    BeanUtils.copyProperties(withNameCodeFieldList.get(0),
                            groupMetadataField);
                }
            }
        }
    }

    /**
     * 判斷 group 是否只包含一個可配對的顯性欄位
     *
     * @param groupField
     * @param belowFieldNameMap
     * @return
     */
    private boolean belowFieldOnly(GroupMetadataField groupField, Map<String, MetadataField> belowFieldNameMap) {
        // Suffix example: a group whose only field is customer_no is dropped when the stem
        // customer keys the pair map. A field that already has this instance's component type is
        // kept.
        if (groupField.getMetadataFields().size() == 1) {
            MetadataField metadataField = groupField.getMetadataFields().get(0);
            String metadataFieldName = metadataField.getName();
            String fieldType = metadataField.getFieldType();
            int index = indexOf(metadataFieldName, belowFieldNameSegment);
            // 有顯性參數，且metadata不是需合併的控制項
            return index > -1
                    && !componentType.equals(fieldType)
                    && belowFieldNameMap.containsKey(substring(metadataFieldName, index, belowFieldNameSegment));
        }
        return false;
    }

    /**
     * 將各 group 中配對成功的值欄位與顯性欄位合併，並移除只含顯性欄位的 group
     *
     * @param groupMetadataFields
     * @return
     */
    private List<GroupMetadataField> mergeGroupFields(List<GroupMetadataField> groupMetadataFields) {
        // When nothing pairs, the input list itself comes back with its original group objects.
        // Otherwise each surviving group is replaced by a new GroupMetadataField.
        Map<String, MetadataField> belowFieldNameMap = getBelowFieldsInPair(groupMetadataFields);
        if (MapUtils.isEmpty(belowFieldNameMap)) {
            return groupMetadataFields;
        }
        List<GroupMetadataField> tmpGroupFields = new ArrayList<>(groupMetadataFields.size());
        for (GroupMetadataField groupField : groupMetadataFields) {
            if (belowFieldOnly(groupField, belowFieldNameMap)) {
                continue;
            }
            GroupMetadataField tmpGroupField = new GroupMetadataField();
            // Holds only the stems merged in this group. A paired field is removed only when its
            // value field sits in the same group, so one in another multi-field group stays.
            Set<String> fieldNameSegmentSet = new HashSet<>();
            List<MetadataField> tmpFields = reassembleMetadataFields(groupField.getMetadataFields(), belowFieldNameMap,
                    tmpGroupField, fieldNameSegmentSet);
            removeBelowFieldFromGroup(tmpFields, fieldNameSegmentSet);
            tmpGroupField.setTitle(groupField.getTitle());
            tmpGroupField.setTagCode(groupField.getTagCode());
            tmpGroupField.setGroupFieldShowTitle(groupField.getGroupFieldShowTitle());
            // The original tag type overrides only when non-empty. A group that had none keeps the
            // NAME_CODE type that reassembleMetadataFields may have set.
            if (StringUtils.isNotEmpty(groupField.getTagType())) {
                tmpGroupField.setTagType(groupField.getTagType());
            }
            tmpGroupField.setMetadataFields(tmpFields);
            tmpGroupFields.add(tmpGroupField);
        }
        return tmpGroupFields;
    }


    /**
     * 將符合條件的值欄位與顯性欄位合併為組合欄位
     *
     * @param metadataFields
     * @param belowFieldNameMap
     * @param tmpGroupField
     * @return
     */
    private List<MetadataField> reassembleMetadataFields(
            List<MetadataField> metadataFields,
            Map<String, MetadataField> belowFieldNameMap,
            GroupMetadataField tmpGroupField,
            Set<String> fieldNameSegmentSet) {
        List<MetadataField> tmpFields = new ArrayList<>();
        MetadataField composedField;
        for (MetadataField upperField : metadataFields) {
            int index = indexOfUpperFieldNameSegment(upperField.getName(), belowFieldNameMap);
            if (index > -1) { // 有符合條件的參數

                String fieldNameSegment = substring(upperField.getName(), index, upperFieldNameSegment);
                MetadataField belowField = belowFieldNameMap.get(fieldNameSegment);
                fieldNameSegmentSet.add(fieldNameSegment);
                // 建立合併 field
                if(null == composedGroupFieldProducer){
                    composedField = new MetadataField();
                    composedField.setDescription(upperField.getDescription());
                    composedField.setSubFields(Arrays.asList(upperField, belowField));
                    composedField.setOperations(collectOperations(composedField.getSubFields()));
                }else{
                    composedField = composedGroupFieldProducer.apply(upperField, belowField);
                }

                // Set after either branch, so a producer's result also gets the type that the
                // factory map is keyed on.
                composedField.setFieldType(componentType);
                tmpFields.add(composedField);
                // Any merged field marks its whole group NAME_CODE, and this includes the new/old
                // prefix pair.
                tmpGroupField.setTagType("NAME_CODE");
            }else{
                tmpFields.add(upperField);
            }
        }
        return tmpFields;
    }

    /**
     * The composed list gets every operation before any removal, so it keeps openwindow entries.
     * Afterwards, openwindow operations are removed from the lists that the sub-fields'
     * getOperations returns. Example: sub-field lists [edit, openwindow] and [openwindow] give the
     * composed list [edit, openwindow, openwindow].
     */
    private static List<OperationDTO> collectOperations(List<MetadataField> metadataFields) {
        final List<OperationDTO> operations = new ArrayList<>();
        metadataFields.forEach(metadataField -> {
            if(CollectionUtils.isNotEmpty(metadataField.getOperations())){
                operations.addAll(metadataField.getOperations());
                List<OperationDTO> operationDTOS = metadataField.getOperations()
                        .stream().filter(operationDTO -> "openwindow".equals(operationDTO.getOperate()))
                        .collect(Collectors.toList());
                metadataField.getOperations().removeAll(operationDTOS);
            }

        });
        return operations;
    }

    private int indexOfUpperFieldNameSegment(String fieldName, Map<String, MetadataField> belowFieldNameMap) {
        int index = indexOf(fieldName, upperFieldNameSegment);
        return index > -1 && belowFieldNameMap.containsKey(substring(fieldName, index, upperFieldNameSegment))
            ? index
                : -1;
    }

    /**
     * 從 metadataFields 中移除已被合併的顯性欄位
     *
     * @param tmpFields
     * @param fieldNameSegmentSet
     */
    private void removeBelowFieldFromGroup(List<MetadataField> tmpFields, Set<String> fieldNameSegmentSet) {
        // Paired names are rebuilt from the stems with concat, for example customer plus _no gives
        // customer_no. StringUtils.equals treats a null name as unequal.
        Iterator<MetadataField> iterator = tmpFields.iterator();
        Optional<String> optional;
        while (iterator.hasNext()) {
            MetadataField field = iterator.next();
            optional = fieldNameSegmentSet.stream().filter(fieldNameSegment
                    -> StringUtils.equals(field.getName(), concat(fieldNameSegment, belowFieldNameSegment))).findAny();
            if(optional.isPresent()){
                iterator.remove();
            }
        }
    }

    /**
     * 取得所有主欄位
     *
     * @param groupMetadataFields
     * @return
     */
    private Set<String> getUpperFieldNameSet(List<GroupMetadataField> groupMetadataFields) {
        Set<String> upperFieldNameSet = Sets.newHashSet();
        for (GroupMetadataField groupField : groupMetadataFields) {
            for (MetadataField metadataField : groupField.getMetadataFields()) {
                // A field tagged DISPLAY_NOT_CONTAIN_EXPLICIT ends the scan of its group. It and
                // every later field in that group give no stem, while earlier fields still do.
                if(hasDisplayNotContainExplicitTag(metadataField)){
                    break;
                }
                int index = indexOf(metadataField.getName(), upperFieldNameSegment);
                if(index > -1){
                    upperFieldNameSet.add(substring(metadataField.getName(), index, upperFieldNameSegment));
                }
            }
        }
        return upperFieldNameSet;
    }

    /**
     * 取得需要被隱藏的顯性欄位
     *
     * @param groupMetadataFields
     * @return
     */
    private Map<String, MetadataField> getBelowFieldsInPair(List<GroupMetadataField> groupMetadataFields) {
        // A stem is kept only when a value field has it and the candidate is not editable (unless
        // ignoreCanEdit is set). When several paired fields share a stem, the last one scanned
        // wins.
        Set<String> upperFieldNameSet = getUpperFieldNameSet(groupMetadataFields);
        Map<String, MetadataField> belowFieldMap = Maps.newHashMap();
        for (GroupMetadataField groupField : groupMetadataFields) {
            for (MetadataField metadataField : groupField.getMetadataFields()) {
                if(!ignoreCanEdit && metadataField.isCanEdit()){
                    continue;
                }
                int index = indexOf(metadataField.getName(), belowFieldNameSegment);

                if (index > -1) {
                    String fieldNameSegment = substring(metadataField.getName(), index, belowFieldNameSegment);
                    if(upperFieldNameSet.contains(fieldNameSegment)){
                        belowFieldMap.put(fieldNameSegment, metadataField);
                    }
                }
            }
        }
        return belowFieldMap;
    }

    /**
     * 是否有 DISPLAY_NOT_CONTAIN_EXPLICIT 标签
     *
     * @param metadataField
     * @return
     */
    private boolean hasDisplayNotContainExplicitTag(MetadataField metadataField) {
        List<TagDefinition> tagDefs = metadataField.getTagDefinitions();
        if(CollectionUtils.isEmpty(tagDefs)){
            return false;
        }
        for (TagDefinition tagDef : tagDefs) {
            if(StringUtils.equals(tagDef.getCode(), "DISPLAY_NOT_CONTAIN_EXPLICIT")){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns where the segment starts. In prefix mode that is 0; in suffix mode it is the start
     * of the trailing segment, so customer_name with _name gives 8. A blank or non-matching name
     * gives -1.
     */
    private int indexOf(String fieldName, String nameSegment) {
        if(StringUtils.isBlank(fieldName)){
            return -1;
        }
        if(UiBotConstants.MatchType.PREFIX.equals(matchType) && fieldName.startsWith(nameSegment)) {
            return StringUtils.indexOf(fieldName, nameSegment);
        }else if(UiBotConstants.MatchType.SUFFIX.equals(matchType) && fieldName.endsWith(nameSegment)) {
            return StringUtils.lastIndexOf(fieldName, nameSegment);
        }
        return -1;
    }

    /**
     * Cuts the segment off to leave the stem. Prefix mode skips index plus the segment length, so
     * new_price gives price; suffix mode keeps what comes before index, so customer_name at 8
     * gives customer. Any other match type gives null.
     */
    private String substring(String fieldName, int index, String nameSegment) {
        if(UiBotConstants.MatchType.PREFIX.equals(matchType)) {
            return StringUtils.substring(fieldName, index + nameSegment.length());
        }else if(UiBotConstants.MatchType.SUFFIX.equals(matchType)) {
            return StringUtils.substring(fieldName, 0, index);
        }
        return null;
    }

    /**
     * Inverse of substring: it rebuilds a full field name from a stem, and a null stem gives null.
     */
    private String concat(String fieldNameSegment, String prefixOrSuffix) {
        if(fieldNameSegment == null){
            return null;
        }
        if(UiBotConstants.MatchType.PREFIX.equals(matchType)) {
            return prefixOrSuffix.concat(fieldNameSegment);
        }else if(UiBotConstants.MatchType.SUFFIX.equals(matchType)) {
            return fieldNameSegment.concat(prefixOrSuffix);
        }
        return null;
    }
}
