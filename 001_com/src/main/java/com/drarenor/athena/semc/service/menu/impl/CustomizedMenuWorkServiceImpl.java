/*
 * Stores customizable menu templates and builds menus from them. Each template holds rows of
 * directories, works and labels, linked into a tree by parent id. Saving rewrites the template and
 * replaces all its rows, numbered by list position. Reading returns either the full tree for
 * management, or a display tree pruned to the works that AudcService grants and the labels the
 * current user may see, plus an optional list of permitted system menus. The display path queries
 * the rows, asks AudcService for job and sysMenu authorities, filters works and labels, re-adds
 * the directories above them and rebuilds the tree with findChildById. It also lists application
 * jobs from KmService, translating app names and dropping incomplete jobs.
 */
package com.drarenor.athena.semc.service.menu.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.semc.common.Constants;
import com.drarenor.athena.semc.dto.menu.SaveMenuReq;
import com.drarenor.athena.semc.entity.menu.CustomizedMenuTemplate;
import com.drarenor.athena.semc.entity.menu.CustomizedMenuWork;
import com.drarenor.athena.semc.entity.portal.LabelSystemAuth;
import com.drarenor.athena.semc.entity.portal.LabelSystemCustom;
import com.drarenor.athena.semc.entity.portal.LabelSystemData;
import com.drarenor.athena.semc.entity.portal.LabelSystemPre;
import com.drarenor.athena.semc.mapper.menu.CustomizedMenuTemplateMapper;
import com.drarenor.athena.semc.mapper.menu.CustomizedMenuWorkMapper;
import com.drarenor.athena.semc.mapper.portal.LabelSystemCustomMapper;
import com.drarenor.athena.semc.mapper.portal.LabelSystemDataMapper;
import com.drarenor.athena.semc.mapper.portal.LabelSystemPreMapper;
import com.drarenor.athena.semc.proxy.athena.service.audc.AudcService;
import com.drarenor.athena.semc.proxy.athena.service.audc.model.AuthorityMenuDTO;
import com.drarenor.athena.semc.proxy.athena.service.audc.model.SystemMenuDTO;
import com.drarenor.athena.semc.proxy.km.service.KmService;
import com.drarenor.athena.semc.proxy.km.service.model.AppJobDTO;
import com.drarenor.athena.semc.proxy.trans.service.TranslateService;
import com.drarenor.athena.semc.service.menu.CustomizedMenuWorkService;
import com.drarenor.athena.semc.service.mobile.MobileUserAuthService;
import com.drarenor.athena.semc.service.portal.LabelSystemAuthService;
import com.drarenor.athena.semc.vo.common.UserAuthSystemLabelVo;
import com.drarenor.athena.semc.vo.menu.CustomizedMenuWorkResp;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.github.linpeilie.Converter;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service bean. The inherited ServiceImpl supplies the saveBatch used by saveMenu, while
 * the mapper fields below handle queries, deletes and template writes.
 */
@Service
public class CustomizedMenuWorkServiceImpl extends ServiceImpl<CustomizedMenuWorkMapper, CustomizedMenuWork> implements CustomizedMenuWorkService {
    private final static Logger log = LoggerFactory.getLogger(CustomizedMenuWorkServiceImpl.class);

    @Resource
    private CustomizedMenuWorkMapper customizedMenuWorkMapper;

    @Resource
    private CustomizedMenuTemplateMapper customizedMenuTemplateMapper;

    @Resource
    private LabelSystemDataMapper labelSystemDataMapper;

    @Resource
    private LabelSystemPreMapper labelSystemPreMapper;

    @Resource
    private LabelSystemCustomMapper labelSystemCustomMapper;

    @Resource
    private KmService kmService;

    @Resource
    private AudcService audcService;

    @Resource
    private TranslateService translateService;

    @Resource
    private MobileUserAuthService mobileUserAuthService;

    @Autowired
    private LabelSystemAuthService labelSystemAuthService;

    @Resource
    private Converter converter;

    /**
     * Authority entries of this type carry system-menu codes rather than job codes;
     * queryDisplayMenu splits the AudcService result on it.
     */
    public static final String ATMC_SYS_MENU_FLAG = "sysMenu";
    /**
     * Maps a work config's job type to the type name used in authority requests and results.
     * Unknown types are sent unchanged by queryAuthorityJobList, but in filterPermissionWorkList
     * they look up null, so such works never pass the permission filter.
     */
    private static final Map<String, String> jobTypeMap = new HashMap<>();
    static {
        jobTypeMap.put("baseDataEntry", "baseDataEntry");
        jobTypeMap.put("statement", "report");
        jobTypeMap.put("manualStartProject", "startProject");
    }

    /**
     * Returns every row of the template as a forest in menu_order. Each row with a null parent id
     * is a root, and findChildById hangs its descendants under it. An empty template gives an
     * empty list, and rows whose parent id matches no row are not reached.
     */
    @Override
    public List<CustomizedMenuWorkResp> queryManageMenu(Long templateId) {
        List<CustomizedMenuWorkResp> menuRespList = Lists.newArrayList();
        List<CustomizedMenuWork> menuList = customizedMenuWorkMapper.selectList(this.getMenuWorkWrapper(templateId));
        if (CollectionUtils.isEmpty(menuList)) {
            return menuRespList;
        }
        for (CustomizedMenuWork menuWork : menuList) {
            // isEmpty on a Long is true only for null, so a parent id of 0 still counts as a
            // parent.
            if (ObjectUtils.isEmpty(menuWork.getParentId())) {
                CustomizedMenuWorkResp resp = converter.convert(menuWork, CustomizedMenuWorkResp.class);
                menuRespList.add(this.findChildById(resp, menuList));
            }
        }
        return menuRespList;
    }

    /**
     * Overwrites menuName on label rows from their label records. SYSTEM_PRE rows take getNameTw
     * when the request locale is zh_TW, otherwise getName. SYSTEM_CUSTOM rows take getNameZh, or
     * keep their own name when no record is found. Each label kind costs one batch select, which
     * is skipped when no row has that kind.
     */
    private void buildLabelMenuName(List<CustomizedMenuWork> menuList) {
        List<Long> preLabelIdList = menuList.stream().filter(x -> Constants.CustomizedMenuTypeEnum.LABEL.getType().equals(x.getMenuType())
                && Constants.LabelTypeEnum.SYSTEM_PRE.getVal().equals(x.getMenuLabelType())).map(CustomizedMenuWork::getMenuLabelId).collect(Collectors.toList());
        if(CollectionUtils.isNotEmpty(preLabelIdList)){
            List<LabelSystemPre> preLabelList = labelSystemPreMapper.selectBatchIds(preLabelIdList);
            // The merge function keeps the first record on a duplicate id, so toMap does not throw
            // IllegalStateException.
            Map<Long, LabelSystemPre> preIdMap = preLabelList.stream().collect(Collectors.toMap(LabelSystemPre::getId, Function.identity(), (a, b) -> a));
            menuList.forEach(x -> {
                if (Constants.CustomizedMenuTypeEnum.LABEL.getType().equals(x.getMenuType())
                        && Constants.LabelTypeEnum.SYSTEM_PRE.getVal().equals(x.getMenuLabelType())){
                    LabelSystemPre systemPre = preIdMap.get(x.getId());
                    x.setMenuName("zh_TW".equals(LocaleContextHolder.getLocale().toString())&&ObjectUtils.isNotEmpty(systemPre)?systemPre.getNameTw():systemPre.getName());
                }
            });
        }


        List<Long> customLabelIdList = menuList.stream().filter(x -> Constants.CustomizedMenuTypeEnum.LABEL.getType().equals(x.getMenuType())
                && Constants.LabelTypeEnum.SYSTEM_CUSTOM.getVal().equals(x.getMenuLabelType())).map(CustomizedMenuWork::getMenuLabelId).collect(Collectors.toList());
        if(CollectionUtils.isNotEmpty(customLabelIdList)){
            List<LabelSystemCustom> customLabelList = labelSystemCustomMapper.selectBatchIds(customLabelIdList);
            Map<Long, LabelSystemCustom> customIdMap = customLabelList.stream().collect(Collectors.toMap(LabelSystemCustom::getId, Function.identity(), (a, b) -> a));
            menuList.forEach(x -> {
                if (Constants.CustomizedMenuTypeEnum.LABEL.getType().equals(x.getMenuType())
                        && Constants.LabelTypeEnum.SYSTEM_CUSTOM.getVal().equals(x.getMenuLabelType())){
                    LabelSystemCustom customLabel = customIdMap.get(x.getId());
                    //系统自定义标签获取分层名称（用t_label_system_custom的name_zh字段）
                    x.setMenuName(ObjectUtils.isNotEmpty(customLabel)?customLabel.getNameZh():x.getMenuName());
                }
            });
        }
    }

    /**
     * Builds the subtree under resp depth first. It scans the whole list for rows whose parent id
     * equals resp's id, converts each one and recurses into it, then sets children, which is an
     * empty list for leaves. Each node costs one full scan, so n rows take O(n²) steps. The data
     * must have no parent cycle, or the recursion never ends.
     */
    private CustomizedMenuWorkResp findChildById(CustomizedMenuWorkResp resp, List<CustomizedMenuWork> menuWorkList) {
        List<CustomizedMenuWorkResp> childList = Lists.newArrayList();
        for (CustomizedMenuWork node : menuWorkList) {
            if (Objects.equals(node.getParentId(), resp.getId())) {
                CustomizedMenuWorkResp childResp = converter.convert(node, CustomizedMenuWorkResp.class);
                childList.add(this.findChildById(childResp, menuWorkList));
            }
        }
        resp.setChildren(childList);
        return resp;
    }

    /**
     * Creates or updates the template, then replaces all its rows in one transaction. It deletes
     * every row with the template id, then batch-inserts menuList with that template id and
     * menuOrder set to the list index. For example, three rows become orders 0, 1 and 2, whatever
     * order they carried. It returns saveBatch's result, or true for an empty list, which leaves
     * the template with no rows. A runtime exception rolls back the delete as well.
     */
    @Override
    @Transactional
    public Boolean saveMenu(SaveMenuReq saveMenuReq, List<CustomizedMenuWork> menuList) {
        if (ObjectUtils.isEmpty(saveMenuReq.getTemplateId())) {
            CustomizedMenuTemplate customizedMenuTemplate = new CustomizedMenuTemplate();
            this.buildTemplate(saveMenuReq, customizedMenuTemplate);
            customizedMenuTemplate.setCreateUserName(AppAuthContextHolder.getContext().getAuthoredUser().getUserName());
            customizedMenuTemplateMapper.insert(customizedMenuTemplate);
            // MyBatis-Plus fills the generated id into the entity on insert. Copying it back into
            // the request lets the delete and the new rows below use the new template.
            saveMenuReq.setTemplateId(customizedMenuTemplate.getId());
        } else {
            // A fresh entity carrying only the request fields. Under MyBatis-Plus's default
            // not-null update strategy, updateById leaves unset columns, such as the create user
            // name, untouched.
            CustomizedMenuTemplate customizedMenuTemplate = new CustomizedMenuTemplate();
            customizedMenuTemplate.setId(saveMenuReq.getTemplateId());
            this.buildTemplate(saveMenuReq, customizedMenuTemplate);
            customizedMenuTemplateMapper.updateById(customizedMenuTemplate);
        }
        //删除所有模板下的自定义菜单
        QueryWrapper<CustomizedMenuWork> wrapper = new QueryWrapper<>();
        wrapper.eq("template_id", saveMenuReq.getTemplateId());
        // Deleting by template id before inserting means rows left out of menuList disappear, so
        // the request must always carry the complete menu.
        customizedMenuWorkMapper.delete(wrapper);
        //添加自定义菜单
        if (CollectionUtils.isNotEmpty(menuList)) {
            for (int i = 0; i < menuList.size(); i++) {
                menuList.get(i).setTemplateId(saveMenuReq.getTemplateId());
                menuList.get(i).setMenuOrder(i);
            }
            return this.saveBatch(menuList);
        }
        return true;
    }

    /**
     * Copies name, templateNameTw, description, status and system-menu flag from the request, and
     * stamps the current user as modifier. Create and update both call it, so both write the same
     * columns.
     */
    private void buildTemplate(SaveMenuReq saveMenuReq, CustomizedMenuTemplate customizedMenuTemplate) {
        customizedMenuTemplate.setTemplateName(saveMenuReq.getTemplateName());
        customizedMenuTemplate.setTemplateNameTw(saveMenuReq.getTemplateNameTw());
        customizedMenuTemplate.setTemplateDesc(saveMenuReq.getTemplateDesc());
        customizedMenuTemplate.setTemplateStatus(saveMenuReq.getTemplateStatus());
        customizedMenuTemplate.setSystemMenuFlag(saveMenuReq.getSystemMenuFlag());
        customizedMenuTemplate.setModifyUserName(AppAuthContextHolder.getContext().getAuthoredUser().getUserName());
    }

    /**
     * Builds the menu one user sees for a template. The result is a JSON object holding
     * customList, the pruned custom tree, and systemList, which holds the permitted system menus
     * or an empty list. A single AudcService call returns both job and sysMenu authorities.
     * Non-sysMenu entries are grouped by type for work filtering. sysMenu codes are used only when
     * systemMenuFlag equals SYSTEM_MENU_FLAG_YES.
     */
    @Override
    public JSONObject queryDisplayMenu(Long templateId, Integer systemMenuFlag) {
        // fastjson's ordered flag backs the object with a LinkedHashMap, so customList is
        // serialized before systemList.
        JSONObject menuResp = new JSONObject(true);
        //自定义菜单
        List<CustomizedMenuWork> menuList = customizedMenuWorkMapper.selectList(this.getMenuWorkWrapper(templateId));
        //获取登录人员的权限工作类型列表
        List<AuthorityMenuDTO> authorityMenuList = this.queryAuthorityJobList(menuList);
        //根据工作类型分组
        Map<String, List<AuthorityMenuDTO>> kmTypeMap = authorityMenuList.stream().filter(x -> !ATMC_SYS_MENU_FLAG.equals(x.getType())).collect(Collectors.groupingBy(AuthorityMenuDTO::getType));
        List<CustomizedMenuWorkResp> menuRespList = this.buildCustomMenu(menuList, kmTypeMap);
        menuResp.put("customList", menuRespList);
        //判断是否增加系统菜单
        if (Constants.SYSTEM_MENU_FLAG_YES.equals(systemMenuFlag)) {
            // Only the codes are needed, because buildSystemMenu matches them against the full
            // system menu tree.
            List<String> systemCodeList = authorityMenuList.stream().filter(x -> ATMC_SYS_MENU_FLAG.equals(x.getType())).map(AuthorityMenuDTO::getCode).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(systemCodeList)) {
                List<SystemMenuDTO> systemMenuDTOList = this.buildSystemMenu(systemCodeList);
                menuResp.put("systemList", systemMenuDTOList);
            } else {
                menuResp.put("systemList", Lists.newArrayList());
            }
        } else {
            menuResp.put("systemList", Lists.newArrayList());
        }
        return menuResp;
    }

    /**
     * 查询权限工作列表
     *
     * @param menuList 自定义工作列表
     * @return 权限工作列表
     */
    private List<AuthorityMenuDTO> queryAuthorityJobList(List<CustomizedMenuWork> menuList) {
        // Turns the WORK rows into the AudcService request. It sends one object per distinct
        // non-empty appCode, each with a jobCodeList of code, name and type. For example, two rows
        // of app A whose configs both hold code J1, name N and type statement give the key
        // J1Nstatement once, so a single entry with type report is sent.
        List<CustomizedMenuWork> workList = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(menuList)) {
            //获取工作
            workList = menuList.stream().filter(x -> Constants.CustomizedMenuTypeEnum.WORK.getType().equals(x.getMenuType())).collect(Collectors.toList());
        }
        JSONArray reqBody = new JSONArray();
        if (CollectionUtils.isNotEmpty(workList)) {
            Map<String, List<CustomizedMenuWork>> jobMap = workList.stream().filter(x -> !ObjectUtils.isEmpty(x.getAppCode())).collect(Collectors.groupingBy(CustomizedMenuWork::getAppCode));
            jobMap.forEach((appCode, menus) -> {
                JSONObject appItem = new JSONObject();
                reqBody.add(appItem);
                JSONArray configArray = new JSONArray();
                appItem.put("appCode", appCode);
                appItem.put("jobCodeList", configArray);
                List<String> existList = Lists.newArrayList();
                for (CustomizedMenuWork menuWork : menus) {
                    JSONObject jsonObject = JSONObject.parseObject(menuWork.getWorkConfig());
                    // Configs lacking code, name or type, or holding an empty value for any of
                    // them, are left out of the request.
                    if (jsonObject.containsKey("code") && ObjectUtils.isNotEmpty(jsonObject.get("code"))
                            && jsonObject.containsKey("name") && ObjectUtils.isNotEmpty(jsonObject.get("name"))
                            && jsonObject.containsKey("type") && ObjectUtils.isNotEmpty(jsonObject.get("type"))) {
                        //去重
                        Object code = jsonObject.get("code");
                        Object name = jsonObject.get("name");
                        Object type = jsonObject.get("type");
                        // The key joins the three values without a separator. existList is created
                        // per app, so identical jobs under two apps are both sent.
                        StringBuilder key = new StringBuilder().append(code).append(name).append(type);
                        if (!existList.contains(key.toString())) {
                            JSONObject configReq = new JSONObject();
                            configReq.put("code", code);
                            configReq.put("name", name);
                            // Known types are renamed through jobTypeMap, for example statement
                            // becomes report and manualStartProject becomes startProject. Other
                            // types pass unchanged.
                            String parseType = jobTypeMap.get(type.toString());
                            configReq.put("type", StringUtils.isBlank(parseType) ? type.toString() : parseType);
                            configArray.add(configReq);
                            existList.add(key.toString());
                        }
                    }
                }
            });
        }
        // With no usable work rows, one app entry without a jobCodeList is still sent. The call is
        // therefore always made, and its result can still carry the sysMenu entries that
        // queryDisplayMenu reads.
        if (CollectionUtils.isEmpty(reqBody)) {
            JSONObject item = new JSONObject();
            item.put("appCode", "Athena");
            reqBody.add(item);
        }
        return audcService.queryAuthorityMenu(reqBody);
    }

    /**
     * Selects every row of one template in ascending menu_order. Both read paths use it, so trees
     * keep the saved order. Each call returns a new wrapper, so a caller may add conditions to it.
     */
    public QueryWrapper<CustomizedMenuWork> getMenuWorkWrapper(Long templateId) {
        QueryWrapper<CustomizedMenuWork> condition = new QueryWrapper<>();
        condition.eq("template_id", templateId);
        condition.orderByAsc("menu_order");
        return condition;
    }

    /**
     * Prunes the template to what the user may see. It keeps permitted works and labels, then
     * their direct parents, then the parents of those parents that are SECOND level. It resorts
     * the result by menuOrder and rebuilds the tree. Because ancestors come back only through
     * these two passes, an item must sit at most two directory levels below a root to be
     * reachable. Directories with nothing permitted beneath them are left out.
     */
    private List<CustomizedMenuWorkResp> buildCustomMenu(List<CustomizedMenuWork> menuList, Map<String,List<AuthorityMenuDTO>> typeMap) {
        List<CustomizedMenuWorkResp> menuRespList = Lists.newArrayList();
        if (CollectionUtils.isEmpty(menuList)) {
            return menuRespList;
        }
        //只有menuType为工作或标签 才进一步过滤层级
        List<CustomizedMenuWork> workLabelList = menuList.stream().filter(x -> Arrays.asList(Constants.CustomizedMenuTypeEnum.WORK.getType(), Constants.CustomizedMenuTypeEnum.LABEL.getType()).contains(x.getMenuType())).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(workLabelList)) {
            return menuRespList;
        }
        //工作列表根据登录人员权限来展示
        List<CustomizedMenuWork> workList = this.filterPermissionWorkList(typeMap, menuList);
        //标签根据登录人员标签权限来展示
        List<CustomizedMenuWork> permissionLabelList = this.filterPermissionLabelList(menuList);
        // Both filters return new lists, so appending the labels to workList leaves menuList
        // unchanged.
        workList.addAll(permissionLabelList);
        if (CollectionUtils.isEmpty(workList)) {
            return menuRespList;
        }
        List<CustomizedMenuWork> finalMenuList = Lists.newArrayList();
        //一级菜单
        List<Long> menuIdList = Lists.newArrayList();
        for (CustomizedMenuWork menu : menuList) {
            // A row becomes a first-pass directory when any permitted item names it as parent.
            // menuIdList stops the same row from being added twice across both passes.
            boolean existWork = workList.stream().anyMatch(x -> ObjectUtils.isNotEmpty(x.getParentId()) && x.getParentId().equals(menu.getId()));
            if (existWork && !menuIdList.contains(menu.getId())) {
                finalMenuList.add(menu);
                menuIdList.add(menu.getId());
            }
        }
        //二级菜单
        List<CustomizedMenuWork> secondMenuList = finalMenuList.stream().filter(x -> Constants.CustomizedMenuLevelEnum.SECOND.getLevel().equals(x.getLevel())).collect(Collectors.toList());
        // Second pass: adds the parent of every kept SECOND-level directory, so a third-level item
        // keeps its full chain to the root.
        for (CustomizedMenuWork menu : menuList) {
            boolean matchFlag = secondMenuList.stream().anyMatch(x -> x.getParentId().equals(menu.getId()));
            if (matchFlag && !menuIdList.contains(menu.getId())) {
                finalMenuList.add(menu);
                menuIdList.add(menu.getId());
            }
        }
        finalMenuList.addAll(workList);
        // Sorting restores the saved order after the three appends. getMenuOrder must be non-null
        // for every kept row, or the comparator throws.
        finalMenuList = finalMenuList.stream().sorted(Comparator.comparing(CustomizedMenuWork::getMenuOrder)).collect(Collectors.toList());
        for (CustomizedMenuWork menuWork : finalMenuList) {
            if (ObjectUtils.isEmpty(menuWork.getParentId())) {
                CustomizedMenuWorkResp resp = converter.convert(menuWork, CustomizedMenuWorkResp.class);
                menuRespList.add(this.findChildById(resp, finalMenuList));
            }
        }
        return menuRespList;
    }

    /**
     * Keeps WORK rows whose config job code appears among the authority codes granted for the
     * mapped job type. For example, a config with type statement and code J1 maps to report, and
     * it passes only if the report group holds an entry with code J1. An empty typeMap, meaning
     * the user has no job authority at all, yields an empty list.
     */
    private List<CustomizedMenuWork> filterPermissionWorkList(Map<String, List<AuthorityMenuDTO>> typeMap, List<CustomizedMenuWork> menuList) {
        if (MapUtils.isEmpty(typeMap)) {
            return Lists.newArrayList();
        }
        List<CustomizedMenuWork> workList = menuList.stream().filter(x -> Constants.CustomizedMenuTypeEnum.WORK.getType().equals(x.getMenuType())).collect(Collectors.toList());
        workList = workList.stream().filter(x -> {
            AppJobDTO.Job job = JsonUtils.jsonToObject(JsonUtils.objectToString(x.getWorkConfig()), AppJobDTO.Job.class);
            String jobType = jobTypeMap.get(job.getType());
            if(MapUtils.isNotEmpty(typeMap) && CollectionUtils.isNotEmpty(typeMap.get(jobType))){
                List<String> authorityList = typeMap.get(jobType).stream().map(AuthorityMenuDTO::getCode).collect(Collectors.toList());
                return authorityList.contains(job.getCode());
            }
            return false;
        }).collect(Collectors.toList());
        return workList;
    }

    /**
     * 计算人员的权限标签
     *
     * @param menuList 自定义菜单列表
     * @return 人员的权限标签
     */
    private List<CustomizedMenuWork> filterPermissionLabelList(List<CustomizedMenuWork> menuList) {
        // Only SYSTEM_CUSTOM and SYSTEM_PRE label rows can be returned; any other label kind is
        // dropped.
        List<CustomizedMenuWork> permissionLabelList = Lists.newArrayList();
        List<CustomizedMenuWork> customLabelList = menuList.stream().filter(x -> Constants.CustomizedMenuTypeEnum.LABEL.getType().equals(x.getMenuType())
                && Constants.LabelTypeEnum.SYSTEM_CUSTOM.getVal().equals(x.getMenuLabelType())).collect(Collectors.toList());
        List<CustomizedMenuWork> preLabelList = menuList.stream().filter(x -> Constants.CustomizedMenuTypeEnum.LABEL.getType().equals(x.getMenuType())
                && Constants.LabelTypeEnum.SYSTEM_PRE.getVal().equals(x.getMenuLabelType())).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(customLabelList) && CollectionUtils.isEmpty(preLabelList)) {
            return permissionLabelList;
        }
        //预置标签
        Map<Long, LabelSystemPre> preLabelMap = Maps.newHashMap();
        // flag becomes true when a loaded preset label has a data type outside TYPE_USE,
        // TYPE_COLLECT and TYPE_INFO. Only then do preset labels need the user's label
        // authorities.
        boolean flag = false;
        if (CollectionUtils.isNotEmpty(preLabelList)) {
            List<Long> preLabelIdList = preLabelList.stream().map(CustomizedMenuWork::getMenuLabelId).collect(Collectors.toList());
            List<LabelSystemPre> labelSystemPreList = labelSystemPreMapper.selectBatchIds(preLabelIdList);
            preLabelMap = labelSystemPreList.stream().collect(Collectors.toMap(LabelSystemPre::getId, Function.identity(), (a, b) -> a));
            flag = labelSystemPreList.stream().anyMatch(x -> !Arrays.asList(Constants.DataTypeEnum.TYPE_USE.getVal(), Constants.DataTypeEnum.TYPE_COLLECT.getVal(), Constants.DataTypeEnum.TYPE_INFO.getVal()).contains(x.getDataType()));
        }
        // Keys have the form labelId-labelType, for example 12-3, to match
        // menuLabelId-menuLabelType on menu rows. On a duplicate key the first record wins. The
        // authority query runs only when a custom label exists or flag is set.
        Map<String, LabelSystemAuth> labelSystemAuthMap = Maps.newHashMap();
        if (CollectionUtils.isNotEmpty(customLabelList) || flag) {
            //查询个人标签
            QueryWrapper<LabelSystemAuth> condition = new QueryWrapper<>();
            List<LabelSystemAuth> bizObjAuthRelList = labelSystemAuthService.getBaseMapper().selectList(labelSystemAuthService.getUserAuthCon(condition));
            labelSystemAuthMap = bizObjAuthRelList.stream().collect(Collectors.toMap(value -> (value.getLabelId() + "-" + value.getLabelType()), value -> value, (key1, key2) -> key1));
        }
        if (CollectionUtils.isNotEmpty(customLabelList)) {
            Set<Long> customLabelIdSet = customLabelList.stream().map(CustomizedMenuWork::getMenuLabelId).collect(Collectors.toSet());
            //根据系统自定义标签分层id查询标签列表
            List<LabelSystemData> systemDataList = labelSystemDataMapper.queryBySystemIdList(customLabelIdSet);
            // buildSystemIdApp works on the label data of the custom label ids. addAuthLabelMap is
            // handed the map and that result before the key set is read, so any keys it adds count
            // in the filter below.
            UserAuthSystemLabelVo authSystemLabelVo = mobileUserAuthService.buildSystemIdApp(systemDataList);
            labelSystemAuthService.addAuthLabelMap(labelSystemAuthMap, authSystemLabelVo);
            Set<String> labelKeySet = labelSystemAuthMap.keySet();
            customLabelList = customLabelList.stream().filter(x -> labelKeySet.contains(x.getMenuLabelId() + "-" + x.getMenuLabelType())).collect(Collectors.toList());
            permissionLabelList.addAll(customLabelList);
        }
        if (CollectionUtils.isNotEmpty(preLabelList)) {
            // A preset row needs its label record to exist. It is kept when the record's data type
            // is one of the three open types, or when the user holds an authority with the
            // matching key. Kept rows get preLabelDataType copied from the record.
            for (CustomizedMenuWork menuWork : preLabelList) {
                LabelSystemPre preLabel = preLabelMap.get(menuWork.getMenuLabelId());
                if (ObjectUtils.isEmpty(preLabel)) {
                    continue;
                }
                //这几种类型直接放行，不用区分数据权限
                if (Arrays.asList(Constants.DataTypeEnum.TYPE_USE.getVal(), Constants.DataTypeEnum.TYPE_COLLECT.getVal(), Constants.DataTypeEnum.TYPE_INFO.getVal()).contains(preLabel.getDataType()) ||
                        ObjectUtils.isNotEmpty(labelSystemAuthMap.get(menuWork.getMenuLabelId() + "-" + menuWork.getMenuLabelType()))) {
                    menuWork.setPreLabelDataType(preLabel.getDataType());
                    permissionLabelList.add(menuWork);
                }
            }
        }
        return permissionLabelList;
    }


    /**
     * Filters the full system menu from AudcService down to the permitted codes. A directory is
     * kept only if at least one of its sub menus is permitted, and its sub menus are cut down in
     * place to those. A plain menu is kept if its own code is permitted. Only one level of sub
     * menus is checked. A null or empty menu list from AudcService is returned unchanged.
     */
    private List<SystemMenuDTO> buildSystemMenu(List<String> systemCodeList) {
        //查询系统菜单
        List<SystemMenuDTO> systemMenuDTOList = audcService.querySystemMenu();
        if (CollectionUtils.isEmpty(systemMenuDTOList)) {
            return systemMenuDTOList;
        }
        //过滤出拥有权限的菜单列表
        List<SystemMenuDTO> systemRespList = Lists.newArrayList();
        for (SystemMenuDTO systemMenuDTO : systemMenuDTOList) {
            if (systemMenuDTO.getIsDirectory()) {
                List<SystemMenuDTO> subMenuList = systemMenuDTO.getSubMenus();
                if (CollectionUtils.isEmpty(subMenuList)) {
                    continue;
                }
                List<SystemMenuDTO> subSystemRespList = Lists.newArrayList();
                for (SystemMenuDTO subMenuDTO : subMenuList) {
                    if (systemCodeList.contains(subMenuDTO.getCode())) {
                        subSystemRespList.add(subMenuDTO);
                    }
                }
                if (CollectionUtils.isNotEmpty(subSystemRespList) && subSystemRespList.size() > 0) {
                    systemMenuDTO.setSubMenus(subSystemRespList);
                    systemRespList.add(systemMenuDTO);
                }
            } else {
                if (systemCodeList.contains(systemMenuDTO.getCode())) {
                    systemRespList.add(systemMenuDTO);
                }
            }
        }
        return systemRespList;
    }

    /**
     * Loads application job lists from KmService and edits them in place. For each app it replaces
     * appName with the result of translateTextCache, stamps the app code on every job, and removes
     * jobs whose name, code or type is blank.
     */
    @Override
    public List<AppJobDTO> queryAppJobList() {
        LocaleContextHolder.getLocale().toString();
        List<AppJobDTO> appJobDTOS = kmService.queryAppJobList();
        appJobDTOS.forEach(item -> {
            List<AppJobDTO.Job> datas = item.getData();
            //当前应用名称转译
            String translatedName = translateService.translateTextCache(item.getAppName(), "");
            item.setAppName(translatedName);
            Iterator<AppJobDTO.Job> iterator = datas.iterator();
            while (iterator.hasNext()) {
                AppJobDTO.Job job = iterator.next();
                job.setAppCode(item.getAppCode());
                if (StringUtils.isBlank(job.getName())
                        || StringUtils.isBlank(job.getCode())
                        || StringUtils.isBlank(job.getType())) {
                    // Removing through the iterator lets jobs leave the list during the loop
                    // without a ConcurrentModificationException.
                    iterator.remove();
                }
            }
        });
        return appJobDTOS;
    }
}
