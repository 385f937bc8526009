/*
 * Turns designer tag-system data into Athena graph and document JSON files. AdTag definitions
 * become Tag nodes, shared role tags and their RelatedObject links are written under "common", and
 * each task action in the task-relation files yields activity, role-activity, order and uneditable
 * tags. It also writes TaggingData entries that bind the action's request and response fields to
 * those tag ids. All reads and writes go through FileUtils, so the JSON files on disk are the only
 * shared state, and the get-or-create lookups dedupe tags by reading the file named after the
 * computed tag code. The public steps must run before the task actions, because role relations are
 * appended to the common RelatedObject files those steps create.
 */
package com.drarenor.athena.athenadeployer.compile.impl;

import com.drarenor.athena.athenadeployer.compile.Applications;
import com.drarenor.athena.athenadeployer.compile.DesignerDataCompile;
import com.drarenor.athena.athenadeployer.constant.Constant;
import com.drarenor.athena.athenadeployer.domain.base.Language;
import com.drarenor.athena.athenadeployer.domain.base.RelationTable;
import com.drarenor.athena.athenadeployer.domain.tag.ActionBindingTag;
import com.drarenor.athena.athenadeployer.domain.tag.AdTag;
import com.drarenor.athena.athenadeployer.domain.tag.BuiltInData;
import com.drarenor.athena.athenadeployer.domain.tag.Field;
import com.drarenor.athena.athenadeployer.domain.tag.RelatedObject;
import com.drarenor.athena.athenadeployer.domain.tag.Tag;
import com.drarenor.athena.athenadeployer.domain.tag.TaggingData;
import com.drarenor.athena.athenadeployer.domain.tag.TaskAction;
import com.drarenor.athena.athenadeployer.domain.tag.TaskRelation;
import com.drarenor.athena.athenadeployer.enums.RelatedObjectTypeEnum;
import com.drarenor.athena.constant.TagTypeEnum;
import com.drarenor.athena.athenadeployer.utils.FileUtils;
import com.drarenor.athena.athenadeployer.utils.IdWorker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * Provides a full build over every registered application and a single-application build, both
 * running the same step sequence; new ids for tags, languages and tagging entries come from the
 * injected IdWorker.
 */
@Component("TagDataCompile")
public class TagDataCompile implements DesignerDataCompile {

    @Autowired
    private IdWorker idWorker;

    /**
     * Tenant id stamped on the shared role tags and on their related objects, which are written
     * under the common application directory.
     */
    private static final String SYSTEM = "SYSTEM";

    /**
     * Runs the steps in dependency order: Tag files for every application, then the common role
     * tags, related objects and public tagging data once, and only then the task actions. The task
     * actions' updateRelatedObjectRelations calls read back the common RelatedObject files and
     * return without effect when those files are absent or have no relations.
     */
    @Override
    public void doCompile() {
        // 加载所有代码，获取所有服务列表
        Set<String> applicationCodes = Applications.getInstance().getApplicationSet();
        // 转换AdTag，转为Tag格式
        applicationCodes.forEach(this::createTag);
        // 加载公用的标签
        createPublicRole();
        // 创建角色与关系表
        createPublicRelatedObjectAndRelations();
        // 创建模版映射表
        createPublicTaggingData();

        // Each application's task-relation files are handled separately; within one application
        // the relations run on a parallel stream, so several handleTaskAction calls can run at
        // once and touch the same files.
        applicationCodes.forEach(applicationCode -> {
            /**
             * 加载所有任务关系表
             */
            List<TaskRelation> taskRelations = FileUtils.readAllObjectFromFilePath(String.format(Constant.DESIGNER_DATA_PATH + "%s/%s/%s/%s/", applicationCode, "mongo", "tagSystem", "taskRelation"), TaskRelation.class);

            // 获取所有的action，compile出标签
            taskRelations.parallelStream().filter(taskRelation -> !CollectionUtils.isEmpty(taskRelation.getActions()))
                    .forEach(taskRelation -> {
                        String taskCode = taskRelation.getTaskCode();
                        String taskName = taskRelation.getTaskName();
                        List<TaskAction> taskActions = taskRelation.getActions();
                        taskActions.forEach(action -> {
                            String type = action.getType();
                            // Maps the action type to the role bits that
                            // handlerPrivateFieldBinding tests: general sets both bits (3 = 1|2),
                            // charge sets only bit 1 and performer only bit 2. Any other non-null
                            // type matches no case, and that action produces no output.
                            switch (type) {
                                case "general": {
                                    int roleType = 0x0003;
                                    handleTaskAction(roleType, action, taskCode, taskName, applicationCode);
                                }break;
                                case "charge": {
                                    int roleType = 0x0001;
                                    handleTaskAction(roleType, action, taskCode, taskName, applicationCode);
                                }break;
                                case "performer": {
                                    int roleType = 0x0002;
                                    handleTaskAction(roleType, action, taskCode, taskName, applicationCode);
                                }break;
                            }
                        });
                    });
        });
    }

    /**
     * Same pipeline as the full build, limited to one application; the common role tags, related
     * objects and public tagging data are produced again on every call, and the public tagging
     * entries get fresh ids each time.
     */
    @Override
    public void doCompile(String applicationCode) {
        // 转换AdTag，转为Tag格式
        createTag(applicationCode);
        // 加载公用的标签
        createPublicRole();
        // 创建角色与关系表
        createPublicRelatedObjectAndRelations();
        // 创建模版映射表
        createPublicTaggingData();

        /**
         * 加载所有任务关系表
         */
        List<TaskRelation> taskRelations = FileUtils.readAllObjectFromFilePath(String.format(Constant.DESIGNER_DATA_PATH + "%s/%s/%s/%s/", applicationCode, "mongo", "tagSystem", "taskRelation"), TaskRelation.class);

        // 获取所有的action，compile出标签
        taskRelations.parallelStream().filter(taskRelation -> !CollectionUtils.isEmpty(taskRelation.getActions()))
                .forEach(taskRelation -> {
                    String taskCode = taskRelation.getTaskCode();
                    String taskName = taskRelation.getTaskName();
                    List<TaskAction> taskActions = taskRelation.getActions();
                    taskActions.forEach(action -> {
                        String type = action.getType();
                        switch (type) {
                            case "general": {
                                int roleType = 0x0003;
                                handleTaskAction(roleType, action, taskCode, taskName, applicationCode);
                            }break;
                            case "charge": {
                                int roleType = 0x0001;
                                handleTaskAction(roleType, action, taskCode, taskName, applicationCode);
                            }break;
                            case "performer": {
                                int roleType = 0x0002;
                                handleTaskAction(roleType, action, taskCode, taskName, applicationCode);
                            }break;
                        }
                    });
                });
    }

    @Override
    public void compileAndCompare(String applicationCode) {

    }

    /**
     * Reads every AdTag file from the application's designer neo4j AdTag directory and writes each
     * converted Tag to the Athena neo4j Tag directory, in a file named by the computed code, so
     * AdTags that resolve to the same code write to the same file.
     */
    private void createTag(String applicationCode) {
        /**
         * 加载所有AdTag
         */
        List<AdTag> adTags = FileUtils.readAllObjectFromFilePath(String.format(Constant.DESIGNER_DATA_PATH + "%s/%s/%s/", applicationCode, "neo4j", "AdTag"), AdTag.class);
        // Conversion runs on a parallel stream; Language nodes created while converting get their
        // own files under the same application.
        adTags.parallelStream().forEach(adTag -> {
            Tag tag = convertAdTagToTag(adTag, applicationCode);
            FileUtils.writeObjectToJson(String.format(Constant.ATHENA_DATA_PATH + "/%s/neo4j/%s/%s.json", applicationCode, "Tag", tag.getCode()), tag);
        });
    }

    /**
     * Writes a standalone Language node with a fresh id and an empty relation table, and returns
     * that id so convertAdTagToTag can link it through a TRANSLATION relation.
     */
    private Long createLanguage(String locale, String name, String applicationCode) {
        Language language = Language.builder().id(idWorker.nextId()).locale(locale).name(name)
                .actionLabels(Collections.singletonList("Language")).relationTable(new ArrayList<>()).build();
        FileUtils.writeObjectToJson(String.format(Constant.ATHENA_DATA_PATH + "/%s/neo4j/%s/%s.json", applicationCode, "Language", language.getId().toString()), language);
        return language.getId();
    }


    /**
     * Derives the code for non-common tags from the task code, the type and the open-window flag;
     * the role prefix is added only when type equals the performer or charge code. For example, a
     * default-category tag with task code T1, the charge code as type, no open window and code
     * ORDER_10 yields "<charge code>__T1__ORDER_10".
     */
    private String  getPrivateCode(AdTag adTag) {
        String code;
        switch (adTag.getCategory()) {
            case "ACTIVITY":
                // {taskCode}[OW]
                code = (adTag.getOpenWindow() != null && adTag.getOpenWindow()) ? (adTag.getTaskCode() + TagTypeEnum.OPEN_WINDOW.getCode()) : adTag.getTaskCode();
                break;
            case "ROLE__ACTIVITY":
                // [{role}__]{taskCode}[OW]
                String prefix = adTag.getTaskCode();
                // In this category the tag's own code field is ignored, so
                // getOrCreateRoleActivityTag, which passes the role as type, ends up with role +
                // "__" + taskCode, plus the open-window suffix when that flag is set.
                if (RelatedObjectTypeEnum.PERFORMER.getCode().equals(adTag.getType())) {
                    prefix = RelatedObjectTypeEnum.PERFORMER.getCode() + "__" + prefix;
                } else if (RelatedObjectTypeEnum.CHARGE.getCode().equals(adTag.getType())) {
                    prefix = RelatedObjectTypeEnum.CHARGE.getCode() + "__" + prefix;
                }
                if (adTag.getOpenWindow() != null && adTag.getOpenWindow()) {
                    prefix += TagTypeEnum.OPEN_WINDOW.getCode();
                }
                code = prefix;
                break;
            default:
                // [{role}__]{taskCode}[OW]__{code}
                prefix = adTag.getTaskCode();
                if (RelatedObjectTypeEnum.PERFORMER.getCode().equals(adTag.getType())) {
                    prefix = RelatedObjectTypeEnum.PERFORMER.getCode() + "__" + prefix;
                } else if (RelatedObjectTypeEnum.CHARGE.getCode().equals(adTag.getType())) {
                    prefix = RelatedObjectTypeEnum.CHARGE.getCode() + "__" + prefix;
                }
                if (adTag.getOpenWindow() != null && adTag.getOpenWindow()) {
                    prefix += TagTypeEnum.OPEN_WINDOW.getCode();
                }
                code = prefix + "__" + adTag.getCode();
        }
        return code;
    }

    /**
     * Writes the two shared role tags to the common directory with the fixed ids 500001 and
     * 500002; createPublicRelatedObjectAndRelations points its related objects at these same ids,
     * so the two sets of numbers must match. Both files are overwritten on every compile.
     */
    private void createPublicRole() {
        Tag performer =
                Tag.builder()
                        .code(RelatedObjectTypeEnum.PERFORMER.getCode()).category(TagTypeEnum.ROLE.getCode())
                        .id(500001L).name(RelatedObjectTypeEnum.PERFORMER.getName())
                        .scope(new String[]{"column"}).status(1).actionLabels(Collections.singletonList("Tag"))
                        .relationTable(new ArrayList<>()).tenantId(SYSTEM).build();
        Tag charge = Tag.builder()
                .code(RelatedObjectTypeEnum.CHARGE.getCode()).category(TagTypeEnum.ROLE.getCode())
                .id(500002L).name(RelatedObjectTypeEnum.CHARGE.getName())
                .scope(new String[]{"column"}).status(1).actionLabels(Collections.singletonList("Tag"))
                .relationTable(new ArrayList<>()).tenantId(SYSTEM).build();
        FileUtils.writeObjectToJson(String.format(Constant.ATHENA_DATA_PATH + "/%s/neo4j/%s/%s.json", "common", "Tag", performer.getCode()), performer);
        FileUtils.writeObjectToJson(String.format(Constant.ATHENA_DATA_PATH + "/%s/neo4j/%s/%s.json", "common", "Tag", charge.getCode()), charge);
    }

    /**
     * Links the "performer" and "charge" related objects to the fixed role tag ids;
     * updateRelatedObjectRelations later extends common RelatedObject files that it looks up by
     * the RelatedObjectTypeEnum codes, not by these literals.
     */
    private void createPublicRelatedObjectAndRelations() {
        createRelatedObjectAndRelations("performer", 500001L, "common", SYSTEM);
        createRelatedObjectAndRelations("charge", 500002L, "common", SYSTEM);
    }

    /**
     * Writes a RelatedObject whose only relation is a USE relation to the given tag id, replacing
     * any file with the same id, so relations stored earlier for that id are dropped.
     */
    private void createRelatedObjectAndRelations(String relatedObjectId, Long targetTagId, String applicationCode, String tenantId) {
        RelatedObject relatedObject = RelatedObject.builder()
                .id(relatedObjectId).actionLabels(Collections.singletonList("RelatedObject"))
                .relationTable(new ArrayList<>())
                .tenantId(tenantId)
                .build();
        RelationTable relationTable = RelationTable.builder().type("USE").targetLabel("Tag").targetId(targetTagId).build();
        relatedObject.setRelationTable(Collections.singletonList(relationTable));
        FileUtils.writeObjectToJson(String.format(Constant.ATHENA_DATA_PATH + "/%s/neo4j/%s/%s.json", applicationCode, "RelatedObject", relatedObject.getId()), relatedObject);
    }

    /**
     * Reads the common action-binding definitions and writes one TaggingData entry for each tag id
     * on each tagged request or response field; fields with no tags produce nothing. Each entry
     * gets a fresh id, and its file is named by that id.
     */
    private void createPublicTaggingData() {
        /**
         * 加载公共配置文件
         */
        List<ActionBindingTag> actionBindingTags = FileUtils.readAllObjectFromFilePath(String.format(Constant.DESIGNER_DATA_PATH + "/%s/mongo/%s/%s/", "common", "tagSystem", "actionBindingTag"), ActionBindingTag.class);
        // 循环创建映射表
        actionBindingTags.forEach(actionBindingTag -> {
            // The action id is both the resourceId and the first segment of the content path
            // "{actionId}.{request|response}.{attr}"; for example, action A1 with request attr qty
            // gives A1.request.qty.
            String actionId = actionBindingTag.getActionId();

            List<Field> request = actionBindingTag.getRequest();
            // 创建request
            if (!CollectionUtils.isEmpty(request)) {
                // 仅创建有标签的字段
                request.stream().filter(field -> !CollectionUtils.isEmpty(field.getTags()))
                        .forEach(field -> {
                            field.getTags().forEach(tagId -> {
                                TaggingData taggingData = TaggingData.builder().resourceId(actionId).resourceContent(String.format("{'response': '%s.%s.%s'}", actionId, "request", field.getAttr())).tagId(tagId).id(idWorker.nextId()).tenantId(actionBindingTag.getTenantId()).build();
                                FileUtils.writeObjectToJson(String.format(Constant.ATHENA_DATA_PATH + "/%s/mongo/%s/%s/%s.json", "common", "tagSystem", "taggingData", taggingData.getId().toString()), taggingData);
                            });
                        });
            }

            List<Field> response = actionBindingTag.getResponse();
            // 创建response
            if (!CollectionUtils.isEmpty(response)) {
                // 仅创建有标签的字段
                response.stream().filter(field -> !CollectionUtils.isEmpty(field.getTags()))
                        .forEach(field -> {
                            field.getTags().forEach(tagId -> {
                                TaggingData taggingData = TaggingData.builder().resourceId(actionId).resourceContent(String.format("{'response': '%s.%s.%s'}", actionId, "response", field.getAttr())).tagId(tagId).id(idWorker.nextId()).tenantId(actionBindingTag.getTenantId()).build();
                                FileUtils.writeObjectToJson(String.format(Constant.ATHENA_DATA_PATH + "/%s/mongo/%s/%s/%s.json", "common", "tagSystem", "taggingData", taggingData.getId().toString()), taggingData);
                            });
                        });
            }

        });



    }

    /**
     *  处理TaskAction
     * @param roleType 位标记：1（charge） 2（performer）
     * @param action Task节点Action
     * @param taskCode 任务代码
     * @param taskName 任务名
     * @param applicationCode 应用代码
     */
    private void handleTaskAction(long roleType, TaskAction action, String taskCode, String taskName, String applicationCode) {
        // Carries the role bits and the tag ids computed below into handlerPrivateFieldBinding;
        // the int role bits arrive here widened to long and are boxed to Long.
        HashMap<String, Long> bindingInfoMap = new HashMap<>();

        bindingInfoMap.put("roleType", roleType);

        /**
         * 创建活动标签
         */
        Long taskTagId = getOrCreateActivityTag(taskCode, taskName, action, applicationCode);
        // The related object id follows the activity tag's open-window suffix rule, so an action
        // with openWindow set links a separate "{taskCode}" plus suffix node.
        String relatedObjectId = (action.getOpenWindow() != null && action.getOpenWindow()) ? taskCode + TagTypeEnum.OPEN_WINDOW.getCode() : taskCode;

        // 创建角色与关系表
        createRelatedObjectAndRelations(relatedObjectId, taskTagId, applicationCode, action.getTenantId());

        // 创建活动cRa
        Long chargeRaTagId = getOrCreateRoleActivityTag(RelatedObjectTypeEnum.CHARGE.getCode(), taskCode, action, applicationCode);
        // 创建活动pRa
        Long performerRaTagId = getOrCreateRoleActivityTag(RelatedObjectTypeEnum.PERFORMER.getCode(), taskCode, action, applicationCode);

        // 编辑关系表
        updateRelatedObjectRelations(RelatedObjectTypeEnum.CHARGE.getCode(), chargeRaTagId);
        // Appends each role-activity tag to the shared common RelatedObject for its role, so each
        // role node collects one USE relation per distinct role-activity tag across all processed
        // tasks.
        updateRelatedObjectRelations(RelatedObjectTypeEnum.PERFORMER.getCode(), performerRaTagId);

        // Both role-activity ids are stored so that field binding can tag the charge view and the
        // performer view separately, depending on the role bits.
        bindingInfoMap.put("chargeRaTagId", chargeRaTagId);

        bindingInfoMap.put("performerRaTagId", performerRaTagId);

        // 创建活动uneditable
        Long uneditableTagId = getOrCreateUnEditableTag(taskCode, action, applicationCode);

        // There is one UNEDITABLE tag per task code, open-window flag and action type; category
        // DISPLAY sends it through the default code branch, so task T1 with no suffix and a type
        // matching neither role code gives T1__UNEDITABLE.
        bindingInfoMap.put("uneditableTagId", uneditableTagId);

        /**
         * 自定义字段打tag
         */
        List<Field> requestBuiltInFields = addBuiltInFieldAndCreateTag(action.getRequestBuiltInDatas(), action, taskCode, applicationCode);
        // Built-in fields are inserted at the front of the action's own list, mutating the
        // TaskAction read from file, so they take the first order numbers. If the action has no
        // request list, the built-in fields are not bound, although their tags were already
        // written by addBuiltInFieldAndCreateTag.
        if (action.getRequest() != null) {
            action.getRequest().addAll(0, requestBuiltInFields);
        }
        List<Field> responseBuiltInFields = addBuiltInFieldAndCreateTag(action.getResponseBuiltInDatas(), action, taskCode, applicationCode);
        if (action.getResponse() != null) {
            action.getResponse().addAll(0, responseBuiltInFields);
        }

        /**
         * 处理request
         */
        if (!CollectionUtils.isEmpty(action.getRequest())) {
            // Only non-empty lists are bound; the attrType string becomes the middle segment of
            // each resourceContent path.
            handlerPrivateFieldBinding(action.getRequest(), action, "request", taskCode, applicationCode, bindingInfoMap);
        }
        /**
         * 处理response
         */
        if (!CollectionUtils.isEmpty(action.getResponse())) {
            handlerPrivateFieldBinding(action.getResponse(), action, "response", taskCode, applicationCode, bindingInfoMap);
        }
    }

    /**
     * Performs a read-modify-write on a shared common file and is synchronized on this component,
     * so parallel task handling cannot interleave two updates. It does nothing when the file is
     * missing or has no relations, which is why the public related objects must be written first.
     * A tag id already present is not added again.
     */
    private synchronized void updateRelatedObjectRelations(String relatedObjectId, Long targetTagId) {
        RelatedObject relatedObject = FileUtils.readObjectFromFullFilePath(String.format(Constant.ATHENA_DATA_PATH + "/%s/neo4j/%s/%s.json", "common", "RelatedObject", relatedObjectId), RelatedObject.class);
        boolean needAdd = true;
        if (relatedObject == null || CollectionUtils.isEmpty(relatedObject.getRelationTable())) {
            return;
        }

        for (RelationTable relationTable : relatedObject.getRelationTable()) {
            if (targetTagId.equals(relationTable.getTargetId())) {
                needAdd = false;
                break;
            }
        }
        if (needAdd) {
            RelationTable relationTable = RelationTable.builder().type("USE").targetLabel("Tag").targetId(targetTagId).build();
            relatedObject.getRelationTable().add(relationTable);
            FileUtils.writeObjectToJson(String.format(Constant.ATHENA_DATA_PATH + "/%s/neo4j/%s/%s.json", "common", "RelatedObject", relatedObjectId), relatedObject);
        }
    }

    /**
     * Turns each built-in data item into a visible, non-editable, custom field flagged as
     * builtData; a tag is created only when the item has a non-empty code, and that tag's id
     * becomes the field's only tag. Items without a code still yield a field, with an empty tag
     * set, and null or empty input returns an empty list.
     */
    private List<Field> addBuiltInFieldAndCreateTag(List<BuiltInData> builtInDatas, TaskAction action, String taskCode, String applicationCode) {
        List<Field> result = new ArrayList<>();
        if (CollectionUtils.isEmpty(builtInDatas)) {
            return result;
        }
        builtInDatas.forEach(data -> {
            AdTag adTag = null;
            Long tagId = null;
            if (!StringUtils.isEmpty(data.getCode())) {
                // The tag takes the action's type and open-window flag, so its code follows the
                // default branch of getPrivateCode; for example, task T1 and code C give T1__C
                // when no role prefix or suffix applies.
                adTag = AdTag.builder().id(idWorker.nextId()).code(data.getCode())
                        .category(data.getCategory()).name(data.getAttrName()).applicationCode(applicationCode)
                        .taskCode(taskCode).type(action.getType())
                        .openWindow(action.getOpenWindow()).common(false).tenantId(action.getTenantId())
                        .build();
                tagId = getOrCreateTag(adTag, applicationCode);
            }

            // Setting builtData to true keeps these fields from receiving the performer
            // role-activity tag during binding, and editable false means they always receive the
            // uneditable tag.
            Field field = Field.builder().attr(data.getAttr()).
                    visible(true).editable(false).custom(true)
                    .tags(new HashSet<>())
                    .builtData(true)
                    .build();
            if (adTag != null) {
                field.getTags().add(tagId);
            }
            result.add(field);
        });
        return result;
    }

    /**
     * 处理私有字段打标签
     */
    private void handlerPrivateFieldBinding(List<Field> fieldList, TaskAction action, String attrType, String taskCode, String applicationCode, Map<String, Long> bindingInfoMap) {

        // For each visible field, writes TaggingData linking the field to the charge role-activity
        // tag when bit 1 is set, and to the performer one when bit 2 is set and the field is not
        // built-in. It also links an order tag for the field's position, the uneditable tag when
        // the field is not editable, and each of the field's own tags.
        String actionId = action.getActionId();

        List<Field> filterHiddenFilterList;

        if (!CollectionUtils.isEmpty(fieldList)) {
            filterHiddenFilterList = fieldList.stream()
                    .filter(field -> field.getVisible())
                    .collect(Collectors.toList());
            // Order numbers come from the position among visible fields only, in steps of ten;
            // with two built-in fields ahead of one visible attr, the attr gets ORDER_30, and a
            // hidden field takes no number.
            for (int i = 0; i < filterHiddenFilterList.size(); i++) {
                Field field = filterHiddenFilterList.get(i);
                Long roleType = bindingInfoMap.get("roleType");
                // 按位与的方式
                if ((roleType & 0x0001) == 0x0001) {
                    TaggingData rcTaggingData = createTaggingData(actionId, attrType, field.getAttr(),
                            bindingInfoMap.get("chargeRaTagId"), action.getTenantId());
                    FileUtils.writeObjectToJson(String.format(Constant.ATHENA_DATA_PATH + "/%s/mongo/%s/%s/%s.json", applicationCode, "tagSystem", "taggingData", rcTaggingData.getId().toString()), rcTaggingData);
                }

                // A null builtData counts as false, so fields from the designer files are treated
                // as ordinary fields.
                boolean builtData = field.getBuiltData() != null ? field.getBuiltData() : false;

                if ((roleType & 0x0002) == 0x0002 && !builtData) {
                    TaggingData rpTaggingData = createTaggingData(actionId, attrType, field.getAttr(),
                            bindingInfoMap.get("performerRaTagId"), action.getTenantId());
                    FileUtils.writeObjectToJson(String.format(Constant.ATHENA_DATA_PATH + "/%s/mongo/%s/%s/%s.json", applicationCode, "tagSystem", "taggingData", rpTaggingData.getId().toString()), rpTaggingData);
                }

                int order = (i + 1) * 10;
                // Order tags are deduped by code, so every action with the same task code, type
                // and window flag reuses ORDER_10, ORDER_20 and so on.
                Long orderTagId = getOrCreateOrderTag(taskCode, action, order, applicationCode);
                TaggingData oTaggingData = createTaggingData(actionId, attrType, field.getAttr(),
                        orderTagId, action.getTenantId());
                FileUtils.writeObjectToJson(String.format(Constant.ATHENA_DATA_PATH + "/%s/mongo/%s/%s/%s.json", applicationCode, "tagSystem", "taggingData", oTaggingData.getId().toString()), oTaggingData);

                // 不可编辑字段多一个不可编辑标签
                if (!field.getEditable()) {
                    TaggingData eTaggingData = createTaggingData(actionId, attrType, field.getAttr(),
                            bindingInfoMap.get("uneditableTagId"), action.getTenantId());
                    FileUtils.writeObjectToJson(String.format(Constant.ATHENA_DATA_PATH + "/%s/mongo/%s/%s/%s.json", applicationCode, "tagSystem", "taggingData", eTaggingData.getId().toString()), eTaggingData);
                }

                // Field tags come from the designer data or, for built-in fields, from
                // addBuiltInFieldAndCreateTag; each tag id gives a separate entry and a separate
                // file.
                if (field.getTags() != null) field.getTags().forEach(tagId -> {
                    TaggingData taggingData = createTaggingData(actionId, attrType, field.getAttr(),
                            tagId, action.getTenantId());
                    FileUtils.writeObjectToJson(String.format(Constant.ATHENA_DATA_PATH + "/%s/mongo/%s/%s/%s.json", applicationCode, "tagSystem", "taggingData", taggingData.getId().toString()), taggingData);

                });
            }
        }
    }

    /**
     * 获取或新增活动标签
     * @param taskCode 任务代码
     * @param taskName 任务名
     * @param action 任务Action
     * @param applicationCode 应用代码
     * @return  Tag节点id
     */
    private Long getOrCreateActivityTag(String taskCode, String taskName, TaskAction action, String applicationCode) {
        // Category ACTIVITY makes the stored code the task code, plus the open-window suffix when
        // that flag is set, which matches the related object id computed in handleTaskAction. The
        // id generated here is dropped if a tag with that code already exists.
        AdTag adTag = AdTag.builder().id(idWorker.nextId()).code(taskCode).name(taskName)
                .taskCode(taskCode).category("ACTIVITY").applicationCode(applicationCode)
                .openWindow(action.getOpenWindow()).type(action.getType()).common(false).tenantId(action.getTenantId())
                .build();
        return getOrCreateTag(adTag, applicationCode);
    }

    /**
     * 获取或创建Order标签
     * @param taskCode 任务代码
     * @param action 任务Action
     * @param order 标签顺序
     * @param applicationCode 应用代码
     * @return Tag节点id
     */
    private Long getOrCreateOrderTag(String taskCode, TaskAction action, int order, String applicationCode) {
        // The code ORDER_n with category ORDER goes through the default branch of getPrivateCode,
        // so the stored code is prefixed by the task code and, when the type matches, a role.
        String code = "ORDER_" + order;
        String name = "顺序" + order;
        AdTag adTag = AdTag.builder().id(idWorker.nextId()).code(code)
                .name(name).taskCode(taskCode).category("ORDER")
                .applicationCode(applicationCode).openWindow(action.getOpenWindow())
                .type(action.getType()).common(false)
                .build();
        return getOrCreateTag(adTag, applicationCode);
    }

    /**
     * 获取或创建RoleActivity标签
     * @param role 角色类型
     * @param taskCode 任务代码
     * @param action 任务Action
     * @param applicationCode 应用代码
     * @return Tag节点id
     */
    private Long getOrCreateRoleActivityTag(String role, String taskCode, TaskAction action, String applicationCode) {
        // The code built here is replaced in convertAdTagToTag, because common is false and
        // ROLE__ACTIVITY codes are rebuilt from the type and the task code; passing the role as
        // type makes the result role + "__" + taskCode when the role is the charge or performer
        // code.
        String code = role + "__" + taskCode;
        AdTag adTag = AdTag.builder().id(idWorker.nextId()).code(code)
                .name("XXXX").taskCode(taskCode).category("ROLE__ACTIVITY")
                .applicationCode(applicationCode).openWindow(action.getOpenWindow())
                .type(role).common(false)
                .build();
        return getOrCreateTag(adTag, applicationCode);
    }

    /**
     * 获取或新增不可编辑标签
     * @param taskCode 任务代码
     * @param action 任务Action
     * @param applicationCode 应用代码
     * @return Tag节点id
     */
    private Long getOrCreateUnEditableTag(String taskCode, TaskAction action, String applicationCode) {
        AdTag adTag = AdTag.builder().id(idWorker.nextId()).code("UNEDITABLE")
                .name("不可编辑").taskCode(taskCode).category("DISPLAY")
                .applicationCode(applicationCode).openWindow(action.getOpenWindow())
                .type(action.getType()).common(false).tenantId(action.getTenantId())
                .build();
        return getOrCreateTag(adTag, applicationCode);
    }

    /**
     * 转换AdTag 拿到or生成Tag节点id
     * @param adTag 定义的任务
     * @param applicationCode 应用代码
     * @return id
     */
    private Long getOrCreateTag(AdTag adTag, String applicationCode) {
        // Dedupes by the computed code: if a Tag file with that code already exists for the
        // application, its id is returned and the new conversion is not written; otherwise the new
        // tag is written and its generated id is returned.
        Tag tag = convertAdTagToTag(adTag, applicationCode);
        Tag getTag = FileUtils.readObjectFromFullFilePath(String.format(Constant.ATHENA_DATA_PATH + "/%s/neo4j/%s/%s.json", applicationCode, "Tag", tag.getCode()), Tag.class);
        if (null == getTag) {
            FileUtils.writeObjectToJson(String.format(Constant.ATHENA_DATA_PATH + "/%s/neo4j/%s/%s.json", applicationCode, "Tag", tag.getCode()), tag);
            return tag.getId();
        }
        return getTag.getId();
    }

    /**
     * 转换AdTag
     * @param adTag 任务Node
     * @param applicationCode 应用代码
     * @return 标签节点信息
     */
    private Tag convertAdTagToTag(AdTag adTag, String applicationCode) {
        // 复制属性
        Tag tag = Tag.builder().build();
        // copyProperties copies the properties whose names and types match on the AdTag, including
        // id and code; the setters that follow then give every Tag a single "Tag" label, a new
        // relation table, column scope and status 1.
        BeanUtils.copyProperties(adTag, tag);
        tag.setActionLabels(Collections.singletonList("Tag"));
        tag.setRelationTable(new ArrayList<>());
        tag.setScope(new String[]{"column"});
        tag.setStatus(1);
        // 逻辑名转换
        // 如果不是公用级别的code，需要依据category与type生成私有code
        if (!adTag.getCommon()) {
            tag.setCode(getPrivateCode(adTag));
        }
        // The name entry of lang is cast to a String map; each non-empty zh_TW or en_US
        // translation creates its own Language node and a TRANSLATION relation, so a tag can gain
        // zero, one or two relations.
        if (tag.getLang() != null && tag.getLang().containsKey("name")) {
            Map<String, String> map = (Map<String, String>) tag.getLang().get("name");
            if (map.containsKey("zh_TW") && !StringUtils.isEmpty(map.get("zh_TW"))) {
                Long laId = createLanguage("zh_TW", map.get("zh_TW"), applicationCode);
                RelationTable relationTable = RelationTable.builder().type("TRANSLATION").targetLabel("Language").targetId(laId).build();
                tag.getRelationTable().add(relationTable);
            }
            if (map.containsKey("en_US") && !StringUtils.isEmpty(map.get("en_US"))) {
                Long laId = createLanguage("en_US", map.get("en_US"), applicationCode);
                RelationTable relationTable = RelationTable.builder().type("TRANSLATION").targetLabel("Language").targetId(laId).build();
                tag.getRelationTable().add(relationTable);
            }
            return tag;
        } else {
            return tag;
        }
    }

    /**
     * 创建模版映射表
     * @param actionId action名
     * @param attrType 属性类型
     * @param attr 属性名
     * @param tagId 标签id
     * @param tenantId 商户id
     * @return 贴标条目
     */
    private TaggingData createTaggingData(String actionId, String attrType, String attr, Long tagId, String tenantId) {
        // Builds one entry without writing it; callers write it to a file named by its fresh id,
        // so every call yields a new file. For example, actionId A1, attrType response and attr
        // amount put A1.response.amount in the content string.
        String resourceContent = String.format("{'response': '%s.%s.%s'}", actionId, attrType, attr);
        Long id = idWorker.nextId();
        TaggingData taggingData = TaggingData.builder().resourceId(actionId).resourceContent(resourceContent).tagId(tagId).id(id).tenantId(tenantId).build();
        return taggingData;
    }

}
