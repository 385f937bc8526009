/*
 * Searches entries of three types: project start (2), basic data entry (3) and report (4). Each
 * stage consumes the previous stage's output. dealSearchParam turns the request into a SearchDto,
 * dealSearch fetches SearchPojo results from the theme-map service and removes duplicates, and
 * dealSearchResult copies them into SearchResp objects. dealAccessSearchResult then edits that
 * list in place: it drops sub-reports, groups the remaining codes by type, and asks the AUDC
 * service for module function permissions and per-activity access, removing results whose module
 * is disabled or whose activity is forbidden.
 */
package com.drarenor.athena.atmc.search.service.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.domain.search.SearchDto;
import com.drarenor.athena.atmc.http.domain.search.SearchPojo;
import com.drarenor.athena.atmc.http.restful.audc.AudcService;
import com.drarenor.athena.atmc.http.restful.audc.model.ActionPermissionDTO;
import com.drarenor.athena.atmc.http.restful.audc.model.ActivityAccessibleDTO;
import com.drarenor.athena.atmc.http.restful.audc.model.FunctionPermissionDTO;
import com.drarenor.athena.atmc.http.restful.audc.model.TypeActivitiesAccessibleDTO;
import com.drarenor.athena.atmc.http.restful.audc.model.TypeActivitiesDTO;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.search.req.SearchReq;
import com.drarenor.athena.atmc.search.resp.SearchResp;
import com.drarenor.athena.atmc.search.service.SearchBaseService;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.web.client.RestTemplate;

@Service("baseEntrySearch")
public class BaseEntrySearchImpl implements SearchBaseService {
    /**
     * The integer forms are compared with the Integer type of the request and DTO, and the string
     * forms with the String type of SearchResp.
     */
    private static final int APPLY_PROJECT_TYPE = 2;
    public static final int APPLY_ENTRY_TYPE = 3;
    public static final int APPLY_REPORT_TYPE = 4;

    private static final String APPLY_PROJECT_TYPE_STR = "2";
    public static final String APPLY_ENTRY_TYPE_STR = "3";
    public static final String APPLY_REPORT_TYPE_STR = "4";

    /**
     * Sentinel written into the DTO type when the requested type is not one of 2, 3 or 4.
     */
    private static final int NOT_NEED_SEARCH = -999;

    /**
     * Module codes whose "enable" action decides whether a whole result type is hidden in
     * getForbiddenActivity.
     */
    private static final List<String> CHECK_MODULE =  Lists.newArrayList("athena-basicDataEntry","report","start-project");
    @Autowired
    EnvProperties envProperties;

    @Autowired
    RestTemplate restTemplate;
    @Autowired
    AudcService audcService;
    @Autowired
    ThemeMapService themeMapService;

    @Override
    public SearchDto dealSearchParam(AuthoredUser user, SearchReq req) {
        SearchDto dto = new SearchDto();
        dto.setName(req.getName());
        dto.setType(req.getType());

        //搜索类型不是2、3、4时，标记为不需要搜索
        if (!Objects.isNull(req.getType()) && !Objects.equals(req.getType(), APPLY_PROJECT_TYPE) && !Objects.equals(req.getType(), APPLY_ENTRY_TYPE) && !Objects.equals(req.getType(), APPLY_REPORT_TYPE)) {
            // For example, type 5 becomes -999 while type 3 is kept; a null type passes through
            // unchanged.
            dto.setType(NOT_NEED_SEARCH);
        }
        return dto;
    }

    @Override
    public List<SearchPojo> dealSearch(AuthoredUser user, SearchDto dto) {
        List<SearchPojo> searchPojoList = themeMapService.dealSearch(dto);
        // A null or empty result is returned as it is.
        if (CollectionUtils.isEmpty(searchPojoList)) {
            return searchPojoList;
        }
        // 去除数据重复搜索结果信息
        searchPojoList = searchPojoList.stream().collect(Collectors.collectingAndThen(
                Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(pojo -> (pojo.getType() + ";" + pojo.getCode())))), ArrayList::new)
        );

        return searchPojoList;
    }

    @Override
    public List<SearchResp> dealSearchResult(List<SearchPojo> dto) {
        List<SearchResp> result = new ArrayList<>();
        for(SearchPojo tempData: dto){
            SearchResp resp = new SearchResp();
            // Same-named readable and writable properties are copied from the pojo onto the new
            // response object.
            BeanUtils.copyProperties(tempData,resp);
            result.add(resp);
        }
        return result;
    }

    /**
     *  处理搜索权限问题
     * @param user
     * @param dto
     * @return
     */
    @Override
    public List<SearchResp> dealAccessSearchResult(AuthoredUser user, List<SearchResp> dto) {

        // dealHiddenSearchResult 核心类型的搜索结果处理
        dealHiddenSearchResult(dto);
        // 搜索应用结果的数据统一抽离出来，并且进行分组
        List<TypeActivitiesDTO> checkList = dealAccessParams(dto);

        // removeList holds elements taken from dto itself, so removeAll drops exactly those
        // entries, along with any others equal to them.
        List<SearchResp> removeList = getForbiddenActivity(user,dto,checkList);
        if (!CollectionUtils.isEmpty(removeList)) {
            dto.removeAll(removeList);
        }
        return dto;
    }

    /**
     * 处理成型后的数据核心类型的处理 4的话，表明的搜索目标是子报表，需要进行子报表类型的过滤
     * @param dto
     * @return
     */
    private List<SearchResp> dealHiddenSearchResult(List<SearchResp> dto) {

        // Only type "4" results with subReport TRUE are removed; a null subReport counts as false
        // and is kept.
        dto.removeIf( searchResp -> StringUtils.equals(APPLY_REPORT_TYPE_STR,searchResp.getType()) && BooleanUtils.isTrue(searchResp.getSubReport()));

        return dto;
    }

    /**
     * 搜索应用结果的数据统一进行分组
     * @param baseEntryResp
     * @return
     */
    private List<TypeActivitiesDTO> dealAccessParams(List<SearchResp> baseEntryResp) {
        List<TypeActivitiesDTO> checkList = Lists.newArrayList();
        // 根据 type 进行分组
        Map<String,List<SearchResp>> groupSearch = baseEntryResp.stream().collect(Collectors.groupingBy(SearchResp::getType));
        groupSearch.forEach((k,v) -> {
            TypeActivitiesDTO typeActivitiesDTO = new TypeActivitiesDTO();
            Integer category = null;
            String type = "";
            // "0" and "1" get the task category and "2" the project category, each with an empty
            // type. "3" gets type "0" and "4" gets type "1", each with a null category. Any other
            // key leaves an empty type and a null category.
            switch (k){
                case "0":
                    category = TypeActivitiesDTO.CATEGORY_TASK;
                    break;
                case "1":
                    category = TypeActivitiesDTO.CATEGORY_TASK;
                    break;
                case "2": // 启动项目
                    category = TypeActivitiesDTO.CATEGORY_PROJECT;
                    break;
                case "3": // 基础资料
                    type = "0";
                    break;
                case "4": // 报表
                    type = "1";
                    break;
                default:
                    break;
            }


            typeActivitiesDTO.setType(type);
            typeActivitiesDTO.setCategory(category);
            // Each group sends all of its result codes as the activity ids to check.
            typeActivitiesDTO.setTmActivityIdList(v.stream().map(SearchResp::getCode).collect(Collectors.toList()));
            checkList.add(typeActivitiesDTO);
        });

        return checkList;
    }

    /**
     * 根据AUDC原子能力获取，过滤没有权限获取
     * @param user
     * @param baseEntryResp
     * @param checkList
     * @return
     */
    private List<SearchResp> getForbiddenActivity(AuthoredUser user, List<SearchResp> baseEntryResp, List<TypeActivitiesDTO> checkList) {

        // 如果搜索后的权限统计数据为空
        if (CollectionUtils.isEmpty(checkList)) {
            // With no results there is nothing to check, so the AUDC service is not called and
            // nothing is removed.
            return Lists.newArrayList();
        }
        // 获取功能权限
        Boolean checkBaseData = true;
        Boolean checkStatement = true;
        Boolean  checStartProject = true;
        List<FunctionPermissionDTO> functionPermissionList = audcService.checkUserAppAccess(user,"Athena");
        if (!CollectionUtils.isEmpty(functionPermissionList)) {
            List<FunctionPermissionDTO> checkModuleList = functionPermissionList.stream().filter(s -> StringUtils.equals("Athena", s.getAppCode())
                    && CHECK_MODULE.contains(s.getModuleCode())).collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(checkModuleList)) {
                for(FunctionPermissionDTO functionPermissionDTO : checkModuleList) {
                    if (!CollectionUtils.isEmpty(functionPermissionDTO.getAction())) {
                        for(ActionPermissionDTO actionPermissionDTO: functionPermissionDTO.getAction()) {
                            if (StringUtils.equals("enable",actionPermissionDTO.getId()) && !StringUtils.equals("allow",actionPermissionDTO.getRestriction())) {
                                // 基础资料、报表、启动项目模块未开启时，过滤对应类型的数据
                                if (StringUtils.equals("athena-basicDataEntry",functionPermissionDTO.getModuleCode())) {
                                    checkBaseData = false;
                                }

                                if (StringUtils.equals("report",functionPermissionDTO.getModuleCode())) {
                                    checkStatement = false;
                                }

                                if (StringUtils.equals("start-project",functionPermissionDTO.getModuleCode())) {
                                    checStartProject = false;
                                }
                            }
                        }
                    }
                }
            }

        }
        // Activity access is requested for every group, even when a disabled module will already
        // remove that group's results.
        List<TypeActivitiesAccessibleDTO> accessList = audcService.checkAccessActivity(user,checkList);
        List<SearchResp> removeList = Lists.newArrayList();
        for(SearchResp resp : baseEntryResp) {
            // type = 3 && => basicDataEntry
            if (StringUtils.equals(APPLY_ENTRY_TYPE_STR,resp.getType()) && !checkBaseData) {
                removeList.add(resp);
                continue;
            }

            // type = 2 && => checStartProject
            if (StringUtils.equals(APPLY_PROJECT_TYPE_STR,resp.getType()) && !checStartProject) {
                removeList.add(resp);
                continue;
            }
            // type = 4 && => checkStatement
            if (StringUtils.equals(APPLY_REPORT_TYPE_STR,resp.getType()) && !checkStatement) {
                removeList.add(resp);
                continue;
            }
            // 根据AUDC返回的活动权限，过滤被禁止访问的数据
            accessList.stream().forEach(access -> {
                List<ActivityAccessibleDTO> accessResult = access.getActivityAccessibleList();
                if (!CollectionUtils.isEmpty(accessResult)) {
                    accessResult.stream().forEach(auth ->{
                        if (Objects.equals(auth.getTmActivityId(), resp.getCode()) && Objects.equals("forbidden", auth.getAccess())) {
                            removeList.add(resp);
                        }
                    });
                }
            });
        }

        return removeList;
    }
}
