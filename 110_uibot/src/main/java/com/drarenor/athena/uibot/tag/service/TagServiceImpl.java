/*
 * Builds TaggingData for a component or page by querying the theme map for tags, or by turning a
 * page definition's own data tags into the same shape. In getThemeMapTag the results go through a
 * fixed chain: a client-agent filter, then a source-type filter, then in-place normalizers for
 * ORDER, HEAD, GROUP, APPLICATION and the remaining tags, and finally orderTag sorts the results
 * by their ORDER value. The two filters build new result objects but reuse the ThemeMapTag
 * instances, so code rewrites and removals touch the objects returned by the theme map service.
 * The call order matters because each normalizer keys on category or code values that the earlier
 * steps leave in place.
 */
package com.drarenor.athena.uibot.tag.service;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.domain.DataTag;
import com.drarenor.athena.uibot.domain.RelationTag;
import com.drarenor.athena.uibot.env.EnvProperties;
import com.drarenor.athena.uibot.support.adp.AthenaDesignerService;
import com.drarenor.athena.uibot.support.thememap.domain.MetadataTagResult;
import com.drarenor.athena.uibot.support.thememap.domain.TaggingData;
import com.drarenor.athena.uibot.support.thememap.domain.ThemeMapTag;
import com.drarenor.athena.uibot.support.thememap.domain.ThemeMapTagResponse;
import com.drarenor.athena.uibot.support.thememap.param.req.TagRequest;
import com.drarenor.athena.uibot.support.thememap.service.ThemeMapService;
import com.drarenor.athena.uibot.util.UiBotUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service for both kinds of tagging data; only themeMapService is called in the code here.
 */
@Service
public class TagServiceImpl implements TagService {
    /**
     * sourceType value that switches the source-type filter into template mode; any code
     * containing this text anywhere is also dropped outside template mode.
     */
    private static final String TEMPLATE = "TEMPLATE";

    /**
     * Prefix marking template tags; it is stripped in template mode, e.g. "TEMPLATE_HEAD" becomes
     * "HEAD".
     */
    private static final String TEMPLATE_PREFIX = "TEMPLATE_";

    /**
     * Substring marking mobile tags; the client-agent filter strips it, or drops tags that contain
     * it.
     */
    private static final String MOBILEPLATFORM = "mobileplatform_";

    /**
     * Returns raw metadata tag results for a locale and a TagRequest.
     */
    @Autowired
    private ThemeMapService themeMapService;

    @Autowired
    private AthenaDesignerService athenaDesignerService;

    @Autowired
    private EnvProperties envProperties;

    /**
     * 依照标签后缀, 或者Action Id, 获取标签信息
     * @param queryTagSuffix 标签后缀
     * @param relationTag 标签信息
     * @param metadataId 组件/画面Id
     * @param sourceType 来源类型
     * @param executeContext 执行上下文
     * @return 标签列表
     */
    @Override
    public TaggingData getThemeMapTag(String queryTagSuffix, RelationTag relationTag,
                                         String metadataId, String sourceType,
                                         ExecuteContext executeContext) {
        // A null relationTag means there is nothing to look up, so the caller gets null rather
        // than an empty TaggingData.
        if (Objects.isNull(relationTag)) {
            return null;
        }

        String activityId = relationTag.getActivityId();

        TaggingData metadataTags = new TaggingData();
        // 依照identity获取的tag
        List<String> relationIds = new ArrayList<>();
        // Two id lists are kept: relationIds holds identity and the bare activityId, and
        // relationIdsDIALOG holds identity and activityId with the suffix appended, e.g.
        // activityId "A1" with suffix "X" gives "A1X".
        List<String> relationIdsDIALOG = new ArrayList<>();
        if (StringUtils.isNotBlank(relationTag.getIdentity())) {
            relationIdsDIALOG.add(relationTag.getIdentity());
            relationIds.add(relationTag.getIdentity());
        }

        // 依照活动id获取的tag
        if (StringUtils.isNotBlank(activityId)) {
            relationIdsDIALOG.add(activityId+queryTagSuffix);
            relationIds.add(activityId);
        }
        // The request is built before the emptiness check; metadataId becomes the resource id and
        // activityId the activity code.
        TagRequest tagRequest = TagRequest.builder().resourceId(metadataId)
                .relationIds(relationIds)
                .activityCode(activityId)
                .build();

        // Empty only when both identity and activityId are blank, so no query is sent at all.
        if (CollectionUtils.isEmpty(relationIds)) {
            return null;
        }

        List<MetadataTagResult> metadataMetadataTagResults;
        // 若queryTagSuffix不为空, 优先依照queryTagSuffix对应的tag取得tag信息; 若是查询不到, 那么则使用activityId作为tag查询数据源
        if (StringUtils.isNotBlank(queryTagSuffix)) {

            // A deep copy is used so that swapping in the suffixed ids does not change tagRequest,
            // which is still needed unchanged for the fallback query below.
            TagRequest dialogTagRequest = UiBotUtils.deepCopy(tagRequest, TagRequest.class);
            dialogTagRequest.setRelationIds(relationIdsDIALOG);
            // The suffixed query runs first, and the plain query runs only when it returns
            // nothing, so suffixed tags win when they exist.
            metadataMetadataTagResults = themeMapService.getMetadataTag(executeContext.getLocale(), dialogTagRequest);
            if (CollectionUtils.isEmpty(metadataMetadataTagResults)) {
                metadataMetadataTagResults = themeMapService.getMetadataTag(executeContext.getLocale(), tagRequest);
            }
        } else {
            metadataMetadataTagResults = themeMapService.getMetadataTag(executeContext.getLocale(), tagRequest);
        }

        // themeMap Tag为空，则认为是没有tag
        if (CollectionUtils.isEmpty(metadataMetadataTagResults)) {
            // Null here, and also an empty result after the filters below, both reach the caller
            // as "no tags"; the filters themselves never return null.
            return null;
        }
        // 由于themeMap包含移动端与PC端标签，需要依照mobileplatform_标签做区分
        metadataMetadataTagResults = filterTagByClientAgent(metadataMetadataTagResults, executeContext.getClientAgent());
        // 过滤标签, 例如sourceType非TEMPLATE, 过滤TEMPLATE标签; 反之, 则过滤非TEMPLATE标签
        metadataMetadataTagResults = filterTagBySourceType(metadataMetadataTagResults, sourceType);

        // order标签过滤, 只需要一个order标签
        orderTagHandle(metadataMetadataTagResults);

        // position标签过滤(仅限于HEAD标签)
        positionTagHandle(metadataMetadataTagResults);

        // group标签过滤(仅限于GROUP标签)
        groupTagHandle(metadataMetadataTagResults);

        // application标签处理, 加上uibotCode
        applicationTagHandle(metadataMetadataTagResults);

        // 其他标签信息处理
        otherTagHandle(metadataMetadataTagResults);

        // metadataTags only carries the id and results into orderTag, which returns a new
        // TaggingData holding the sorted list.
        metadataTags.setMetadataId(metadataId);
        metadataTags.setMetadataTagResult(metadataMetadataTagResults);

        // order标签处理, 按照order由小到大排序组件
        return orderTag(metadataTags);
    }

    /**
     * Gives APPLICATION tags a uiBotCode equal to their code; this runs before otherTagHandle, so
     * these tags keep the APPLICATION category instead of becoming BUSINESS.
     */
    private void applicationTagHandle(List<MetadataTagResult> metadataTagResults) {
        for (MetadataTagResult metadataTagResult : metadataTagResults) {
            for (Iterator<ThemeMapTag> iterator = metadataTagResult.getTags().iterator(); iterator.hasNext(); ) {
                ThemeMapTag themeMapTag = iterator.next();
                if (("APPLICATION").equals(themeMapTag.getCategory())) {
                    themeMapTag.setCategory("APPLICATION");
                    themeMapTag.setUiBotCode(themeMapTag.getCode());
                }
            }
        }
    }

    /**
     * order标签处理, 按照order由小到大排序组件
     * @param metadataTags 元数据标签列表
     * @return 排序过后的标签数组
     */
    private TaggingData orderTag(TaggingData metadataTags) {
        // Sorts results by their ORDER value, which must already be set by orderTagHandle;
        // Integer.valueOf throws if the value is not numeric. index holds the sorted ORDER values
        // placed so far, and filled counts them, so index[0..filled) always mirrors the ordered
        // results at the front of the output list. Results without an ORDER tag are appended, so
        // ordered results come first in ascending order and the rest follow in input order.
        TaggingData newTag = new TaggingData();
        newTag.setMetadataTagResult(new ArrayList<>());
        newTag.setMetadataId(metadataTags.getMetadataId());
        // 使用插入排序, 将元数据标签按照order标签大小的顺序排序
        int[] index = new int[metadataTags.getMetadataTagResult().size()];
        int filled = 0;
        for (MetadataTagResult metadataTagResult: metadataTags.getMetadataTagResult()) {
            int value = 0;
            int interval;
            // Results with null or empty tags are skipped, so they are not in the returned list at
            // all.
            if (metadataTagResult.getTags() == null || metadataTagResult.getTags().size() <= 0) {
                continue;
            }
            // Endless loop over the tags; it stops at the first ORDER tag, or sets interval to -1
            // when the tags run out.
            for (Iterator<ThemeMapTag> tags = metadataTagResult.getTags().iterator();;) {

                // 若是tags内没有剩余的tag标签信息, 则直接跳出for循环
                if (!tags.hasNext()) {
                    interval = -1;
                    break;
                }

                // 非order标签, 则不处理, 处理下一个标签
                ThemeMapTag tag = tags.next();
                if (tag.getCategory() == null || !tag.getCategory().equals("ORDER")) {
                    continue;
                }

                // 获得序数后缀
                value = Integer.valueOf(tag.getValue());

                // Scans for the first slot whose value is greater than or equal to this one, or
                // the first unfilled slot. Trace for values 5, 2, 5: 5 goes to slot 0; 2 <= 5 goes
                // to slot 0, giving [2,5]; the second 5 stops at slot 1 because 5 <= 5, giving
                // [2,5,5]. So an equal value is placed ahead of the earlier one.
                interval = -1;
                for (int i = 0; i < index.length; i++) {
                    int existValue = index[i];
                    if (i >= filled) {
                        interval = i;
                        break;
                    }

                    if (value <= existValue) {
                        interval = i;
                        break;
                    }
                }

                // Shifts the stored values one slot right to open the insertion slot; the last
                // slot can be overwritten because filled never exceeds the array length.
                if (interval < filled) {
                    for (int i = index.length - 1; i > interval; i--) {
                        index[i] = index[i-1];
                    }
                }
                index[interval] = value;
                filled++;
                break;
            }
            // 若是不存在order标签, 则直接加入newTag list内
            if (interval > -1) {
                // The list index equals the array slot, because ordered results always sit at the
                // front of newTag's list.
                newTag.getMetadataTagResult().add(interval, metadataTagResult);
            } else {
                newTag.getMetadataTagResult().add(metadataTagResult);
            }
        }
        return newTag;
    }

    /**
     * 构造指定的 taggingData
     *
     * @param actionId  actionId
     * @param pageDefine 页面定义
     * @return {@link TaggingData}
     */
    @Override
    public TaggingData createCustomizeThemeMapTaggingData(String actionId,
                                                          TaskPageDefine pageDefine) {
        // Without data tags there is nothing to build, so null is returned, the same as "no tags"
        // in getThemeMapTag.
        List<DataTag> dataTags = pageDefine.getDataTags();
        if (CollectionUtils.isEmpty(dataTags)) {
            return null;
        }
        TaggingData taggingData = new TaggingData();
        taggingData.setMetadataId(actionId);
        List<MetadataTagResult> metadataTagResult = new ArrayList<>();
        for (DataTag dataTag : dataTags) {
            MetadataTagResult tagResult = new MetadataTagResult();
            ThemeMapTagResponse resourceContent = new ThemeMapTagResponse();
            // The data tag's field becomes the resource content's response, in place of the theme
            // map's response.
            resourceContent.setResponse(dataTag.getField());
            if (CollectionUtils.isNotEmpty(dataTag.getTags())) {
                // 如果本次查看的是 项目洞察 或者 任务洞察 添加 line-table-vertical 标签
                if ((dataTags.size() == 1) && (("project-card").equals(pageDefine.getExecuteContext().getPageCode())
                        || ("task-card").equals(pageDefine.getExecuteContext().getPageCode()))) {
                    ThemeMapTag themeMapTag = new ThemeMapTag();
                    themeMapTag.setCode("line-table-vertical");
                    themeMapTag.setUiBotCode("line-table-vertical");
                    themeMapTag.setCategory("BUSINESS");
                    // 添加到标签集合的第一个
                    dataTag.getTags().add(0, themeMapTag);
                }
                // The DataTag's list itself is shared, so the ORDER removals in orderTagHandle
                // below also change it.
                tagResult.setTags(dataTag.getTags());
            } else if (StringUtils.isNotBlank(dataTag.getTag())) {
                List<ThemeMapTag> tags = new ArrayList<>();
                ThemeMapTag themeMapTag = new ThemeMapTag();
                themeMapTag.setCode(dataTag.getTag());
                themeMapTag.setUiBotCode(dataTag.getTag());
                themeMapTag.setCategory("BUSINESS");
                tags.add(themeMapTag);
                tagResult.setTags(tags);
            } else {
                tagResult.setTags(new ArrayList<>());
            }
            tagResult.setResourceContent(resourceContent);
            metadataTagResult.add(tagResult);
        }
        // Only ORDER normalization runs here; results are neither client/source filtered nor
        // sorted. A data tag with neither tags nor tag gets an empty tag list.
        orderTagHandle(metadataTagResult);
        taggingData.setMetadataTagResult(metadataTagResult);
        return taggingData;
    }

    /**
     * Keeps template or non-template tags depending on sourceType and returns new result objects;
     * a result whose tags are all filtered out is dropped.
     */
    private List<MetadataTagResult> filterTagBySourceType(List<MetadataTagResult> metadataMetadataTagResults, String sourceType) {
        List<MetadataTagResult> newMetadataMetadataTagResults = new ArrayList<>();
        if (CollectionUtils.isEmpty(metadataMetadataTagResults)) {
            return newMetadataMetadataTagResults;
        }

        for (MetadataTagResult metadataMetadataTagResultDTO : metadataMetadataTagResults) {
            MetadataTagResult metadataTagResult = new MetadataTagResult();
            List<ThemeMapTag> newTags = new ArrayList<>();

            // tags为空且非TEMPLATE时, 只保留资源内容
            if (CollectionUtils.isEmpty(metadataMetadataTagResultDTO.getTags()) && !sourceType.equals(TEMPLATE)) {
                metadataTagResult.setResourceContent(metadataMetadataTagResultDTO.getResourceContent());
                newMetadataMetadataTagResults.add(metadataTagResult);
                continue;
            }

            if (CollectionUtils.isNotEmpty(metadataMetadataTagResultDTO.getTags())) {
                // 若tag是template的UIBOT，则需要将属于template的tag安排上，并且替换prefix
                for (ThemeMapTag tag: metadataMetadataTagResultDTO.getTags()) {
                    boolean isTemplate = false;
                    if (TEMPLATE.equals(sourceType)) {
                        if (StringUtils.startsWith(tag.getCode(), TEMPLATE_PREFIX)) {
                            // Keeps the text after the last prefix, e.g. "TEMPLATE_A_TEMPLATE_B"
                            // becomes "B"; template tags without the prefix are dropped.
                            tag.setCode(StringUtils.substringAfterLast(tag.getCode(), TEMPLATE_PREFIX));
                            newTags.add(tag);
                        }
                    } else {
                        if (StringUtils.startsWith(tag.getCode(), TEMPLATE_PREFIX)) {
                            isTemplate = true;
                        }
                        // Outside template mode a tag is dropped if it has the prefix or contains
                        // TEMPLATE anywhere, e.g. "MY_TEMPLATE".
                        if (!isTemplate
                                && !StringUtils.contains(tag.getCode(), TEMPLATE)) {
                            newTags.add(tag);
                        }
                    }
                }
                if (CollectionUtils.isNotEmpty(newTags)) {
                    metadataTagResult.setResourceContent(metadataMetadataTagResultDTO.getResourceContent());
                    metadataTagResult.setTags(newTags);
                    newMetadataMetadataTagResults.add(metadataTagResult);
                }
            }
        }
        return newMetadataMetadataTagResults;
    }

    /**
     * For the mobile client ("mobileplatform" exactly), only tags containing the mobile marker are
     * kept, with the marker stripped; for any other agent, those tags are dropped. A result left
     * with no tags is dropped.
     */
    private List<MetadataTagResult> filterTagByClientAgent(List<MetadataTagResult> metadataMetadataTagResults, String clientAgent) {
        List<MetadataTagResult> newMetadataTags = new ArrayList<>();
        if (CollectionUtils.isEmpty(metadataMetadataTagResults)) {
            return newMetadataTags;
        }
        for (MetadataTagResult metadataMetadataTagResultDTO : metadataMetadataTagResults) {
            List<ThemeMapTag> newTags = new ArrayList<>();
            for (ThemeMapTag tag : metadataMetadataTagResultDTO.getTags()) {
                // 针对移动端标签进行过滤
                if ("mobileplatform".equals(clientAgent)) {
                    if (tag.getCode().contains(MOBILEPLATFORM)) {
                        // 当中有对应的移动端标签
                        tag.setCode(StringUtils.substringAfterLast(tag.getCode(), MOBILEPLATFORM));
                        newTags.add(tag);
                    }
                } else {
                    // 剃除包含mobileplatform_的标签
                    if (!tag.getCode().contains(MOBILEPLATFORM)) {
                        newTags.add(tag);
                    }
                }
            }
            if (CollectionUtils.isNotEmpty(newTags)) {
                // 只有当过滤后仍有tag时，才加入到MetadataTag当中
                MetadataTagResult newMetadataMetadataTagResultDTO = new MetadataTagResult();
                newMetadataMetadataTagResultDTO.setTags(newTags);
                newMetadataMetadataTagResultDTO.setResourceContent(metadataMetadataTagResultDTO.getResourceContent());
                newMetadataTags.add(newMetadataMetadataTagResultDTO);
            }
        }
        return newMetadataTags;
    }

    // order标签过滤(只保留第一个order标签)
    private void orderTagHandle(List<MetadataTagResult> metadataTagResults) {
        // Keeps only the first ORDER tag in each result and removes the rest through the iterator,
        // so orderTag sees at most one.
        for (MetadataTagResult metadataTagResult: metadataTagResults) {
            boolean orderRemoveFlag = false;
            for (Iterator<ThemeMapTag> iterator = metadataTagResult.getTags().iterator(); iterator.hasNext(); ) {
                ThemeMapTag themeMapTag = iterator.next();
                if (("ORDER").equals(themeMapTag.getCategory())) {
                    if (!orderRemoveFlag) {
                        orderRemoveFlag = true;
                        // The value is the text after the last "ORDER_", e.g. "ORDER_3" gives "3";
                        // a code with no such text, such as "ORDER", gives an empty value and
                        // falls back to "0".
                        themeMapTag.setValue(StringUtils.substringAfterLast(themeMapTag.getCode(), "ORDER_"));
                        // 若value为空的话, 直接使用默认值0
                        if (StringUtils.isEmpty(themeMapTag.getValue())) {
                            themeMapTag.setValue("0");
                        }
                        themeMapTag.setCategory("ORDER");
                        themeMapTag.setUiBotCode("ORDER");
                        continue;
                    }
                    iterator.remove();
                }
            }
        }
    }

    // group标签过滤(只取第一个GROUP标签, 其他多的GROUP标签需要过滤掉)
    private void groupTagHandle(List<MetadataTagResult> metadataTagResults) {
        // Keeps the first GROUP tag and removes later ones; the kept tag's title comes from its
        // name and its value from its code.
        for (MetadataTagResult metadataTagResult: metadataTagResults) {
            boolean orderRemoveFlag = false;
            for (Iterator<ThemeMapTag> iterator = metadataTagResult.getTags().iterator(); iterator.hasNext(); ) {
                ThemeMapTag themeMapTag = iterator.next();
                if (("GROUP").equals(themeMapTag.getCategory())) {
                    if (!orderRemoveFlag) {
                        orderRemoveFlag = true;
                        themeMapTag.setUiBotCode("GROUP");
                        themeMapTag.setCategory("GROUP");
                        themeMapTag.setTitle(themeMapTag.getName());
                        themeMapTag.setValue(themeMapTag.getCode());
                        // Codes starting with "GROUPTITLE_" turn on showing the group field's
                        // title; every other code sets it to "N".
                        if (themeMapTag.getCode().startsWith("GROUPTITLE_")) {
                            themeMapTag.setGroupFieldShowTitle("Y");
                        } else {
                            themeMapTag.setGroupFieldShowTitle("N");
                        }
                        continue;
                    }
                    iterator.remove();
                }
            }
        }
    }

    // position标签处理(仅限于HEAD标签)
    private void positionTagHandle(List<MetadataTagResult> metadataTagResults) {
        // Matches on the code "HEAD" rather than the category, and then sets the category to
        // POSITION.
        for (MetadataTagResult metadataTagResult: metadataTagResults) {
            for (Iterator<ThemeMapTag> iterator = metadataTagResult.getTags().iterator(); iterator.hasNext(); ) {
                ThemeMapTag themeMapTag = iterator.next();
                if (("HEAD").equals(themeMapTag.getCode())) {
                    themeMapTag.setValue("HEAD");
                    themeMapTag.setUiBotCode("HEAD");
                    themeMapTag.setCategory("POSITION");
                }
            }
        }
    }

    // 其他标签, UIBotCode统一使用Code字段赋值
    private void otherTagHandle(List<MetadataTagResult> metadataTagResults) {
        // Runs last and touches only tags whose uiBotCode is still blank, so it never overrides
        // the earlier steps. Run earlier, it would relabel ORDER and GROUP tags as BUSINESS before
        // their handlers matched on category.
        for (MetadataTagResult metadataTagResult: metadataTagResults) {
            for (Iterator<ThemeMapTag> iterator = metadataTagResult.getTags().iterator(); iterator.hasNext(); ) {
                ThemeMapTag themeMapTag = iterator.next();
                if (StringUtils.isBlank(themeMapTag.getUiBotCode())) {
                    themeMapTag.setCategory("BUSINESS");
                    themeMapTag.setUiBotCode(themeMapTag.getCode());
                }
            }
        }
    }

}
