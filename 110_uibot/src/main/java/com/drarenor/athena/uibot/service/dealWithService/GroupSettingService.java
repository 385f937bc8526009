/*
 * Prepares the grouping configuration kept under "project-settings" in a page's settings for a
 * grid. addTableInsideGroup reads that JSON, or builds a default one for project-detail UserTask
 * pages, and converts it to a GroupSetting. Two passes then run, and they must stay in this order.
 * resolveGroupSetting walks the displayed metadata tree, keeps only the options for the current
 * client agent, and writes schema names and titles onto options, orders, group fields and notify
 * groups whose value names a field. regularGroupSetting then removes entries that still have no
 * schema and fills group-tile titles, and the resolved GroupSetting replaces the JSON under the
 * same key.
 */
package com.drarenor.athena.uibot.service.dealWithService;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.GroupFieldDTO;
import com.drarenor.athena.uibot.activity.domain.GroupFields;
import com.drarenor.athena.uibot.activity.domain.GroupSetting;
import com.drarenor.athena.uibot.activity.domain.GroupSettingOptionDTO;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.domain.ShowMetadata;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.support.atmc.domain.TaskWithBacklogData;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Optional;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service(value = "groupService")
public class GroupSettingService {
    private static final Logger log = LoggerFactory.getLogger(GroupSettingService.class);

    @Autowired
    private MessageUtils messageUtils;

    /**
     * Option types in this list pass the client-agent filter in resolveGroupSetting whatever
     * platform they name.
     */
    private static final String[] IGNORE_PLATFORM_TYPE = {
            "order"
    };

    /**
     * group-tile options are exempt from the option schema check, and their titles are filled from
     * group field titles rather than from a single field description.
     */
    private static final String GROUP_TILE = "group-tile";

    private static final String GROUP = "group";

    /**
     * 分组设置的占位符
     */
    private static final String TITLE_PLACEHOLDER = "\\{\\}";


    /***
     *  根据前端传入的grid表格绑定，为表格增加分组显示
     *
     * @param showMetadata 当前页面绑定的展示元数据
     */
    public void addTableInsideGroup(ExecuteContext executeContext, String mainDataSourceName, ShowMetadata showMetadata, PageDefine pageDefine){
        //没有配置分组设置且不需要构建默认分组设置时不处理
        JSONObject groupSettings = pageDefine.getSettings();
        // Settings are built only when missing entirely or lacking the key; the new object is
        // stored on pageDefine at once, so later steps and the caller share the same instance.
        if(null == groupSettings || !groupSettings.containsKey("project-settings")){
            if (!needBuildDefaultProjectSettings(executeContext)) {
                return;
            }
            groupSettings = buildDefaultGroupSetting(mainDataSourceName);
            pageDefine.setSettings(groupSettings);
        }
        JSONObject projectSettings = groupSettings.getJSONObject("project-settings");
        //没有配置group设置信息 默认返回
        if(null == projectSettings){
            // Reached when the key exists but yields no object; a default is built under the same
            // conditions and put back into the existing settings.
            if (!needBuildDefaultProjectSettings(executeContext)) {
                return;
            }
            projectSettings = buildDefaultProjectSettings(mainDataSourceName);
            groupSettings.put("project-settings", projectSettings);
        }

        // Round-trips through a JSON string to get the typed GroupSetting; with no options, such
        // as the default built for a blank data source name, processing stops and the settings
        // stay as JSON.
        GroupSetting groupSetting = JsonUtils.jsonToObject(projectSettings.toString(),GroupSetting.class);
        if(null == groupSetting || CollectionUtils.isEmpty(groupSetting.getOptions())){
            return ;
        }
        //获取对应schema的path清单
        resolveGroupSetting(showMetadata.getShowFields(),groupSetting,"", executeContext.getClientAgent());
        //前置处理(进行groupSetting的常规处理)
        regularGroupSetting(pageDefine, groupSetting);
        // The typed, resolved object replaces the raw JSON under the same key; both passes must
        // have run first, because the pruning depends on schemas set during resolution.
        groupSettings.remove("project-settings");
        groupSettings.put("project-settings",groupSetting);
    }

    /**
     * 仅项目明细页且为UserTask时需要构建默认分组设置
     */
    private boolean needBuildDefaultProjectSettings(ExecuteContext executeContext) {
        // Defaults apply only when the page code is "project-detail" and the backlog task's BPM
        // activity type is "UserTask"; a missing task gives false.
        if (!StringUtils.equals(executeContext.getPageCode(), "project-detail")) {
            return false;
        }
        TaskWithBacklogData taskWithBacklogData = executeContext.getTaskWithBacklogData();
        if (taskWithBacklogData == null) {
            return false;
        }
        return StringUtils.equals("UserTask", taskWithBacklogData.getBpmActivityType());
    }

    private JSONObject buildDefaultProjectSettings(String dataSourceName) {
        GroupSetting projectSettings = new GroupSetting();
        // A blank data source name gives an empty GroupSetting whose options are left unset, so
        // addTableInsideGroup stops at its options check.
        if (StringUtils.isBlank(dataSourceName)) {
            return JSONObject.fromObject(projectSettings);
        }
        projectSettings.setTarget(dataSourceName);
        projectSettings.setDefaultSetting(true);
        projectSettings.setOptions(Lists.newArrayList());
        List<GroupSettingOptionDTO> options = projectSettings.getOptions();
        GroupSettingOptionDTO  option = new GroupSettingOptionDTO();
        // The default groups rows by the field named activity__performerName, with one count
        // summary whose description comes from the message bundle.
        option.setValue("activity__performerName");
        option.setType("group");
        option.setDefaultOption(true);
        option.setSummaryTypes(Lists.newArrayList());
        // resolveGroupSetting keeps a non-order option only when its platform equals the client
        // agent, so this default survives only when the client agent is "webplatform".
        option.setPlatform("webplatform");
        List<GroupSettingOptionDTO.SummaryType> summaryTypes = option.getSummaryTypes();
        GroupSettingOptionDTO.SummaryType summaryType = new GroupSettingOptionDTO.SummaryType();
        summaryType.setType("count");
        summaryType.setDescription(messageUtils.getMessage("uibot.group.setting.description"));
        summaryTypes.add(summaryType);
        options.add(option);
        return JSONObject.fromObject(projectSettings);
    }

    private JSONObject buildDefaultGroupSetting(String mainDataSourceName) {
        JSONObject groupSettings = new JSONObject();
        groupSettings.put("project-settings", buildDefaultProjectSettings(mainDataSourceName));
        return groupSettings;
    }

    private void regularGroupSetting(PageDefine pageDefine, GroupSetting group) {

        //如果 对应的schema 没有找到 则不设置分组相关内容
        //过滤groupOption的 schema
        discardInvalidSchemaMetaData(group.getOptions(), option -> !StringUtils.equals(option.getType(), GROUP_TILE)
                && StringUtils.isBlank(option.getSchema()));
        for (GroupSettingOptionDTO option : group.getOptions()) {
            //过滤orderList的 schema
            discardInvalidSchemaMetaData(option.getOrderList(), order -> StringUtils.isBlank(order.getSchema()));
            //如果summaryTypes不为空,统一设置summary的schema
            if (CollectionUtils.isNotEmpty(option.getSummaryTypes())) {
                // Summary schemas are copied straight from their values rather than matched
                // against metadata, so summaries are never pruned here.
                option.getSummaryTypes().stream().forEach(summaryType -> summaryType.setSchema(summaryType.getValue()));
            }
            //过滤groupFields.fields的 schema
            List<GroupFields> fields = Optional.ofNullable(option.getGroupFields()).map(GroupFieldDTO::getFields).orElse(Collections.emptyList());
            discardInvalidSchemaMetaData(fields, groupField -> StringUtils.isBlank(groupField.getSchema()));
            //处理group类型组件
            regularGroupOption(pageDefine, option);
            //处理group-tile类型组件
            regularGroupTileOption(option, fields);
        }
    }

    private void regularGroupOption(PageDefine pageDefine, GroupSettingOptionDTO option) {
        // 非默认展示的页面不设置notifyGroup
        if (GROUP.equals(option.getType()) && !pageDefine.isDefaultShow()) {
            // Only group-type options on a page that is not shown by default lose their notify
            // group; other types keep it.
            option.setNotifyGroup(null);
        }
    }

    private void regularGroupTileOption(GroupSettingOptionDTO option, List<GroupFields> fields) {
        //如果option类型为group-tile,设置title的占位符标题内容
        if (GROUP_TILE.equals(option.getType()) && StringUtils.isNotBlank(option.getTitle())
                && CollectionUtils.isNotEmpty(fields)) {
            // Runs after pruning, so only group fields matched to a field contribute, with the
            // descriptions set in resolveOption as titles. For example, "By {}" with fields Item
            // and Date becomes "By Item、Date"; only the first placeholder is replaced.
            List<String> fieldTitleList = fields.stream().map(GroupFields::getTitle)
                    .collect(Collectors.toList());
            option.setTitle(RegExUtils.replaceFirst(option.getTitle(), TITLE_PLACEHOLDER,
                    StringUtils.join(fieldTitleList.toArray(new String[0]), "、")));
        }
    }

    private <T> void discardInvalidSchemaMetaData(List<T> list, Predicate<T> canDiscard) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        // Removes through the iterator so the list can be changed while it is traversed; the list
        // must support removal, and a null or empty list is left as it is.
        ListIterator<T> listIte = list.listIterator();
        while (listIte.hasNext()) {
            T t = listIte.next();
            if (canDiscard.evaluate(t)) {
                listIte.remove();
            }
        }
    }

    /**
     * 通过比对配置的target和字段路径，解析分组配置对应的schema
     * @param showFields 当前任务所绑的schema 所对应的元数据的field List
     * @param group 当前任务的分组配置
     */
    private void resolveGroupSetting(List<MetadataField> showFields,GroupSetting group,String path, String clientAgent){
        //根据clientAgent过滤掉多余的optionDTO
        List<GroupSettingOptionDTO> filteredOptions = group.getOptions().stream().filter(option1 ->
                ArrayUtils.contains(IGNORE_PLATFORM_TYPE, option1.getType()) || StringUtils.equals(option1.getPlatform(), clientAgent)).collect(Collectors.toList());
        // The platform filter runs again at every recursion level, which keeps the same options;
        // it runs even when showFields is empty, so options for other platforms are dropped in
        // every case.
        group.setOptions(filteredOptions);
        //showFiles为空，说明没有对应的metaData schema
        if(CollectionUtils.isEmpty(showFields)){
            return;
        }
        for(MetadataField showField : showFields){
            //下层，需要先确保该层field能够对应上target的内容，如果没有对应上就继续向下层寻找，直至找到或者没有下层
            String finalPath = StringUtils.isBlank(path) ? showField.getName() : path + "." + showField.getName();
            if("object".equals(showField.getDataType())){
                // When an object field's path equals the configured target, the group schema
                // becomes that field's own name, not the full path.
                if(finalPath.equals(group.getTarget())){
                    group.setSchema(showField.getName());
                }
                // Children are resolved before the options are matched against this object field
                // itself, so deeper fields are matched first.
                resolveGroupSetting(showField.getSubFields(),group,finalPath, clientAgent);
            }

            for(GroupSettingOptionDTO option : group.getOptions()){
                resolveOption(showField, option, path, finalPath);
            }
        }
    }

    /**
     * 通过finalPath判断选项中的value和给定path+name的结尾名称是否一致
     */
    private boolean matchFinalPath(final String finalPath, String path, String value) {
        // finalPath is built from the same path, so this is true exactly when value equals the
        // field's own name. For example, path data, field qty and value qty give data.qty on both
        // sides, so a value matches same-named fields at any depth.
        return StringUtils.equals(finalPath, StringUtils.isNotBlank(path) ? path + "." + value : value);
    }

    /**
     * 判断是否为group-tile，是的话不能替换原来props的title
     */
    private boolean needSpecialHandleOptionTitle(String optionType) {
        // group-tile titles keep their placeholder here, so regularGroupTileOption can fill it
        // later from the group field titles.
        return GROUP_TILE.equals(optionType);
    }

    private void resolveOption(MetadataField showField, GroupSettingOptionDTO option, String path, String finalPath) {
        //判断options的value路径是否和给定的path+name一致，如果一致，将schema名称改为name，title改为Desc
        if (matchFinalPath(finalPath, path, option.getValue())) {
            String title;
            if (!needSpecialHandleOptionTitle(option.getType())) {
                title = option.getTitle();
                if (StringUtils.isNotBlank(title)) {
                    // Each match fills at most the first remaining {} with the field description,
                    // and a blank title becomes the description. A later matching field therefore
                    // changes the title only while a placeholder remains, but it overwrites the
                    // schema on every match.
                    title = RegExUtils.replaceFirst(option.getTitle(), TITLE_PLACEHOLDER, showField.getDescription());
                } else {
                    title = showField.getDescription();
                }
                option.setTitle(title);
            }
            option.setSchema(showField.getName());

        }

        //如果orderList不为空,判断order的value路径是否和给定的path+name一致，如果一致，将schema名称改为name，title改为Desc
        if (CollectionUtils.isNotEmpty(option.getOrderList())){
            // For a given field, only the first order entry with a matching value is updated,
            // because of the break.
            for(GroupSettingOptionDTO.Order order : option.getOrderList()){
                if (matchFinalPath(finalPath, path, order.getValue())){
                    order.setSchema(showField.getName());
                    String title = order.getTitle();
                    if (StringUtils.isNotBlank(title)) {
                        title = RegExUtils.replaceFirst(order.getTitle(), TITLE_PLACEHOLDER, showField.getDescription());
                    } else {
                        title = showField.getDescription();
                    }
                    order.setTitle(title);
                    break;
                }
            }
        }

        List<GroupFields> groupFields = Optional.ofNullable(option.getGroupFields()).map(GroupFieldDTO::getFields).orElse(Collections.emptyList());
        //如果groupFields不为空,判断groupField的value路径是否和给定的path+name一致，如果一致，将schema名称改为name，title改为Desc
        if (CollectionUtils.isNotEmpty(groupFields)){
            // Unlike orders, every matching group field is updated, and its title is replaced
            // outright by the description with no placeholder handling.
            for(GroupFields groupField : groupFields){
                if (matchFinalPath(finalPath, path, groupField.getValue())){
                    groupField.setSchema(showField.getName());
                    groupField.setTitle(showField.getDescription());
                }
            }
        }
        //判断notify的value路径是否和给定的path+name一致，如果一致，将schema名称改为name
        if(null != option.getNotifyGroup() && matchFinalPath(finalPath, path, option.getNotifyGroup().getValue())){
            // Only the notify group's schema is set here.
            option.getNotifyGroup().setSchema(showField.getName());
        }
    }

}
