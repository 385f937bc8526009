/*
 * Sends configured notifications when an activity whose category is MESSAGE changes state.
 * processEvent takes the message settings from the theme map service and loads the step's business
 * document data through the data service. For each configured receiver it resolves a user, either
 * from the grouped data rows (source "api") or from the department leader of the step's first
 * performer (source "static", type "leader"). For data-driven receivers, an extract script runs
 * over that receiver's rows, and its result fills ${key} placeholders in the content. sendMsg then
 * builds one app message per receiver and passes it to the message service.
 */
package com.drarenor.athena.atmc.enentbus.subscriber;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.ScriptEngineUtils;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.domain.ActivityDefine;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;
import com.drarenor.athena.atmc.common.domain.BpmProcess;
import com.drarenor.athena.atmc.common.domain.eventbus.ActivityEventDTO;
import com.drarenor.athena.atmc.enentbus.ActivityEvent;
import com.drarenor.athena.atmc.http.domain.Activity;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.aglie.AglieService;
import com.drarenor.athena.atmc.http.restful.emc.model.AppMessageDTO;
import com.drarenor.athena.atmc.http.restful.emc.model.AppMessageReceiverDTO;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.EocUserDTO;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmPageName;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.ActivityDataBO;
import com.drarenor.athena.atmc.proxy.aim.SendMessageService;
import com.drarenor.athena.atmc.proxy.emc.SendAppMessageService;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.openjdk.nashorn.api.scripting.ScriptObjectMirror;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * 小助手任务中心
 * 任务节点指派给用户：发送小助手消息
 */
@Component
public class TaskActivitySendMessageSubscriber {

    private static final Logger log = LoggerFactory.getLogger(TaskActivitySendMessageSubscriber.class);

    @Autowired
    private ThemeMapService themeMapService;

    @Autowired
    private BpmActivityMapper bpmActivityMapper;

    @Autowired
    private AglieService aglieService;

    @Autowired
    private UserService userService;

    @Autowired
    private SendAppMessageService sendAppMessageService;

    @Autowired
    private SendMessageService sendMessageService;

    @Autowired
    private EocService eocService;

    /**
     * The bus may call this from several threads at once, so all per-event values are kept in
     * locals and none in fields. Any exception from processEvent is logged at warn level and is
     * not rethrown.
     */
    @Subscribe
    @AllowConcurrentEvents
    public void activityChangedHandle(ActivityEvent event){
        try {
            processEvent(event);
        } catch (Exception ex) {
            log.warn(ex.getMessage(), ex);
        }
    }

    private void processEvent(ActivityEvent event) {
        ActivityEventDTO eventDTO = event.getContent();
        Activity activity = eventDTO.getActivity();
        BpmProcess bpmProcess = eventDTO.getBpmProcess();
        BpmActivityStep bpmActivityStep = event.getContent().getBpmActivityStep();
        ActivityDefine activityDefine = eventDTO.getActivityDefine();
        AuthoredUser authoredUser = event.getAuthoredUser();

        Task task = eventDTO.getTask();
        // An event without a task, activity, process or activity definition is dropped silently,
        // before any remote call is made.
        if(task==null||activity==null||bpmProcess==null||activityDefine==null){
            return;
        }

        //action1：判断当前操作的是否为发通知，若是，则继续下一步
        if(!"MESSAGE".equals(activityDefine.getTmCategory()) ){
            return;
        }

        //action2：从主题地图获取配置的发送消息
        TmActivityResponseDTO themeActivity = themeMapService.getActivityAction(activityDefine.getTmTaskId(),activityDefine.getTmActivityId(), TmPageName.TASK_CARD_NAME.getValue());

        // With no configured messages there is nothing to send, so the document data is never
        // queried.
        if(themeActivity.getMessages()==null){
            return;
        }

        //action3：根据当前操作的节点ID-找到当前节点的数据引用数据-得到aglie数据 -- 业务单据数据
        ActivityDataBO activityDataBO = bpmActivityMapper.selectActivityDataByBpmyActivityId(bpmActivityStep.getActivityId());
        // The step's data reference row is what the data service queries. Without it, no receiver
        // can be resolved.
        if(activityDataBO==null){
            return;
        }

        BaseResultDTO<JSONObject>  aglieQueryDataResponseDTO = aglieService.getData(activityDataBO);
        // The JSON response holds the named arrays that the "api" receivers read their rows and
        // user identifiers from.
        if(aglieQueryDataResponseDTO.getResponse()==null){
            return;
        }
        // 设置authoredUser, ---session中有用户信息
        AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);

        //action4：根据维度列表和消息配置的信息来进行消息发送
        for (TmActivityResponseDTO.Message message : themeActivity.getMessages()){
            // A message with no receiver list produces nothing. The loop moves on to the next
            // configured message.
            if(message.getToUsers()==null){
                continue;
            }
            if(message.getExtractScript()==null){
                //TODO 此处对脚本数据为空进行判断，待确认
            }

            // A missing or empty type list defaults to the single type "inner", and the default is
            // written back onto the message object.
            if(message.getMessageType()==null||message.getMessageType().size()==0){
                List<String> messageTypes = new ArrayList<String>();
                messageTypes.add("inner");
                message.setMessageType(messageTypes);
            }

            for (TmActivityResponseDTO.ToUsers toUser : message.getToUsers()){
                //若是直接取当前节点的员工，同时留个口子支持按照其它标识去取
                if("api".equals(toUser.getSource())){
                    //标识格式为 数据集.字段
                    String[]  fields =  toUser.getIdentity().split("\\.");
                    // The identity must split into exactly two parts. "orders.emp" passes, while
                    // "emp" or "a.b.c" skip this receiver.
                    if(fields.length!=2){
                        continue;
                    }

                    // The first part names the array in the response. A missing or empty array
                    // means this receiver gets no message.
                    JSONArray jsonArray = aglieQueryDataResponseDTO.getResponse().getJSONArray(fields[0]);
                    if(jsonArray==null ||jsonArray.size()==0){
                        continue;
                    }

                    // Rows are grouped by the value of the second identity field, so each distinct
                    // receiver gets one message built from all of their rows. For example, the
                    // identity "orders.emp" groups the rows of the "orders" array by their "emp"
                    // value. A row without that field makes getString fail, and the exception
                    // is only logged by the handler.
                    HashMap<String,ArrayList<JSONObject>> group = (HashMap<String, ArrayList<JSONObject>>) jsonArray.stream().collect(Collectors.groupingBy(data -> ((JSONObject) data).getString(fields[1])));

                    //若根据标识列表获取的用户处理人接收人存在，则进行消息发送
                    Iterator<Map.Entry<String,ArrayList<JSONObject>>> it = group.entrySet().iterator();
                    // Each group key is one receiver identifier taken from the data, and its value
                    // holds all rows that share it.
                    while(it.hasNext()){
                        Map.Entry<String,ArrayList<JSONObject>> stringArrayListEntry  = it.next();
                        String userId = stringArrayListEntry.getKey();
                        //根据标识类型来获取具体的用户标识
                        if("empno".equals(toUser.getIdentityType())){
                            // Only identity type "empno" sends anything here; for other types the
                            // groups are iterated and no message goes out. The employee number is
                            // mapped to a user ID through the EOC service, and that ID is then
                            // used to fetch the user profile.
                            userId = eocService.getUserIdByEmpId(userId,authoredUser.getToken());
                            UserDTO userDTO = userService.query(userId,authoredUser.getToken());

                            //执行占位符脚本，并替换消息内容中的占位符
                            JSONArray dataArray = new JSONArray();
                            // Only this receiver's rows go into the script's data, so each
                            // receiver's placeholders are computed from their own rows.
                            dataArray.addAll(stringArrayListEntry.getValue());

                            // The rows are embedded as an escaped JSON string and parsed into a
                            // script variable named data, which the configured extract script then
                            // reads. For example, [{"emp":"E1"}] becomes var data =
                            // JSON.parse("[{\"emp\":\"E1\"}]"); followed by the script.
                            String script = " var data = JSON.parse(" + toScriptStringLiteral(dataArray.toString()) + ");" + message.getExtractScript();
                            String content = message.getContent();

                            // The script's result is cast to a script object. Each property key k
                            // replaces every "${k}" in the content with the value's text, so a
                            // result {qty: 3} turns "Total ${qty}" into "Total 3". A null result
                            // leaves the content unchanged.
                            ScriptObjectMirror scriptObjectMirror = (ScriptObjectMirror) ScriptEngineUtils.getInstance().executeScript(script);
                            if (scriptObjectMirror!=null){
                                for (Map.Entry<String,Object> stringObjectEntry  : scriptObjectMirror.entrySet()){
                                    content = content.replace("${"+stringObjectEntry.getKey()+"}",stringObjectEntry.getValue().toString());
                                }
                            }

                            sendMsg(activityDefine, authoredUser, task, message, content, userId, userDTO);
                        }
                    }
                }else if("static".equals(toUser.getSource())){
                    // For static receivers, only identity type "leader" sets a user ID. Any other
                    // type leaves it null, so nothing is sent.
                    String userId = null;
                    if("leader".equals(toUser.getIdentityType())){
                        JSONArray performerIdArray = bpmActivityStep.getPerformerId();
                        if(performerIdArray!=null&&performerIdArray.size()>0){
                            // Only the first performer ID is used to look up the department
                            // leader, even when the step has several performers.
                            EocUserDTO userDTO = eocService.getDeptLeader(performerIdArray.getString(0), authoredUser.getToken());
                            if(userDTO!=null){
                                userId = userDTO.getUserId();
                            }
                        }
                    }

                    //若根据标识类型获取的用户处理人接收人存在，则进行消息发送
                    if(StringUtils.hasText(userId)){
                        // Static receivers get the configured content as is, with no script run
                        // and no placeholder substitution.
                        UserDTO userDTO = userService.query(userId,authoredUser.getToken());
                        sendMsg(activityDefine, authoredUser, task, message, message.getContent(), userId, userDTO);
                    }
                }
            }
        }
    }

    private static String toScriptStringLiteral(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 2);
        sb.append('"');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
        return sb.toString();
    }

    /**
     * The receiver's language is looked up first so that the task's target name can be localized
     * for them. userDTO must be non-null, because its sid and id fill the single receiver entry
     * and the send call.
     */
    private void sendMsg(ActivityDefine activityDefine, AuthoredUser authoredUser, Task task, TmActivityResponseDTO.Message message, String content, String userId, UserDTO userDTO) {
        String langName = userService.getUserLangNameByUserId(userId, authoredUser.getTenantId(), authoredUser.getToken());
        //对消息发送的信息进行拼装
        AppMessageDTO appMessageDTO = new AppMessageDTO();
        appMessageDTO.setSource("athena");
        appMessageDTO.setTitle(message.getTitle());
        appMessageDTO.setType("task");
        appMessageDTO.setPush(true);
        appMessageDTO.setSubType(activityDefine.getTmActivityId());
        appMessageDTO.setAuthoredUser(authoredUser);
        appMessageDTO.setTask(task);
        appMessageDTO.setTargetUser(userDTO);
        appMessageDTO.setCategoryKey("MessageCenter");
        appMessageDTO.setCreatorName("Athena");
        appMessageDTO.setDetailUrl("offline://detail/"+task.getId());
        // The top-level msg field takes the configured content as written, while the content map's
        // "msg" entry below takes the substituted text.
        appMessageDTO.setMsg(message.getContent());
        Map map = new HashMap();
        map.put("id",task.getId().toString());
        map.put("title",message.getTitle());
        map.put("startTime", task.getStartTime());
        map.put("endTime",task.getEndTime());
        // The task's target name is picked in the receiver's language, which was looked up at the
        // start of this method.
        map.put("name",MessageUtils.getMessageByLanguage(task.getTargetName(), langName));
        map.put("msg",content);
        map.put("status",0);
        appMessageDTO.setContent(map);
        AppMessageReceiverDTO appMessageReceiverDTO = new AppMessageReceiverDTO();
        appMessageReceiverDTO.setTenantSid(authoredUser.getTenantSid());
        appMessageReceiverDTO.setTenantId(authoredUser.getTenantId());
        appMessageReceiverDTO.setUserSid(userDTO.getSid());
        appMessageReceiverDTO.setUserId(userDTO.getId());
        List<AppMessageReceiverDTO> receiverList = new ArrayList<>();
        receiverList.add(appMessageReceiverDTO);
        appMessageDTO.setReceivers(receiverList);

        //发送消息提醒到客户端
        sendMessageService.sendMessageRemindToClient(authoredUser.getToken(), authoredUser.getTenantId(), userDTO.getId(), appMessageDTO);
    }

}
