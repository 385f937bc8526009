package com.drarenor.athena.semc.service.portal.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.semc.common.Constants;
import com.drarenor.athena.semc.common.ErrorCodeConstant;
import com.drarenor.athena.semc.common.enums.ApplicationTypeEnum;
import com.drarenor.athena.semc.common.enums.EAIServiceNameEnum;
import com.drarenor.athena.semc.common.enums.IfNotIntegerEnum;
import com.drarenor.athena.semc.common.enums.MaycurCodeEnum;
import com.drarenor.athena.semc.common.enums.MaycurCulomnEnum;
import com.drarenor.athena.semc.common.enums.MaycurTaskActionTypeEnum;
import com.drarenor.athena.semc.common.enums.ProtocolTypeEnum;
import com.drarenor.athena.semc.common.enums.SourceEnum;
import com.drarenor.athena.semc.dto.PageInfo;
import com.drarenor.athena.semc.dto.erpsso.ErpSsoSpecialDTO;
import com.drarenor.athena.semc.dto.mq.MessageDO;
import com.drarenor.athena.semc.dto.portal.LabelSystemDataDto;
import com.drarenor.athena.semc.dto.portal.LabelSystemPreReq;
import com.drarenor.athena.semc.dto.portal.PreSystemToDoReq;
import com.drarenor.athena.semc.dto.portal.PreSystemToDoUpdateReq;
import com.drarenor.athena.semc.dto.portal.ReimburseReq;
import com.drarenor.athena.semc.dto.portal.TodoFieldDto;
import com.drarenor.athena.semc.dto.portal.TodoListDto;
import com.drarenor.athena.semc.dto.portal.TodoListReq;
import com.drarenor.athena.semc.dto.portal.TodoListResp;
import com.drarenor.athena.semc.dto.portal.TodoReceiveDto;
import com.drarenor.athena.semc.entity.portal.LabelSystemData;
import com.drarenor.athena.semc.entity.portal.PreinstalledApplication;
import com.drarenor.athena.semc.entity.portal.PreinstalledApplicationInstance;
import com.drarenor.athena.semc.entity.portal.ThirdTodoConfig;
import com.drarenor.athena.semc.entity.portal.TodoField;
import com.drarenor.athena.semc.entity.portal.TodoList;
import com.drarenor.athena.semc.entity.portal.TodoRead;
import com.drarenor.athena.semc.env.EnvProperties;
import com.drarenor.athena.semc.mapper.portal.LabelSystemDataMapper;
import com.drarenor.athena.semc.mapper.portal.TodoFieldMapper;
import com.drarenor.athena.semc.mapper.portal.TodoListMapper;
import com.drarenor.athena.semc.mapper.portal.TodoReadMapper;
import com.drarenor.athena.semc.proxy.eoc.service.EocService;
import com.drarenor.athena.semc.proxy.esp.service.ESPService;
import com.drarenor.athena.semc.proxy.iam.service.IamService;
import com.drarenor.athena.semc.proxy.iam.service.model.AccountDTO;
import com.drarenor.athena.semc.proxy.iam.service.model.AppUserDTO;
import com.drarenor.athena.semc.proxy.maycur.MayCurService;
import com.drarenor.athena.semc.proxy.tripartite.service.TripartiteService;
import com.drarenor.athena.semc.service.cache.RedisLock;
import com.drarenor.athena.semc.service.mq.MessageSendService;
import com.drarenor.athena.semc.service.portal.IPreinstalledApplicationService;
import com.drarenor.athena.semc.service.portal.LabelSystemDataService;
import com.drarenor.athena.semc.service.portal.ThirdTodoConfigService;
import com.drarenor.athena.semc.service.portal.TodoFieldService;
import com.drarenor.athena.semc.service.portal.TodoListService;
import com.drarenor.athena.semc.util.DateUtils;
import com.drarenor.athena.semc.util.Utils;
import com.drarenor.athena.semc.vo.maycur.MaycurCalloutParamsReq;
import com.drarenor.athena.semc.vo.maycur.MaycurTodoNoticeReq;
import com.drarenor.athena.semc.vo.portal.ReimburseUrlVO;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.github.linpeilie.Converter;

import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import net.sf.json.JSONArray;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 代办查询服务
 */
@Service
public class TodoListServiceImpl extends ServiceImpl<TodoListMapper, TodoList> implements TodoListService {
    private static final Logger log = LoggerFactory.getLogger(TodoListServiceImpl.class);

    @Autowired
    private TodoFieldMapper todoFieldMapper;

    /**
     * Works on the same table as the inherited list, saveBatch and update methods; the mapper is
     * used where delete-by-id, custom queries or paging are needed.
     */
    @Autowired
    private TodoListMapper todoListMapper;

    /**
     * Read marks: a row per app, to_do_id and user means the item was opened; there is no unread
     * row.
     */
    @Autowired
    private TodoReadMapper todoReadMapper;

    @Autowired
    private TodoFieldService todoFieldService;

    /**
     * getSystemDataSso supplies the per-app config (protocol, tokens, URLs, data model) that most
     * flows start from.
     */
    @Autowired
    LabelSystemDataService labelSystemDataService;
    @Autowired
    TripartiteService tripartiteService;

    /**
     * Looked up by app_primary_id and app_source in syncThirdTodoData to decide how a manual sync
     * fetches data.
     */
    @Autowired
    ThirdTodoConfigService thirdTodoConfigService;
    /**
     * Loads the raw LabelSystemData row by id in syncThirdTodoData, before the config DTO is
     * fetched through labelSystemDataService.
     */
    @Autowired
    private LabelSystemDataMapper labelSystemDataMapper;

    @Resource
    private ESPService espService;

    @Resource
    private MessageUtils messageUtils;

    @Resource
    private IamService iamService;

    /**
     * Delivers the refresh notices sent by pushToUser and pushNoticeToUser.
     */
    @Resource
    private MessageSendService messageSendService;

    @Resource
    MayCurService mayCurService;

    /**
     * getEmpJobNum supplies the job number used as the user id for the MAYCUR_APPROVALS app.
     */
    @Resource
    EocService eocService;

    /**
     * Supplies the fallback app token when a config has none.
     */
    @Resource
    private EnvProperties envProperties;

    @Resource
    private IPreinstalledApplicationService preinstalledApplicationService;

    @Resource
    private Converter converter;

    /**
     * Merges one page of an external to-do response into the stored rows keyed by user, tenant and
     * app name, then builds the response from it. An item whose to_do_id is already stored keeps
     * its stored state, such as read and completed flags, but takes the fresh URL and to_do_data.
     * Unknown items are inserted as unread, uncompleted EXTERNAL rows. Stored rows are never
     * updated or deleted here.
     */
    @Override
    @Transactional
    public TodoListResp handleEspResult(AuthoredUser user, TodoListReq.EaiSys eaiSys, Map<String, Object> result, String qryCondition,LabelSystemDataDto labelSystemDataDto) {
        TodoListResp todoListResp = new TodoListResp();

        if(Objects.isNull(result.get("to_do_list"))){
            todoListResp.setRed(false);
            todoListResp.setTotalUnreadCount(0);
            todoListResp.setTotalResults(0);
        } else{
            // The total is copied as the source reports it, not counted from the possibly filtered
            // list; a missing value counts as 0.
            Integer totalResults = result.get("total_results")==null?0:Integer.parseInt(result.get("total_results").toString());
            todoListResp.setTotalResults(totalResults);
            // All stored rows for this user, tenant and app are loaded once, so each item can be
            // matched without a query of its own.
            List<TodoList> existsTodoList = this.list(new QueryWrapper<TodoList>().eq("to_do_user", user.getUserId())
              .eq("tenant_id", user.getTenantId()).eq("app_name", eaiSys.getAppName()));

            // When two stored rows share a to_do_id the first one is kept; with no stored rows the
            // map is empty and every item becomes an insert.
            Map<String, TodoList> existsTodoMap = CollectionUtils.isNotEmpty(existsTodoList)?
                    existsTodoList.stream().collect(Collectors.toMap(TodoList::getToDoId, a -> a, (k1, k2) -> k1)): Maps.newHashMap();
            List<TodoList> insertTodoList = Lists.newArrayList();
            List<TodoList> resultTodoList = Lists.newArrayList();

            JSONArray.fromObject(result.get("to_do_list")).stream().forEach(todoJson -> {
                TodoList todo = JSONObject.parseObject(todoJson.toString(), TodoList.class);
                // The URL is rewritten before the merge, so both the stored and the new branch
                // carry the rewritten form.
                todo.setToDoUrl(getToDoUrl(todo.getToDoUrl(),user,labelSystemDataDto));
                if(existsTodoMap.containsKey(todo.getToDoId())){
                    TodoList dbTodoList = existsTodoMap.get(todo.getToDoId());
                    // 保留本次返回的 to_do_url，其余字段取数据库中的值
                    String todoUrl = todo.getToDoUrl();
                    String todoData = todo.getToDoData();
                    BeanUtils.copyProperties(dbTodoList,todo);
                    todo.setToDoUrl(todoUrl);
                    // to_do_data 直接存 todoJson 中的值
                    todo.setToDoData(todoData);
                }
                else {
                    // New rows start unread and uncompleted with source EXTERNAL. to_do_data is
                    // then taken from the raw item JSON, replacing whatever the bean mapping
                    // produced.
                    todo.setIsCompleted(IfNotIntegerEnum.NO.getValue());
                    todo.setToDoSource(SourceEnum.EXTERNAL.getSource());
                    todo.setAppName(eaiSys.getAppName());
                    todo.setToDoUser(user.getUserId());
                    todo.setIsRead(IfNotIntegerEnum.NO.getValue());
                    todo.setToDoSource(SourceEnum.EXTERNAL.getSource());
                    // to_do_data 直接存 todoJson 中的值
                    todo.setToDoData(JSONObject.parseObject(todoJson.toString()).getString("to_do_data"));
                    insertTodoList.add(todo);
                }
                // Unread counting covers every item on the page, including those the search filter
                // drops later. For example, 3 items with 2 unread and a condition matching 1 give
                // totalUnreadCount 2 and a list of size 1.
                if(IfNotIntegerEnum.NO.getValue().equals(todo.getIsRead())){
                    todoListResp.setRed(true);
                    todoListResp.setTotalUnreadCount(todoListResp.getTotalUnreadCount()+1);
                }
                // Filtering happens in memory and ignores case: the condition "po" matches data
                // "Purchase PO-12". An empty condition keeps every item through the check that
                // follows.
                if(StringUtils.isNotEmpty(qryCondition)&&todo.getToDoData().toLowerCase().contains(qryCondition.toLowerCase())){
                    resultTodoList.add(todo);
                }
                if(StringUtils.isEmpty(qryCondition)){
                    resultTodoList.add(todo);
                }
            });
            todoListResp.setTodoList(resultTodoList);
            // Only new items are written. Merged items are returned but not saved, so their stored
            // URL and data stay as they were.
            if(CollectionUtils.isNotEmpty(insertTodoList)){
                this.saveBatch(insertTodoList);
            }
        }

        // The field list is stamped with user and app name only; tenant_id is not set on these
        // objects.
        JSONArray fieldList = JSONArray.fromObject(result.get("display_field_list"));
        List<TodoField> todoFieldList = Lists.newArrayList();
        fieldList.stream().forEach(field -> {
            TodoField todoField = JSONObject.parseObject(field.toString(),TodoField.class);
            todoField.setToDoUser(user.getUserId());
            todoField.setAppName(eaiSys.getAppName());
            todoFieldList.add(todoField);
        });
        todoListResp.setTodoFieldList(todoFieldList);
        // Fields are saved only when none exist yet for this user, tenant and app. Later changes
        // to the external field list are therefore not stored, although the response always
        // carries the fresh list.
        boolean exists = todoFieldMapper.exists(new QueryWrapper<TodoField>().eq("to_do_user", user.getUserId())
                .eq("tenant_id", user.getTenantId()).eq("app_name", eaiSys.getAppName()));
        if(!exists){
            todoFieldService.saveBatch(todoFieldList);
        }
        return todoListResp;
    }

    private String getToDoUrl(String todoUrl, AuthoredUser user,LabelSystemDataDto labelSystemDataDto) {
        String toDoUrl = todoUrl;
        if (labelSystemDataDto != null && ProtocolTypeEnum.OAUTH.getType().equals(labelSystemDataDto.getProtocolType())) {
            toDoUrl = todoUrl + (todoUrl.contains("?") ? "&"  : "?")  + "appToken=" + labelSystemDataDto.getAppToken()
              + "&appCode=" + labelSystemDataDto.getAppCode()
              + "&tenantId=" + user.getTenantId()
              + "&bindMode=" + labelSystemDataDto.getUserBindFlag()
              + "&appId=" + labelSystemDataDto.getAppId();
        }
        if (labelSystemDataDto != null && ProtocolTypeEnum.CAS.getType() == labelSystemDataDto.getProtocolType() && ApplicationTypeEnum.CS_APPLICATION.getType().equals(labelSystemDataDto.getDataType())) {
            toDoUrl = todoUrl;
        }
        // For BS applications the item's own URL is dropped, and every item links to the same
        // casServerUrl.
        if (labelSystemDataDto != null && ProtocolTypeEnum.CAS.getType() == labelSystemDataDto.getProtocolType() && ApplicationTypeEnum.BS_APPLICATION.getType().equals(labelSystemDataDto.getDataType())) {
            toDoUrl = labelSystemDataDto.getCasServerUrl();
        }
        return toDoUrl;
    }

    @Override
    public TodoListResp localSearch(AuthoredUser user, TodoListReq.EaiSys eaiSys, String condition) {
        TodoListResp todoListResp = new TodoListResp();
        List<TodoField> todoFieldList = todoFieldMapper.selectList(new QueryWrapper<TodoField>().eq("to_do_user", user.getUserId())
          .eq("tenant_id", user.getTenantId()).eq("app_name", eaiSys.getAppName()));
        List<TodoList> existsTodoList = this.list(new QueryWrapper<TodoList>().eq("to_do_user", user.getUserId())
          .eq("tenant_id", user.getTenantId()).eq("app_name", eaiSys.getAppName()).like("to_do_data",condition));
        if(CollectionUtils.isNotEmpty(existsTodoList)){
            todoListResp.setTodoList(existsTodoList);
        }
        todoListResp.setTodoFieldList(todoFieldList);
        return todoListResp;
    }


    /**
     * 第三方待办列表分页查询
     *
     * @param todoListReq
     * @return
     */
    @Override
    public TodoListResp pageQueryTodo(LabelSystemPreReq todoListReq) {
        // Resolves the app config by request id, fetches one page of items remotely, and hands the
        // raw map to handleEspResult. Both failure cases return resultCode "3001" with nothing
        // else set.
        TodoListResp todoListResp = new TodoListResp();
        String token = AppAuthContextHolder.getContext().getAuthoredUser().getToken();
        LabelSystemDataDto labelSystemDataDto = labelSystemDataService.getSystemDataSso(todoListReq.getId());
        if (null == labelSystemDataDto) {
            todoListResp.setResultCode("3001");
            return todoListResp;
        }

        // A blank app token in the config falls back to the environment default. The same token is
        // sent in the header and carried into EaiSys.
        String appToken = StringUtils.isBlank(labelSystemDataDto.getAppToken()) ? envProperties.getAppToken() : labelSystemDataDto.getAppToken();
        Map<String, Object> result = new HashMap<>();

        Map<String, String> extHeader = new HashMap<>();
        extHeader.put("digi-userToken", token);
        extHeader.put("digi-appToken", appToken);
        // Configs in the hybrid-cloud data model query through espService by middle-system name
        // and uid, paged by pageNum and pageSize. All other configs post the whole request to the
        // config's restUrl.
        if (Constants.DataModelEnum.MODEL_HYBRID_CLOUD.getVal().equals(labelSystemDataDto.getDataModel())) {
            result = espService.queryByEsp(labelSystemDataDto.getMiddleSystemName(), labelSystemDataDto.getMiddleSystemUid(), EAIServiceNameEnum.TODOLIST.getServiceName(), extHeader, null, todoListReq.getQryCondition(), PageInfo.getPageInfo(todoListReq.getPageNum(), todoListReq.getPageSize()));
        } else {
            result = tripartiteService.selectDataPagePost(labelSystemDataDto.getRestUrl(), todoListReq, appToken);
        }
        // A response without display_field_list is treated as a failure even when it contains
        // items, and nothing is stored.
        if (Objects.isNull(result.get("display_field_list"))) {
            log.error(messageUtils.getMessage("error.message.todo.field-missing-error"));
            todoListResp.setResultCode("3001");
            return todoListResp;
        }
        // appName in EaiSys is the key handleEspResult uses to find stored rows and fields,
        // together with user and tenant.
        TodoListReq.EaiSys eaiSys = new TodoListReq.EaiSys();
        eaiSys.setAppName(labelSystemDataDto.getAppName());
        eaiSys.setAppToken(appToken);
        eaiSys.setUserBindFlag(labelSystemDataDto.getUserBindFlag());
        // The user is read again from the auth context. It is the same user whose token went into
        // the request header.
        todoListResp = this.handleEspResult(AppAuthContextHolder.getContext().getAuthoredUser(), eaiSys, result, todoListReq.getQryCondition(),labelSystemDataDto);
        return todoListResp;
    }


    /**
     * 代办列表分页查询
     *
     * @param req
     * @return
     */
    @Override
    public TodoListResp selectTodoList(PreSystemToDoReq req) {
        // Pages stored items for one configured app and the current user. For MAYCUR_APPROVALS the
        // store is refreshed first: the job number comes from eocService, a tokenId from
        // mayCurService, and every remote page is merged by assembleData, which also rebuilds the
        // field list. For other apps the mapped user id and account ids come from iamService, and
        // fields come from the table. Both paths then page with selectByPage and set read state
        // with packageRead.
        TodoListResp todoListResp = new TodoListResp();

        LabelSystemDataDto labelSystemDataDto = labelSystemDataService.getSystemDataSso(req.getId());
        // An unknown config id gives an empty response with no result code.
        if (null == labelSystemDataDto) {
            return todoListResp;
        }
        // 获取appId
        req.setAppId(labelSystemDataDto.getAppId());
        // appId and appCode are written into req because selectByPage and selectToDoReadBy filter
        // on req.getAppId().
        req.setAppCode(labelSystemDataDto.getAppCode());

        // 获取accountId
        String tokenId = null;
        // On the MAYCUR_APPROVALS path this list stays empty, so selectByPage applies no account
        // filter.
        List<String> accountIdList = Lists.newArrayList();
        // 获取userId
        String verifyUserId;

        // 如果是maycur待办 则单独处理
        if (MaycurCodeEnum.MAYCUR_APPROVALS.getType().equals(labelSystemDataDto.getAppCode())) {
            // Without a job number nothing is fetched or paged. The job number is both the remote
            // user id and the stored to_do_user.
            String userId = eocService.getEmpJobNum();
            if (StringUtils.isEmpty(userId)) {
                return todoListResp;
            }
            verifyUserId = userId;
            ResponseEntity<Map> response = mayCurService.getTokenId(labelSystemDataDto, userId);
            if (null != response && null != response.getBody()) {
                // tokenId is read from body.data.tokenId. A missing body or data leaves it null,
                // which skips the refresh, but stored rows are still paged below.
                Map<String, Object> map = (Map<String, Object>) response.getBody().get("data");
                if (null != map) {
                    tokenId = map.get("tokenId").toString();
                }

            }
            if (StringUtils.isNotEmpty(tokenId)) {
                List<Map<String, Object>> map = new LinkedList<>();
                List<Map<String, Object>> totalMapData = new LinkedList<>();
                // Pages start at 0, and fetching continues while a full page of 500 comes back.
                // For example, pages of 500, 500 and 120 mean three calls and 1120 rows. Exactly
                // 500 rows in total costs one extra call that returns fewer.
                int pageNum = -1;
                do {
                    pageNum++;
                    map = mayCurService.listMayCurData(tokenId, pageNum, labelSystemDataDto);
                    if (CollectionUtils.isNotEmpty(map)) {
                        totalMapData.addAll(map);
                    }
                } while (map.size() == 500);
                // When the fetch returns nothing, assembleData deletes every stored row for this
                // user and app, and replaces the app's fields with an empty list.
                List<TodoField> todoFieldList = new LinkedList<>();
                assembleData(totalMapData, labelSystemDataDto, todoFieldList, userId);
                todoListResp.setTodoFieldList(todoFieldList);
            }
        } else {
            // 非maycur待办 调用有云处获取对应租户的accountId
            verifyUserId = iamService.queryMappingEmpId(labelSystemDataDto.getAppCode());
            // A user with no mapped id in this app gets an empty response without paging.
            if (StringUtils.isEmpty(verifyUserId)) {
                return todoListResp;
            }
            // All tenant account mappings are fetched and grouped by appId, and the group keyed by
            // this app's appCode is used. Each mapping adds its account, or its companyId when
            // account is blank; mappings with neither are dropped.
            List<AccountDTO> accountDTOList = iamService.queryTenantAccountMappingList(null, null, null);
            Map<String, List<AccountDTO>> appCodeMap = accountDTOList.stream().collect(Collectors.groupingBy(AccountDTO::getAppId));
            if (MapUtils.isNotEmpty(appCodeMap) && CollectionUtils.isNotEmpty(appCodeMap.get(labelSystemDataDto.getAppCode()))) {
                List<AccountDTO> accountList = appCodeMap.get(labelSystemDataDto.getAppCode());
                accountList.forEach(x -> {
                    if (StringUtils.isNotBlank(x.getAccount())) {
                        accountIdList.add(x.getAccount());
                    } else if (StringUtils.isNotBlank(x.getCompanyId())) {
                        accountIdList.add(x.getCompanyId());
                    }
                });
            }
            // Fields are looked up by app id only, not by user.
            todoListResp.setTodoFieldList(this.selectFieldBy(req.getAppId()));
        }

        // Filters on app id, the search condition, the account ids if any, and the user id,
        // ordered by id.
        Page<TodoList> todoDataPage = this.selectByPage(req, verifyUserId, accountIdList);
        List<TodoList> todoLists = todoDataPage.getRecords();
        if (CollectionUtils.isEmpty(todoLists)) {
            return todoListResp;
        }
        // packageRead changes the records of this page in place before they are returned.
        this.packageRead(todoLists, req, verifyUserId, labelSystemDataDto);
        todoListResp.setTodoList(todoLists);
        // The total counts every matching row, not just this page, and is narrowed from long
        // through its text form.
        todoListResp.setTotalResults(Integer.parseInt(todoDataPage.getTotal() + ""));
        return todoListResp;
    }


    /**
     * Fills each AppUserDTO's accountIdList from the tenant mappings whose appId equals the DTO's
     * appCode, preferring account over companyId as selectTodoList does. DTOs without a match keep
     * their list unset, and an empty mapping list changes nothing.
     */
    private void queryAccountList(List<AppUserDTO> userDTOList) {
        List<AccountDTO> accountDTOList = iamService.queryTenantAccountMappingList(null, null, null);
        if (CollectionUtils.isEmpty(accountDTOList)) {
            return;
        }
        Map<String, List<AccountDTO>> accountMap = accountDTOList.stream().collect(Collectors.groupingBy(AccountDTO::getAppId));
        for (AppUserDTO appUserDTO : userDTOList) {
            if (CollectionUtils.isNotEmpty(accountMap.get(appUserDTO.getAppCode()))) {
                List<AccountDTO> accountList = accountMap.get(appUserDTO.getAppCode());
                List<String> accountIdList = Lists.newArrayList();
                accountList.forEach(x -> {
                    if (StringUtils.isNotBlank(x.getAccount())) {
                        accountIdList.add(x.getAccount());
                    } else if (StringUtils.isNotBlank(x.getCompanyId())) {
                        accountIdList.add(x.getCompanyId());
                    }
                });
                appUserDTO.setAccountIdList(accountIdList);
            }
        }
    }


    /**
     * 将maycur数据组装为待办和待办字段，并与库中数据同步
     *
     * @param map
     * @param labelSystemDataDto
     * @param todoFieldList
     * @param userId
     */
    private void assembleData(List<Map<String, Object>> map, LabelSystemDataDto labelSystemDataDto, List<TodoField> todoFieldList, String userId) {
        // Every fetched map must carry status, type, businessCode, name, reimUserName, coverName,
        // departmentName, submittedAt and url, because toString is called on each.
        // submitterEmployeeId and submitterName may be absent.
        List<TodoList> todoLists = new LinkedList<>();
        // A new SimpleDateFormat per call, since that class keeps mutable state. submittedAt must
        // be a value the format accepts, such as a Date or a millisecond number.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<String> updateToDoIdList = new ArrayList<>();
        List<String> addToDoIdList = new ArrayList<>();
        // count is used only to build the field list from the first item, because every item
        // produces the same keys.
        int count = 0;
        for (Map<String, Object> item : map) {
            String status;
            // "APPROVING" maps to one status label, and every other status maps to the second
            // label.
            if ("APPROVING".equals(item.get("status").toString())) {
                status = "审批中";
            } else {
                status = "待报销人确认";
            }

            // JSONObject(true) keeps insertion order, so the field list built below gets
            // displayOrder 0 to 6 in exactly this key order, and each key in to_do_data matches a
            // bindingDataKey. The combined key joins two values: coverName "A" with departmentName
            // "Sales" gives "A(Sales)".
            JSONObject jsonObject = new JSONObject(true).fluentPut("type", item.get("type").toString()).fluentPut("businessCode", item.get("businessCode").toString()).fluentPut("name", item.get("name").toString()).fluentPut("reimUserName", item.get("reimUserName").toString()).fluentPut("coverName(departmentName)", item.get("coverName").toString() + "(" + item.get("departmentName").toString() + ")").fluentPut("submittedAt", df.format(item.get("submittedAt"))).fluentPut("status", status);

            count++;
            TodoList todoList = new TodoList();
            // Source 2 marks these rows the same way handleTodoData marks synced rows.
            todoList.setToDoSource(2);
            todoList.setAppName(labelSystemDataDto.getAppName());
            todoList.setAppId(labelSystemDataDto.getAppId());
            todoList.setToDoUser(userId);
            // 转成String类型jsonObject
            todoList.setToDoData(JSON.toJSONString(jsonObject));
            // businessCode becomes the to_do_id, the key delTodoList uses to match fetched items
            // against stored rows.
            todoList.setToDoId(item.get("businessCode").toString());
            // Web and mobile URLs are the same: the config's callBackUrl with the item's url
            // appended.
            todoList.setToDoUrl(labelSystemDataDto.getCallBackUrl() + item.get("url").toString());
            todoList.setMobileUrl(labelSystemDataDto.getCallBackUrl() + item.get("url").toString());
            todoList.setMobileMainTitle(item.get("name").toString());
            todoList.setMobileSubTitle(df.format(item.get("submittedAt")));
            // submittedAt is parsed back from the formatted text, so the sort below works at
            // second precision.
            todoList.setSubmittedAt(DateUtils.strToDate(todoList.getMobileSubTitle()));
            String submitterEmployeeId = "";
            String submitterName = "";
            if (null != item.get("submitterEmployeeId")) {
                submitterEmployeeId = item.get("submitterEmployeeId").toString();
            }
            if (null != item.get("submitterName")) {
                submitterName = item.get("submitterName").toString();
            }
            // amount is appended as it is; a missing amount is rendered as the text "null" by
            // string concatenation.
            todoList.setMobileLabel("工号:" + submitterEmployeeId + ";名称:" + submitterName + ";申请金额:" + item.get("amount"));
            todoLists.add(todoList);

            int i = 0;
            // Only the first item adds fields. With no items the field list stays empty, and the
            // app's stored fields are later replaced by nothing.
            if (count == 1) {
                for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
                    TodoField todoField = new TodoField();
                    todoField.setAppName(labelSystemDataDto.getAppName());
                    todoField.setAppId(labelSystemDataDto.getAppId());
                    todoField.setToDoUser(userId);
                    todoField.setDisplayOrder(i++);
                    // The display name comes from MaycurCulomnEnum by key; the raw key is kept as
                    // bindingDataKey.
                    todoField.setDisplayName(MaycurCulomnEnum.getDesc(entry.getKey()));
                    todoField.setBindingDataKey(entry.getKey());
                    todoFieldList.add(todoField);
                }
            }
        }

        // Newest first by submittedAt, which must be non-null for the comparator.
        todoLists = todoLists.stream().sorted(Comparator.comparing(TodoList::getSubmittedAt).reversed()).collect(Collectors.toList());

        // 比较db数据和最新查询的数据，如果不存在则 删除
        List<TodoList> deTodoList = this.delTodoList(userId, labelSystemDataDto.getAppId(), todoLists, updateToDoIdList, addToDoIdList);

        // delTodoList also fills updateToDoIdList and addToDoIdList, and the split below depends
        // on that. Stale rows are deleted by primary key id.
        if (CollectionUtils.isNotEmpty(deTodoList)) {
            List<Long> toDoIds = deTodoList.stream().map(TodoList::getId).collect(Collectors.toList());
            todoListMapper.deleteBatchIds(toDoIds);
        }

        // Each fetched item lands in the update list or the add list, according to where
        // delTodoList put its to_do_id.
        List<TodoList> updateToDoLists = new LinkedList<>();
        List<TodoList> addToDoLists = new LinkedList<>();
        for (TodoList todo : todoLists) {
            if (updateToDoIdList.contains(todo.getToDoId())) {
                updateToDoLists.add(todo);
            }
            if (addToDoIdList.contains(todo.getToDoId())) {
                addToDoLists.add(todo);
            }
        }
        if (CollectionUtils.isNotEmpty(updateToDoLists)) {
            updateToDoLists.forEach(item1 -> {
                LambdaUpdateWrapper<TodoList> updateWrapper = new LambdaUpdateWrapper<>();
                updateWrapper.eq(TodoList::getAppId, item1.getAppId());
                updateWrapper.eq(TodoList::getToDoId, item1.getToDoId());
                updateWrapper.eq(TodoList::getToDoUser, item1.getToDoUser());
                this.update(item1, updateWrapper);
            });
        }
        if (CollectionUtils.isNotEmpty(addToDoLists)) {
            this.saveBatch(addToDoLists);
        }

        // Fields are replaced for the whole appId, not per user, so the latest refresh by any user
        // decides them.
        LambdaQueryWrapper<TodoField> queryTodoFieldWrapper = new LambdaQueryWrapper<>();
        queryTodoFieldWrapper.eq(TodoField::getAppId, labelSystemDataDto.getAppId());
        todoFieldService.remove(queryTodoFieldWrapper);
        todoFieldService.saveBatch(todoFieldList);
    }

    /**
     * Classifies fetched items against stored rows for one user and appId. Stored rows whose
     * to_do_id is absent from the fetch are returned for deletion; fetched ids already stored go
     * to updateToDoIdList, and the rest go to addToDoIdList. Example: stored {A,B} and fetched
     * {B,C} return [A], with update [B] and add [C].
     */
    public List<TodoList> delTodoList(String userId, String appId, List<TodoList> mayTodoLists, List<String> updateToDoIdList, List<String> addToDoIdList) {
        List<TodoList> deTodoList = new ArrayList<>();
        List<String> toDoUserList = new ArrayList<>();
        List<String> dbToDoIds = new ArrayList<>();
        toDoUserList.add(userId);
        List<TodoList> dbTodoList = this.selectToDoBy(appId, "", toDoUserList);
        if (CollectionUtils.isNotEmpty(dbTodoList)) {
            dbToDoIds = dbTodoList.stream().map(TodoList::getToDoId).collect(Collectors.toList());
        }
        List<String> mayToDoIds = mayTodoLists.stream().map(TodoList::getToDoId).collect(Collectors.toList());
        // When nothing was fetched, every stored row is returned for deletion and both id lists
        // stay empty.
        if (CollectionUtils.isEmpty(mayToDoIds)) {
            return dbTodoList;
        }
        for (TodoList dbTodo : dbTodoList) {
            if (!mayToDoIds.contains(dbTodo.getToDoId())) {
                deTodoList.add(dbTodo);
            }
        }
        for (TodoList mayTodo : mayTodoLists) {
            if (dbToDoIds.contains(mayTodo.getToDoId())) {
                updateToDoIdList.add(mayTodo.getToDoId());
            } else {
                addToDoIdList.add(mayTodo.getToDoId());
            }
        }
        return deTodoList;
    }

    /**
     * Sets isRead on each item according to whether its to_do_id appears among the read rows for
     * this app and user. For apps other than MAYCUR_APPROVALS it also rewrites the web and mobile
     * URLs through getToDoUrl. The changed URLs are returned but never saved.
     */
    public void packageRead(List<TodoList> todoLists, PreSystemToDoReq req, String verifyUserId, LabelSystemDataDto labelSystemDataDto) {
        // 取已读状态
        List<TodoRead> todoReadList = this.selectToDoReadBy(req, verifyUserId);
        // Read rows are matched on to_do_id alone, within the app and user filter applied by
        // selectToDoReadBy.
        List<String> toDoReadIdList = todoReadList.stream().map(TodoRead::getToDoId).collect(Collectors.toList());
        for (TodoList todo : todoLists) {
            // The stored isRead value is overwritten; only the read table decides the flag
            // returned.
            todo.setIsRead(IfNotIntegerEnum.NO.getValue());
            if (toDoReadIdList.contains(todo.getToDoId())) {
                todo.setIsRead(IfNotIntegerEnum.YES.getValue());
            }
            // 拼接toDoURl
            if (!MaycurCodeEnum.MAYCUR_APPROVALS.getType().equals(labelSystemDataDto.getAppCode())) {
                // The current user supplies the tenantId that OAUTH URLs carry.
                AuthoredUser user = AppAuthContextHolder.getContext().getAuthoredUser();
                if (StringUtils.isNotEmpty(todo.getToDoUrl())) {
                    String toDoUrl = this.getToDoUrl(todo.getToDoUrl(), user, labelSystemDataDto);
                    todo.setToDoUrl(toDoUrl);
                }
                if (StringUtils.isNotEmpty(todo.getMobileUrl())) {
                    String mobileUrl = this.getToDoUrl(todo.getMobileUrl(), user, labelSystemDataDto);
                    todo.setMobileUrl(mobileUrl);
                }

            }
        }

    }

    /**
     * An empty appId adds no filter and returns every field row.
     */
    public List<TodoField> selectFieldBy(String appId) {

        QueryWrapper queryWrapper = new QueryWrapper();
        if (StringUtils.isNotEmpty(appId)) {
            queryWrapper.eq("app_id", appId);
        }
        return todoFieldMapper.selectList(queryWrapper);
    }

    /**
     * Both filters are optional; with an empty appId and user id every read row is returned.
     */
    public List<TodoRead> selectToDoReadBy(PreSystemToDoReq req, String verifyUserId) {
        QueryWrapper queryWrapper = new QueryWrapper();
        if (StringUtils.isNotEmpty(req.getAppId())) {
            queryWrapper.eq("app_id", req.getAppId());
        }
        if (StringUtils.isNotEmpty(verifyUserId)) {
            queryWrapper.eq("to_do_user", verifyUserId);
        }
        return todoReadMapper.selectList(queryWrapper);
    }

    /**
     * Each filter applies only when given. approvalsNotice passes an empty appId to match across
     * all apps, and an empty user list drops the user filter.
     */
    public List<TodoList> selectToDoBy(String appId, String toDoId, List<String> toDoUserList) {
        QueryWrapper queryWrapper = new QueryWrapper();
        if (StringUtils.isNotEmpty(appId)) {
            queryWrapper.eq("app_id", appId);
        }
        if (StringUtils.isNotEmpty(toDoId)) {
            queryWrapper.eq("to_do_id", toDoId);
        }
        if (CollectionUtils.isNotEmpty(toDoUserList)) {
            queryWrapper.in("to_do_user", toDoUserList);
        }
        return todoListMapper.selectList(queryWrapper);
    }

    /**
     * An empty id list adds no to_do_id filter, leaving only app_id.
     */
    public QueryWrapper getToDoWrapepr(String appId, List<String> toDoIds) {

        QueryWrapper queryWrapper = new QueryWrapper();
        if (StringUtils.isNotEmpty(appId)) {
            queryWrapper.eq("app_id", appId);
        }
        if (CollectionUtils.isNotEmpty(toDoIds)) {
            queryWrapper.in("to_do_id", toDoIds);
        }
        return queryWrapper;
    }

    /**
     * handleTodoData passes an empty id list, so only app_id and, when set, to_do_user restrict
     * the match.
     */
    public QueryWrapper getToDoWrapeprByUserId(String appId, List<String> toDoIds, String verifyUserId) {

        QueryWrapper queryWrapper = new QueryWrapper();
        if (StringUtils.isNotEmpty(appId)) {
            queryWrapper.eq("app_id", appId);
        }
        if (CollectionUtils.isNotEmpty(toDoIds)) {
            queryWrapper.in("to_do_id", toDoIds);
        }
        if (StringUtils.isNotEmpty(verifyUserId)) {
            queryWrapper.eq("to_do_user", verifyUserId);
        }
        return queryWrapper;
    }

    /**
     * Sorting by id keeps page boundaries stable between requests. Every filter is optional, and
     * the search condition is a SQL LIKE on to_do_data.
     */
    public Page<TodoList> selectByPage(PreSystemToDoReq req, String verifyUserId, List<String> accountIdList) {
        QueryWrapper queryWrapper = new QueryWrapper();

        // 按id升序排序
        queryWrapper.orderByAsc("id");
        if (StringUtils.isNotEmpty(req.getAppId())) {
            queryWrapper.eq("app_id", req.getAppId());
        }
        if (StringUtils.isNotEmpty(req.getQryCondition())) {
            queryWrapper.like("to_do_data", req.getQryCondition());
        }
        if (CollectionUtils.isNotEmpty(accountIdList)) {
            queryWrapper.in("account_id", accountIdList);
        }
        if (StringUtils.isNotEmpty(verifyUserId)) {
            queryWrapper.eq("to_do_user", verifyUserId);
        }

        // The page request uses req's pageNum and pageSize; the result carries the records of this
        // page and the total number of matching rows.
        Page<TodoList> todoDataPage = (Page<TodoList>) todoListMapper.selectPage(new Page<>(req.getPageNum(), req.getPageSize()), queryWrapper);
        return todoDataPage;
    }

    /**
     * 查询待办URL
     *
     * @param reimburseReq
     * @return
     */
    @Override
    public ResponseEntity<?> getTodoListUrl(ReimburseReq reimburseReq) {
        // Builds a sign-on link for one stored item, looked up by id. The app instance is first
        // looked up with the item's appId in one argument position, then in the other. The
        // preinstalled app's productCode "06" or "100", or its applicationCode MAYCUR_APPROVALS,
        // picks the link builder. Any failed lookup returns OK with empty URLs.
        ReimburseUrlVO reimburseUrlVO = new ReimburseUrlVO();

        TodoList todoList = todoListMapper.selectById(reimburseReq.getId());
        //参数非空值校验
        if (ObjectUtils.isEmpty(todoList)) {
            return ResponseEntityWrapper.wrapperOk(reimburseUrlVO);
        }
        // The same timestamp goes into the token and the URL on the MAYCUR_APPROVALS path, so both
        // carry one value.
        long timestamp = System.currentTimeMillis();
        //获取预设应用实例
        PreinstalledApplicationInstance applicationInstance = preinstalledApplicationService.getPreINstance(null, todoList.getAppId(), "");
        if(ObjectUtils.isEmpty(applicationInstance)) {
            applicationInstance = preinstalledApplicationService.getPreINstance(null, "", todoList.getAppId());
        }
        //应用实例校验
        if (ObjectUtils.isEmpty(applicationInstance)) {
            return ResponseEntityWrapper.wrapperOk(reimburseUrlVO);
        }
        //获取预设应用
        PreinstalledApplication preApplication = preinstalledApplicationService.getPreApp(applicationInstance.getPreinstalledApplicationId());
        //预设应用校验
        if (ObjectUtils.isEmpty(preApplication)) {
            return ResponseEntityWrapper.wrapperOk(reimburseUrlVO);
        }
        // Example for the item URL "a&b&c&d&e": getTIPTOPUrl puts "c" and then "b" into the base,
        // getOtherArg keeps "&d&e", and packageSsoUrl appends that directly because it starts with
        // "&".
        if ("06".equals(preApplication.getProductCode())) {
            String ssoUrl = getTIPTOPUrl(applicationInstance, preApplication,todoList.getToDoUrl());
            String toDoUrl = getOtherArg(todoList.getToDoUrl());
            // This changes only the loaded entity; nothing is written back.
            todoList.setToDoUrl(toDoUrl);
            ssoUrl = packageSsoUrl(ssoUrl, todoList.getToDoUrl());
            reimburseUrlVO.setToDoUrl(ssoUrl);
            reimburseUrlVO.setToDoMobileUrl(ssoUrl);
        }
        // For "100" the whole item URL is appended after "&", or directly when it already starts
        // with "&".
        if ("100".equals(preApplication.getProductCode())) {
            String ssoUrl = getT100Url(applicationInstance, preApplication);
            ssoUrl = packageSsoUrl(ssoUrl, todoList.getToDoUrl());
            reimburseUrlVO.setToDoUrl(ssoUrl);
            reimburseUrlVO.setToDoMobileUrl(ssoUrl);
        }
        // A missing job number is the only case here that returns a failure, with NO_USER_ID. The
        // instance's ext config must hold appId and appSecret, which feed the token and the
        // rewritten URL.
        if (MaycurCodeEnum.MAYCUR_APPROVALS.getType().equals(preApplication.getApplicationCode())) {
            String userId = eocService.getEmpJobNum();
            if (StringUtils.isEmpty(userId)) {
                return ResponseEntityWrapper.wrapperFail(ErrorCodeConstant.NO_USER_ID, "无对应工号");
            }
            net.sf.json.JSONObject jsonObject = applicationInstance.getApplicationExtConfig();
            String appId = jsonObject.getString("appId");
            String appSecret = jsonObject.getString("appSecret");
            String ssoToken = mayCurService.getSsoToken(userId, appSecret, timestamp);
            String ssoUrl = mayCurService.getReplaceExistUrl(todoList.getToDoUrl(), appId, userId, timestamp, ssoToken);
            reimburseUrlVO.setToDoUrl(ssoUrl);
            reimburseUrlVO.setToDoMobileUrl(ssoUrl);
        }

        // When no branch matches, the response is OK with both URLs unset. The web and mobile URLs
        // are always the same value.
        return ResponseEntityWrapper.wrapperOk(reimburseUrlVO);

    }

    /**
     * Joins the item part onto the sign-on URL with a single "&": "x" gives ssoUrl + "&x", "&x"
     * gives ssoUrl + "&x", and an empty part leaves ssoUrl as it is. The two checks exclude each
     * other.
     */
    public String packageSsoUrl(String ssoUrl, String toDoUrl) {
        if (StringUtils.isEmpty(toDoUrl)) {
            return ssoUrl;
        }
        if (toDoUrl.startsWith("&")) {
            ssoUrl = ssoUrl + toDoUrl;
        }
        if (!toDoUrl.startsWith("&")) {
            ssoUrl = ssoUrl + "&" + toDoUrl;
        }
        return ssoUrl;
    }


    /**
     * 获取tip的sso url
     *
     * @param applicationInstance
     * @param preApplication
     * @return
     */
    public String getTIPTOPUrl(PreinstalledApplicationInstance applicationInstance, PreinstalledApplication preApplication, String toDoUrl) {
        // The base is protocolHeader from the application config plus ip from the instance ext
        // config. It is followed by Arg values: the config arg, the user's mapped id, a token key
        // built from systemCode and that id, then the third and second "&"-segments of the item
        // URL and the current locale. A null parse of the config falls back to an empty DTO, and a
        // missing ext config gives an empty ip.
        String ssoUrl = "";
        net.sf.json.JSONObject jsonObject = applicationInstance.getApplicationExtConfig();
        ErpSsoSpecialDTO erpSsoSpecialDTO = Optional.ofNullable(JSONObject.parseObject(preApplication.getApplicationConfig(), ErpSsoSpecialDTO.class)).orElse(new ErpSsoSpecialDTO());
        String ip = Optional.ofNullable(jsonObject).map(object -> object.getString("ip")).orElse("");
        String loginUserId = iamService.queryMappingEmpId(preApplication.getApplicationCode());
        String tokenKey = Utils.encryptionTokenKey(erpSsoSpecialDTO.getSystemCode(),loginUserId);
        ssoUrl = (erpSsoSpecialDTO.getProtocolHeader() + ip + "?Arg=" + erpSsoSpecialDTO.getArg() + "&Arg=" + loginUserId + "&Arg=" + tokenKey + "&" + this.getOperCenter(toDoUrl) + "&" + this.getJoCode(toDoUrl) + "&Arg=" + LocaleContextHolder.getLocale());
        return ssoUrl;
    }
    /**
     * Returns the second "&"-segment when the URL has at least three segments, and "" otherwise.
     * For "a&b" the result is "", which leaves an empty part between two "&" in the TIPTOP URL.
     */
    public String getJoCode(String toDoUrl) {
        String jobCode = "";
        if (toDoUrl.contains("&") && toDoUrl.startsWith("") && toDoUrl.split("&").length > 2) {
            jobCode = toDoUrl.split("&")[1];
        }
        return jobCode;
    }

    /**
     * Returns the third "&"-segment and needs at least four. For "a&b&c" the result is "", while
     * getJoCode still returns "b".
     */
    public String getOperCenter(String toDoUrl) {
        String operCenter = "";
        if (toDoUrl.contains("&") && toDoUrl.startsWith("") && toDoUrl.split("&").length > 3) {
            operCenter = toDoUrl.split("&")[2];
        }
        return operCenter;
    }

    /**
     * 获取tip附加的参数
     *
     * @param toDoUrl
     * @return
     */
    public String getOtherArg(String toDoUrl){
        // Keeps the segments after the third, each prefixed with "&", and skips empty ones.
        // "a&b&c&&d" gives "&d", and a URL with three or fewer segments gives "".
        String resp = "";
        String[] argList = toDoUrl.split("&");
        for (int i = 0; i < argList.length;i++) {
            if (StringUtils.isEmpty(argList[i]) || i <= 2) {
                continue;
            }
            resp = resp + "&"  + argList[i];
        }

        return resp;
    }

    /**
     * 获取T100的SSOUrl
     *
     * @param applicationInstance
     * @param preApplication
     * @return
     */
    public String getT100Url(PreinstalledApplicationInstance applicationInstance, PreinstalledApplication preApplication) {
        // The URL is protocolHeader and ip from the instance ext config, "/w" plus the environment
        // when one is set (environment "prod" gives "/wprod"), a fixed path, and Arg values:
        // company code, config arg, a fixed value and a hash key. Missing ext config values become
        // "".
        String ssoUrl = "";
        net.sf.json.JSONObject jsonObject = applicationInstance.getApplicationExtConfig();
        ErpSsoSpecialDTO erpSsoSpecialDTO = Optional.ofNullable(JSONObject.parseObject(preApplication.getApplicationConfig(), ErpSsoSpecialDTO.class)).orElse(new ErpSsoSpecialDTO());
        String protocolHeader = Optional.ofNullable(jsonObject).map(object -> object.getString("protocolHeader")).orElse("");
        String ip = Optional.ofNullable(jsonObject).map(object -> object.getString("ip")).orElse("");
        String companyCode = Optional.ofNullable(jsonObject).map(object -> object.getString("companyCode")).orElse("");
        String environment = StringUtils.isNotBlank(erpSsoSpecialDTO.getEnvironment()) ? "/w" + erpSsoSpecialDTO.getEnvironment() : "";
        String linkStr = protocolHeader + ip + environment +  "/wa/r/app/gdc_azzi000?Arg=" + companyCode + "&Arg=" + erpSsoSpecialDTO.getArg() + "&Arg=QVRIRU5B&Arg=";
        String loginUserId = iamService.queryMappingEmpId(preApplication.getApplicationCode());
        // The hash key joins the current time in yyyyMMddHHmmss, a fixed string and the mapped
        // user id before it is Base64-encoded, so the link changes every second.
        String hashKey = DateUtils.getNowTime("yyyyMMddHHmmss") + "<T100_SSO_HASH_SECRET>" + loginUserId;
        String encoderHashKey = Base64.getEncoder().encodeToString(hashKey.getBytes(StandardCharsets.UTF_8));
        // The regex escapes "+", and every "+" in the Base64 text becomes "_plus_" because a raw
        // "+" in a query string is read as a space. "/" and "=" are left as they are.
        encoderHashKey = encoderHashKey.replaceAll("\\+", "_plus_");
        ssoUrl = linkStr + encoderHashKey;
        return ssoUrl;
    }
    /**
     * 接收待办数据
     *
     * @param receiveDto
     * @return
     */
    @Override
    @Transactional
    public Integer toDoReceive(TodoReceiveDto receiveDto) {
        // Replaces pushed items for one app. Entries missing an owner or an id are skipped. Stored
        // rows with the request's appCode and any received to_do_id are deleted, the received
        // items are saved, the app's fields are replaced, and each distinct owner is notified.
        // Stored rows take appCode as their appId. The method always returns null, and when every
        // entry is skipped nothing at all changes.
        List<TodoList> todoList = Lists.newArrayList();
        List<String> verifyUserldList = new ArrayList<>();
        List<String> todoIds = new ArrayList<>();
        for (TodoListDto todoDto : receiveDto.getToDoList()) {
            // to_do_owner 为空 不保存数据
            if (StringUtils.isEmpty(todoDto.getToDoOwner()) || StringUtils.isEmpty(todoDto.getToDoId())) {
                continue;
            }
            // Collects distinct owners in first-seen order, so each owner gets one notice.
            if (!verifyUserldList.contains(todoDto.getToDoOwner())) {
                verifyUserldList.add(todoDto.getToDoOwner());
            }
            TodoList toDo = converter.convert(todoDto, TodoList.class);
            toDo.setAppIdCode(receiveDto.getAppIdCode());
            // appId 取 appCode 的值
            toDo.setAppId(receiveDto.getAppCode());
            toDo.setMobileUrl(todoDto.getToDoMobileUrl());
            toDo.setToDoUser(todoDto.getToDoOwner());
            todoList.add(toDo);
            todoIds.add(todoDto.getToDoId());
        }
        if (CollectionUtils.isEmpty(todoList)) {
            return null;
        }

        if (CollectionUtils.isNotEmpty(todoIds)) {
            // The match ignores to_do_user, so a stored row with a received to_do_id is removed
            // for every user before the new rows are inserted. A repeated push therefore replaces
            // items instead of adding duplicates.
            List<TodoList> delToDoList = todoListMapper.selectList(getToDoWrapepr(receiveDto.getAppCode(), todoIds));
            if (CollectionUtils.isNotEmpty(delToDoList)) {
                List<Long> delIdList = delToDoList.stream().map(TodoList::getId).collect(Collectors.toList());
                todoListMapper.deleteBatchIds(delIdList);
            }
        }

        // 原appId 为 Appcode
        this.saveBatch(todoList);
        // Fields are deleted by app_id before the received ones are inserted. An empty
        // displayFieldList leaves the app with no fields.
        QueryWrapper delFieldWrapper = new QueryWrapper();
        delFieldWrapper.eq("app_id", receiveDto.getAppCode());
        todoFieldMapper.delete(delFieldWrapper);

        List<TodoField> todoFieldList = Lists.newArrayList();
        for (TodoFieldDto toDoField : receiveDto.getDisplayFieldList()) {
            TodoField field = converter.convert(toDoField, TodoField.class);
            field.setAppId(receiveDto.getAppCode());
            todoFieldList.add(field);
        }

        if (CollectionUtils.isNotEmpty(todoFieldList)) {
            todoFieldService.saveBatch(todoFieldList);
        }
        // Notices are sent from inside the @Transactional method, before its transaction commits.
        this.pushToUser( receiveDto.getAppCode(), verifyUserldList);
        return null;
    }

    @Override
    @Transactional
    public Integer approvalsNotice(MaycurTodoNoticeReq req) {

        MaycurCalloutParamsReq calloutParamsReq = req.getCalloutParams();
        // Every action type except PROCESSING removes the item. PROCESSING callbacks change
        // nothing and return null.
        if (!MaycurTaskActionTypeEnum.PROCESSING.getType().equals(calloutParamsReq.getTaskActionType())) {
            // formCode is matched as to_do_id across all apps, limited to the listed assignees; an
            // empty assignee list drops the user filter.
            List<TodoList> todoLists = this.selectToDoBy("", calloutParamsReq.getFormCode(), calloutParamsReq.getTaskAssignee());
            if (CollectionUtils.isEmpty(todoLists)) {
                return null;
            }
            List<Long> todoIdList = todoLists.stream().map(TodoList::getId).collect(Collectors.toList());
            todoListMapper.deleteBatchIds(todoIdList);
            // 通知用户更新待办数据
            PreinstalledApplication preApp = preinstalledApplicationService.getPreByCode(MaycurCodeEnum.MAYCUR_APPROVALS.getType(), "");
            // Without the preinstalled MAYCUR_APPROVALS app the rows stay deleted, but no notice
            // is sent.
            if (null == preApp) {
                return null;
            }
            this.pushToUser(preApp.getAppId(), calloutParamsReq.getTaskAssignee());
        }
        return null;
    }

    /**
     * Sends one message per user on the SEMC_TODO_USER topic, carrying appId, userId and type
     * VALID_STATUS_UNUSABLE. A send failure for one user is logged and the loop moves on; a
     * duplicate user gets a duplicate message.
     */
    public void pushToUser(String appCode, List<String> verifyUserldList) {
        for (String verifyUserld : verifyUserldList) {
            try {
                MessageDO payload = new MessageDO();
                payload.setAppId(appCode);
                payload.setUserId(verifyUserld);
                payload.setType(Constants.VALID_STATUS_UNUSABLE);
                messageSendService.sendToClient(verifyUserld, payload, "SEMC_TODO_USER");
            } catch (Exception e) {
                log.info("【pushToUser-sendToClient发送MQTT异常】verifyUserld：{},error：{}", verifyUserld, e);
            }
        }
    }



    /**
     * 查询待办消息数据
     *
     * @param systemDataList
     * @return
     */
    @Override
    public JSONObject queryToDoCount(List<LabelSystemData> systemDataList) {
        // Counts stored and unread items for the current user across the given apps. Apps other
        // than MAYCUR_CLOUD and MAYCUR_APPROVALS get a mapped id per appCode plus account ids.
        // MAYCUR_APPROVALS apps use the job number as user id, and MAYCUR_CLOUD apps are left out.
        // The mapper queries count rows and read marks for these user and app pairs.
        JSONObject jsonObject = new JSONObject();
        List<AppUserDTO> userDTOList = Lists.newArrayList();
        // 根据应用code去有云处查询unId
        List<LabelSystemData> commonSystemDataList = systemDataList.stream().filter(x -> !Arrays.asList(MaycurCodeEnum.MAYCUR_CLOUD.getType(), MaycurCodeEnum.MAYCUR_APPROVALS.getType()).contains(x.getAppCode())).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(commonSystemDataList)) {
            userDTOList = this.queryVerifyUseridList(commonSystemDataList);
            this.queryAccountList(userDTOList);
        }

        // 若有maycur报销中数据，需另外组装报文
        List<LabelSystemData> mkSystemDataList = systemDataList.stream().filter(x -> MaycurCodeEnum.MAYCUR_APPROVALS.getType().equals(x.getAppCode())).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(mkSystemDataList)) {
            // 根据工号查询verifyUserId
            String userId = eocService.getEmpJobNum();
            // These entries are added after queryAccountList has run, so they carry no account
            // ids, and the job number may be empty.
            List<AppUserDTO> mkUserDTOList = mkSystemDataList.stream().map(x -> {
                AppUserDTO appUserDTO = new AppUserDTO();
                appUserDTO.setAppId(x.getAppId());
                appUserDTO.setVerifyUserId(userId);
                return appUserDTO;
            }).collect(Collectors.toList());
            userDTOList.addAll(mkUserDTOList);
        }
        // When no user could be resolved for any app, both counts are 0 and no query runs.
        if (CollectionUtils.isEmpty(userDTOList)) {
            jsonObject.put("toDoCount", 0);
            jsonObject.put("unReadCount", 0);
            return jsonObject;
        }

        List<TodoList> todoList = todoListMapper.queryToDoListByUserId(userDTOList);
        if (CollectionUtils.isEmpty(todoList)) {
            jsonObject.put("toDoCount", 0);
            jsonObject.put("unReadCount", 0);
            return jsonObject;
        }
        jsonObject.put("toDoCount", todoList.size());
        List<TodoRead> todoReadList = todoReadMapper.queryToDoReadByUserId(userDTOList);
        if (CollectionUtils.isEmpty(todoReadList)) {
            // With no read marks, every item counts as unread.
            jsonObject.put("unReadCount", todoList.size());
            return jsonObject;
        }
        todoReadList = todoReadList.stream().collect(Collectors.collectingAndThen(Collectors
                .toCollection(() -> new TreeSet<>(Comparator.comparing(o -> o.getAppId() + ";" + o.getToDoId() + ";" + o.getToDoUser()))), ArrayList::new));
        List<String> allTodoIdList = todoList.stream().map(TodoList::getToDoId).collect(Collectors.toList());
        List<String> readTodoIdList = todoReadList.stream().map(TodoRead::getToDoId).collect(Collectors.toList());
        // Read state is matched on to_do_id alone across all apps. Items [a,b,c,d,e] with read ids
        // [b,d,x] give respList [b,d] and unReadCount 3.
        List<String> respList = allTodoIdList.stream().filter(readTodoIdList::contains).collect(Collectors.toList());
        jsonObject.put("unReadCount", Math.max(allTodoIdList.size() - respList.size(), 0));
        return jsonObject;
    }

    /**
     * Drops blank appCodes and keeps one entry per appCode, the first one met, through a TreeSet
     * ordered by appCode, so iamService is asked once per code. Codes without a mapped id are
     * skipped, and the result comes back ordered by appCode.
     */
    private List<AppUserDTO> queryVerifyUseridList(List<LabelSystemData> commonSystemDataList) {
        commonSystemDataList = commonSystemDataList.stream().filter(x -> StringUtils.isNotBlank(x.getAppCode()))
                .collect(Collectors.collectingAndThen(Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(LabelSystemData::getAppCode))), ArrayList::new));
        List<AppUserDTO> appVerifyUserIdList = Lists.newArrayList();
        commonSystemDataList.forEach(x -> {
            String verifyUserId = iamService.queryMappingEmpId(x.getAppCode());
            if (StringUtils.isNotBlank(verifyUserId)) {
                AppUserDTO appUserDTO = new AppUserDTO();
                appUserDTO.setAppCode(x.getAppCode());
                appUserDTO.setAppId(x.getAppId());
                appUserDTO.setVerifyUserId(verifyUserId);
                appVerifyUserIdList.add(appUserDTO);
            }
        });
        return appVerifyUserIdList;
    }

    /**
     * 手动同步第三方待办数据
     * 先查然后直接存 不在校验数据是否存在
     *
     * @param req
     * @return
     */
    @Override
    public ResponseEntity<?> syncThirdTodoData(PreSystemToDoUpdateReq req) {
        // Pulls every to-do page for one configured app and replaces the stored copy. It needs a
        // LabelSystemData row and a ThirdTodoConfig with the row's appCode and dataType that is
        // valid and has an access model; otherwise it returns OK with the same message as a
        // success. Access model 0 pages through espService, and 1 through the config domain's
        // queryAll endpoint.
        List<Map<String, Object>> todoList = new ArrayList<>();
        List<Map<String, Object>> todoLists = new ArrayList<>();
        List<Map<String, Object>> todoFieldList = new ArrayList<>();
        // Tenant id and user token come from the current request context through Utils.
        String tenantId = Utils.getTenantId();
        String token = Utils.getUserToken();
        // appId comes from the request, not from the LabelSystemData row. It keys every stored
        // row, every delete and the lock.
        String appId = req.getAppId();

        LabelSystemData labelSystemData = labelSystemDataMapper.selectById(req.getId());

        if (null == labelSystemData) {
            return ResponseEntityWrapper.wrapperOk(messageUtils.getMessage("error.message.third.data.updated"));
        }
        QueryWrapper<ThirdTodoConfig> condition2 = new QueryWrapper<>();
        condition2.eq("app_primary_id", labelSystemData.getAppCode());
        condition2.eq("app_source", labelSystemData.getDataType());
        List<ThirdTodoConfig> thirdTodoConfigList = this.thirdTodoConfigService.getBaseMapper().selectList(condition2);

        if (CollectionUtils.isEmpty(thirdTodoConfigList)) {
            return ResponseEntityWrapper.wrapperOk(messageUtils.getMessage("error.message.third.data.updated"));
        }
        // When several configs match, only the first one returned is used.
        ThirdTodoConfig thirdTodoConfig = thirdTodoConfigList.get(0);
        // A valid status of 0 or no access model means there is nothing to sync.
        if (thirdTodoConfig.getValidStatus() == 0 || thirdTodoConfig.getAppAccessModel() == null) {
            return ResponseEntityWrapper.wrapperOk(messageUtils.getMessage("error.message.third.data.updated"));
        }

        // One lock per app and tenant keeps concurrent syncs from interleaving their
        // delete-and-insert. If lock() fails or the wait is interrupted, the call returns OK
        // without syncing.
        RedisLock redisLock = new RedisLock(appId + tenantId);
        try {
            if (!redisLock.lock()) {
                return ResponseEntityWrapper.wrapperOk();
            }
        } catch (InterruptedException e) {
            return ResponseEntityWrapper.wrapperOk();
        }
        // Only runs after the lock is held, so the finally block never releases a lock this call
        // did not take.
        try {
            log.info("syncThirdTodoData start  appId:{}",appId);
            if (thirdTodoConfig.getAppAccessModel() == 0) {
                String middleSystemName = thirdTodoConfig.getMiddleSystemName();
                String middleSystemUid = thirdTodoConfig.getMiddleSystemUid();
                Map<String, String> extHeader = new HashMap<>();
                extHeader.put("digi-userToken", token);
                extHeader.put("digi-appToken", envProperties.getAppToken());
                int i = 1;
                while (true) {
                    Map<String, Object> parameter = new HashMap<>();
                    parameter.put("page_no", i);
                    parameter.put("page_size", Constants.TODO_MAX_SIZE);
                    parameter.put("tenant_id", tenantId);
                    Map<String, Object> result = espService.queryByEsp(middleSystemName, middleSystemUid, EAIServiceNameEnum.TO_DO_LIST_QUERY.getServiceName(), extHeader, parameter, null, null);

                    // Only the display_field_list of the last page read is kept for
                    // handleTodoData.
                    if (Objects.isNull(result.get("to_do_list"))) {
                        log.info("syncThirdTodoData 混合云未查询到待办数据");
                        break;
                    }
                    todoList = ((List<Map<String, Object>>) result.get("to_do_list"));
                    todoFieldList = ((List<Map<String, Object>>) result.get("display_field_list"));
                    log.info("syncThirdTodoData  混合云待办数据:{}", todoList);
                    if (CollectionUtils.isNotEmpty(todoList)) {
                        todoLists.addAll(todoList);
                    }
                    // 根据是否有下一页数据进行循环存储
                    if (!(boolean) result.get("has_next")){
                        break;
                    }
                    i++;
                }
            }

            // Any access model other than 0 or 1 fetches nothing. handleTodoData below then clears
            // the stored rows for this app and user and stores no new ones.
            if (thirdTodoConfig.getAppAccessModel() == 1){
                int i = 1;
                while (true) {
                    String domain = thirdTodoConfig.getDomain();
                    Map<String, Object> bodyMap = new HashMap<>();
                    bodyMap.put("page_no", i);
                    bodyMap.put("page_size", Constants.TODO_MAX_SIZE);
                    bodyMap.put("tenant_id", tenantId);
                    Map<String, Object> jobData = tripartiteService.queryThirdData(domain + "/tenant/semc/todo/queryAll", "", bodyMap);
                    // A null response ends paging and keeps the pages gathered so far.
                    if (null == jobData) {
                        log.info("syncThirdTodoData 非混合云未查询到待办数据");
                        break;
                    }
                    todoList = (List<Map<String, Object>>) jobData.get("to_do_list");
                    todoFieldList = (List<Map<String, Object>>) jobData.get("display_field_list");
                    log.info("syncThirdTodoData 非混合云待办数据:{}", todoList);
                    if (CollectionUtils.isNotEmpty(todoList)) {
                        todoLists.addAll(todoList);
                    }
                    if (!(boolean) jobData.get("has_next")) {
                        break;
                    }
                    i++;
                }

            }

            // 获取当前用户在该应用中的映射账号
            String verifyUserId = "";
            // The current user's mapped id in this app narrows the replacement to that user. When
            // it is blank, all owners' rows for the app are replaced.
            LabelSystemDataDto labelSystemDataDto = labelSystemDataService.getSystemDataSso(req.getId());

            if (null != labelSystemDataDto) {
                verifyUserId = iamService.queryMappingEmpId(labelSystemDataDto.getAppCode());
            }

            this.handleTodoData(todoLists, todoFieldList, appId,verifyUserId);

            // 删除todoRead中多余语句
            List<TodoRead> todoReadList = todoReadMapper.selectList(getToDoReadWrapepr(appId,verifyUserId));
            // A read mark survives only if some fetched item has the same to_do_id and
            // to_do_owner. When nothing was fetched, no mark is removed.
            if(CollectionUtils.isNotEmpty(todoReadList)){
                if (CollectionUtils.isNotEmpty(todoLists)){
                    for (TodoRead todoRead : todoReadList) {
                        List<Map<String, Object>> result = todoLists.stream().filter(it -> it.get("to_do_id").toString().equals(todoRead.getToDoId())
                                && it.get("to_do_owner").toString().equals(todoRead.getToDoUser())).collect(Collectors.toList());
                        if(result.size()==0){
                            QueryWrapper deleteWrapper = new QueryWrapper();
                            deleteWrapper.eq("app_id", appId);
                            deleteWrapper.eq("to_do_id", todoRead.getToDoId());
                            deleteWrapper.eq("to_do_user", todoRead.getToDoUser());
                            todoReadMapper.delete(deleteWrapper);
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any failure during fetching or storing returns SYSTEM_ERROR; changes already made
            // are not rolled back here.
            log.error("syncThirdTodoData error  e:{}", e);
            return ResponseEntityWrapper.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR, messageUtils.getMessage("error.message.third.data.updated.error"));
        } finally {
            // Released on success and on failure.
            redisLock.unlock();
        }
        // The success message uses the same key as the early returns above.
        return ResponseEntityWrapper.wrapperOk(messageUtils.getMessage("error.message.third.data.updated"));
    }


    // 获取条件
    public QueryWrapper getToDoFieldWrapepr(String appId) {

        // An empty appId adds no condition, so a delete built on this wrapper would match every
        // field row.
        QueryWrapper queryWrapper = new QueryWrapper();
        if (StringUtils.isNotEmpty(appId)) {
            queryWrapper.eq("app_id", appId);
        }
        return queryWrapper;
    }

    /**
     * app_id and to_do_user are each added only when given; syncThirdTodoData reads the read marks
     * with it.
     */
    public QueryWrapper getToDoReadWrapepr(String appId,String verifyUserId) {

        QueryWrapper queryWrapper = new QueryWrapper();
        if (StringUtils.isNotEmpty(appId)) {
            queryWrapper.eq("app_id", appId);
        }
        if(StringUtils.isNotEmpty(verifyUserId)){
            queryWrapper.eq("to_do_user", verifyUserId);
        }
        return queryWrapper;
    }
    /**
     * 处理第三方待办数据并存储
     *
     * @param todoList
     * @param todoFieldList
     * @param appId
     */
    public void handleTodoData(List<Map<String, Object>> todoList, List<Map<String, Object>> todoFieldList, String appId,String verifyUserId) {
        // Replaces stored items for one appId with the fetched maps. Entries missing to_do_id or
        // to_do_owner are skipped; the rest become unread, uncompleted rows with source 2, an
        // empty appName and tenantId, and "" for missing text. When verifyUserId is set, that
        // user's stored rows are deleted and only that user's items inserted; when blank, all the
        // app's rows are deleted and all items inserted. The app's fields are always replaced.
        List<TodoList> todoListDtos = new ArrayList<>();
        List<TodoField> todoFieldListDtos = new ArrayList<>();
        List<TodoList> todoAllList = new ArrayList<>();
        for (Map<String, Object> map : todoList) {
            TodoList todo = new TodoList();
            // to_do_id must be present in every map, because toString is called on it before any
            // check.
            String todoId = map.get("to_do_id").toString();
            String todoUser = "";
            if (map.get("to_do_owner") != null) {
                todoUser = map.get("to_do_owner").toString();
            }
            // to_do_owner 为空 不保存数据
            if (StringUtils.isEmpty(todoId) || StringUtils.isEmpty(todoUser)) {
                continue;
            }
            todo.setToDoSource(2);
            todo.setAppName("");
            todo.setAppId(appId);

            todo.setToDoId(todoId);
            String toDoUrl = map.get("to_do_url") == null ? "" : map.get("to_do_url").toString();
            todo.setToDoUrl(toDoUrl);
            String mobileUrl = map.get("to_do_mobile_url") == null ? "" : map.get("to_do_mobile_url").toString();
            todo.setMobileUrl(mobileUrl);
            todo.setToDoUser(todoUser);
            String toDoData = map.get("to_do_data") == null ? "" : map.get("to_do_data").toString();
            todo.setToDoData(toDoData);
            todo.setIsCompleted(0);
            todo.setIsRead(0);
            String mobileMainTitle = map.get("mobile_main_title") == null ? "" : map.get("mobile_main_title").toString();
            todo.setMobileMainTitle(mobileMainTitle);
            String mobileSubTitle = map.get("mobile_sub_title") == null ? "" : map.get("mobile_sub_title").toString();
            todo.setMobileSubTitle(mobileSubTitle);
            String mobileLabel = map.get("mobile_label") == null ? "" : map.get("mobile_label").toString();
            todo.setMobileLabel(mobileLabel);
            todo.setTenantId("");

            todo.setCreateTime(DateUtils.getNowTime("yyyy-MM-dd HH:mm:ss"));
            // 若verifyUserId不为空，则只添加本人的todolist
            todoAllList.add(todo);
            if(StringUtils.isNotEmpty(verifyUserId)&&!todoUser.equals(verifyUserId)){
                continue;
            }
            todoListDtos.add(todo);
        }

        for (Map<String, Object> fieldmap : todoFieldList) {
            TodoField field = new TodoField();
            field.setAppId(appId);
            String displayName = fieldmap.get("display_name") == null ? "" : fieldmap.get("display_name").toString();
            field.setDisplayName(displayName);
            // display_order must be numeric text when present; a missing value stays null.
            Integer displayOrder = fieldmap.get("display_order") == null ? null : Integer.parseInt(fieldmap.get("display_order").toString());
            field.setDisplayOrder(displayOrder);
            String bindingDataKey = fieldmap.get("binding_data_key") == null ? "" : fieldmap.get("binding_data_key").toString();
            field.setBindingDataKey(bindingDataKey);
            field.setCreateTime(DateUtils.getNowTime("yyyy-MM-dd HH:mm:ss"));
            todoFieldListDtos.add(field);
        }

        // The delete runs before the insert, and its empty id list means only app_id and, when
        // set, to_do_user restrict it.
        todoListMapper.delete(getToDoWrapeprByUserId(appId,new ArrayList<>(),verifyUserId));
        if (CollectionUtils.isNotEmpty(todoListDtos)) {
            // Inserts go in chunks of 1000: 2350 rows are saved as 0 to 999, 1000 to 1999 and 2000
            // to 2349. Each chunk is a subList view of the list.
            if (todoListDtos.size() > 1000) {
                for (int i = 0; i < todoListDtos.size(); i += 1000) {
                    List<TodoList> batchEntities = todoListDtos.subList(i, Math.min(i + 1000, todoListDtos.size()));
                    this.saveBatch(batchEntities);
                }
            } else {
               this.saveBatch(todoListDtos);
            }
        }else if (StringUtils.isEmpty(verifyUserId)&&CollectionUtils.isNotEmpty(todoAllList)){
            if (todoAllList.size() > 1000) {
                for (int i = 0; i < todoAllList.size(); i += 1000) {
                    List<TodoList> batchEntities = todoAllList.subList(i, Math.min(i + 1000, todoAllList.size()));
                    this.saveBatch(batchEntities);
                }
            } else {
               this.saveBatch(todoAllList);
            }
        }
        // Fields for the appId are deleted even when the fetch returned none, leaving the app
        // without fields.
        todoFieldMapper.delete(getToDoFieldWrapepr(appId));
        if (CollectionUtils.isNotEmpty(todoFieldListDtos)) {
            todoFieldService.saveBatch(todoFieldListDtos);
        }
    }

    /**
     * Sends the same message as pushToUser: one per user on the SEMC_TODO_USER topic, with
     * failures logged per user.
     */
    public void pushNoticeToUser(String appCode, List<String> verifyUserldList) {
        for (String verifyUserld : verifyUserldList) {
            try {
                MessageDO payload = new MessageDO();
                payload.setAppId(appCode);
                payload.setUserId(verifyUserld);
                payload.setType(Constants.VALID_STATUS_UNUSABLE);
                messageSendService.sendToClient(verifyUserld, payload, "SEMC_TODO_USER");
            } catch (Exception e) {
                log.info("【pushToUser-sendToClient发送MQTT异常】verifyUserld：{},error：{}", verifyUserld, e);
            }
        }
    }
}
