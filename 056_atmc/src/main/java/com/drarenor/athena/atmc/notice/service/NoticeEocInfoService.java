/*
 * Checks an EOC notice request and delivers it to each listed user, as an in-app message or as a
 * templated email in that user's language. sendMessageOrEmail rejects requests with no users or no
 * message text. It then builds maps keyed by zh_CN, zh_TW and en_US holding the message lines, the
 * table headers and the error-table rows, and passes them to sendMessage or sendEmail. Each
 * recipient's locale goes through getLangName to pick its entry from every map. Message sending
 * pushes each message as it loops and saves the whole batch afterwards, while email sending logs
 * and skips failures one recipient at a time.
 */
package com.drarenor.athena.atmc.notice.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.message.MessageBatchUserDTO;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.restful.aim.AimService;
import com.drarenor.athena.atmc.http.restful.emc.SendEmailService;
import com.drarenor.athena.atmc.notice.model.NoticeEocDetailDTO;
import com.drarenor.athena.atmc.notice.model.NoticeEocInfoDTO;
import com.drarenor.athena.atmc.proxy.aim.SendMessageService;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Service
public class NoticeEocInfoService {

    private static final Logger log = LoggerFactory.getLogger(NoticeEocInfoService.class);

    @Autowired
    private AimService aimService;
    @Autowired
    private SendMessageService sendMessageService;
    @Autowired
    private SendEmailService sendEmailService;
    @Autowired
    private EnvProperties envProperties;

    @Autowired
    private MessageUtils messageUtils;

    /**
     * Localized labels are stored as JSON keyed by language code and passed to
     * messageUtils.getMessageByLanguage with a key such as zh_CN; these three name the columns of
     * the detail table.
     */
    private static final String DESCRIPTION_NAME = "{\"zh_CN\":\"设定\",\"zh_TW\":\"設定\",\"en_US\":\"Setting\"}";
    private static final String ERROR_NUM_NAME = "{\"zh_CN\":\"数量\",\"zh_TW\":\"數量\",\"en_US\":\"Number\"}";
    private static final String DETAIL_NAME = "{\"zh_CN\":\"内容\",\"zh_TW\":\"內容\",\"en_US\":\"Content\"}";
    /**
     * These three describe the error categories that dealMessageDetailTableData turns into table
     * rows.
     */
    private static final String USER_ERROR_DES = "{\"zh_CN\":\"用户未与员工关联\",\"zh_TW\":\"用戶未與員工關聯\",\"en_US\":\"User not associated with employee\"}";
    private static final String DEPT_ERROR_DES = "{\"zh_CN\":\"员工未设定所属部门\",\"zh_TW\":\"員工未設定所屬部門\",\"en_US\":\"The employee has not set a department\"}";
    private static final String DUTY_ERROR_DES = "{\"zh_CN\":\"职能无对应员工\",\"zh_TW\":\"職能無對應員工\",\"en_US\":\"No corresponding employee for the function\"}";

    /**
     * The request is rejected with a business exception when users is empty, message is null, or
     * all three language lists are empty. Only the exact string "sendMessage" chooses in-app
     * messages; any other sendType, null included, sends email.
     */
    public void sendMessageOrEmail(AuthoredUser authoredUser, NoticeEocInfoDTO noticeEocInfoDTO, String sendType) {
        log.info("[NoticeEocInfoService.sendMessageOrEmail.noticeEocInfoDTO]:{}", noticeEocInfoDTO);
        List<NoticeEocInfoDTO.NoticeEocUser> noticeEocUserList = noticeEocInfoDTO.getUsers();
        if (CollectionUtils.isEmpty(noticeEocUserList)) {
            throw ErrorCodeEnum.NOTICE_EOC_INFO_USER_IS_EMPTY.getBusinessException();
        }
        NoticeEocInfoDTO.NoticeEocMessage noticeEocMessage = noticeEocInfoDTO.getMessage();
        if (null == noticeEocMessage) {
            throw ErrorCodeEnum.NOTICE_EOC_INFO_MESSAGE_IS_EMPTY.getBusinessException();
        }
        List<String> zhCNMsgList = noticeEocMessage.getZhCN();
        List<String> zhTWMsgList = noticeEocMessage.getZhTW();
        List<String> enUSMsgList = noticeEocMessage.getEnUS();
        // Text in any one language is enough to pass. For example, zhCN holding one line with zhTW
        // and enUS null passes, and a zh-TW recipient then gets a null msg.
        if (CollectionUtils.isEmpty(zhCNMsgList) && CollectionUtils.isEmpty(zhTWMsgList) && CollectionUtils.isEmpty(enUSMsgList)) {
            throw ErrorCodeEnum.NOTICE_EOC_INFO_MESSAGE_IS_EMPTY.getBusinessException();
        }
        Map<String, List<String>> messageMap = new HashMap<>();
        messageMap.put("zh_CN", zhCNMsgList);
        messageMap.put("zh_TW", zhTWMsgList);
        messageMap.put("en_US", enUSMsgList);
        NoticeEocInfoDTO.NoticeEocMessageDetail messageDetail = noticeEocInfoDTO.getMessageDetail();
        // Headers and rows are built once per language rather than per user, so every recipient
        // with the same language shares the same list objects.
        Map<String, List> headerMap = new HashMap<>();
        headerMap.put("zh_CN", dealMessageDetailHeader(messageDetail, "zh_CN"));
        headerMap.put("zh_TW", dealMessageDetailHeader(messageDetail, "zh_TW"));
        headerMap.put("en_US", dealMessageDetailHeader(messageDetail, "en_US"));
        Map<String, List> tableDataMap = new HashMap<>();
        tableDataMap.put("zh_CN", dealMessageDetailTableData(messageDetail, "zh_CN"));
        tableDataMap.put("zh_TW", dealMessageDetailTableData(messageDetail, "zh_TW"));
        tableDataMap.put("en_US", dealMessageDetailTableData(messageDetail, "en_US"));
        if ("sendMessage".equals(sendType)) {
            this.sendMessage(authoredUser, noticeEocUserList, messageMap, headerMap, tableDataMap);
        } else {
            this.sendEmail(authoredUser, noticeEocUserList, messageMap, headerMap, tableDataMap);
        }
    }

    /**
     * Each user gets a MessageDO with a fresh gid, pushed to the client right away and collected
     * into one batch. The batch is saved once the loop ends. An exception from the push leaves the
     * loop, so nothing from that call is saved.
     */
    private void sendMessage(AuthoredUser authoredUser, List<NoticeEocInfoDTO.NoticeEocUser> noticeEocUserList,
                             Map<String, List<String>> messageMap, Map<String, List> headerMap, Map<String, List> tableDataMap) {
        List<MessageBatchUserDTO> messageBatchUserDTOS = new ArrayList<>();
        for (NoticeEocInfoDTO.NoticeEocUser noticeEocUser : noticeEocUserList) {
            String langName = this.getLangName(noticeEocUser.getLocale());
            Map<String, Object> contentMap = new HashMap<>();
            // Here msg is stored as a JSON string of the line list, while sendEmail passes the raw
            // list.
            contentMap.put("msg", JsonUtils.objectToString(messageMap.get(langName)));
            contentMap.put("userName", noticeEocUser.getUserName());
            contentMap.put("language", langName);
            contentMap.put("contentLink", envProperties.getConsoleUri());
            contentMap.put("headers", headerMap.get(langName));
            contentMap.put("data", tableDataMap.get(langName));

            MessageDO messageDO = new MessageDO();
            // A new random gid is made per recipient, so no two messages in a batch share an id.
            messageDO.setGid(java.util.UUID.randomUUID().toString());
            messageDO.setUserId(noticeEocUser.getUserId());
            messageDO.setUserName(noticeEocUser.getUserName());
            messageDO.setType("EOC");
            messageDO.setContent(contentMap);
            messageDO.setTenantId(authoredUser.getTenantId());
            messageDO.setSendDate(LocalDateTime.now());
            messageDO.setNoticeMobileApp(true);
            List<String> userList = new ArrayList<>();
            // This one-element list serves as both the push target and the batch's userIdList, so
            // each batch entry names exactly one user.
            userList.add(noticeEocUser.getUserId());

            //保存消息中心用的对象
            MessageBatchUserDTO messageBatchUserDTO = new MessageBatchUserDTO();
            messageBatchUserDTO.setMessage(messageDO);
            messageBatchUserDTO.setTenantId(authoredUser.getTenantId());
            messageBatchUserDTO.setUserIdList(userList);
            messageBatchUserDTOS.add(messageBatchUserDTO);

            aimService.sendMessageToClient(authoredUser.getToken(), authoredUser.getTenantId(), userList, messageDO);
        }
        // All collected entries are saved in a single call after every push has been sent.
        aimService.saveNewMessage(authoredUser, messageBatchUserDTOS);
        log.info("NoticeEocInfoService-messageBatchUserDTOS:{}", JsonUtils.objectToString(messageBatchUserDTOS));
    }

    /**
     * Each recipient's email data is filled from the language-keyed maps and sent with that
     * language's template. Any exception is logged with the user and the loop moves on to the next
     * recipient.
     */
    private void sendEmail(AuthoredUser authoredUser, List<NoticeEocInfoDTO.NoticeEocUser> noticeEocUserList,
                           Map<String, List<String>> messageMap, Map<String, List> headerMap, Map<String, List> tableDataMap) {
        Map<String, String> emailTemplateIdMap = new HashMap<>();
        // The template id is chosen by language key. A locale such as ja-JP becomes ja_JP, which
        // has no entry here, so a null template id is passed.
        emailTemplateIdMap.put("zh_CN", "ATHENA_NOTIFICATION_ZH_CH");
        emailTemplateIdMap.put("zh_TW", "ATHENA_NOTIFICATION_ZH_TW");
        emailTemplateIdMap.put("en_US", "ATHENA_NOTIFICATION_EN_US");
        for (NoticeEocInfoDTO.NoticeEocUser noticeEocUser : noticeEocUserList) {
            try {
                String langName = this.getLangName(noticeEocUser.getLocale());
                Map<String, Object> emailDataMap = new HashMap<>();
                emailDataMap.put("userName", noticeEocUser.getUserName());
                emailDataMap.put("msg", messageMap.get(langName));
                emailDataMap.put("contentLink", envProperties.getConsoleUri());
                emailDataMap.put("tenantId", authoredUser.getTenantId());
                emailDataMap.put("tenantName", authoredUser.getTenantName());
                emailDataMap.put("headers", headerMap.get(langName));
                emailDataMap.put("data", tableDataMap.get(langName));
                sendEmailService.sendEmailWithTemplate(emailTemplateIdMap.get(langName), noticeEocUser.getEmailAddress(), emailDataMap, null);
                log.info("NoticeEocInfoService-emailDataMap:{}", JsonUtils.objectToString(emailDataMap));
            } catch (Exception e) {
                // Only the exception message is logged, and that recipient is skipped, so one
                // failed address doesn't stop the others.
                log.warn("NoticeEocInfoService-sendEmail:{}，errorMessage：{}", noticeEocUser, e.getMessage());
            }
        }
    }

    /**
     * A null or empty locale falls back to zh-CN, and hyphens become underscores, so "en-US" gives
     * "en_US". Case is kept, so "en-us" gives "en_us", which matches no map key.
     */
    private String getLangName(String locale) {
        String langName = StringUtils.isEmpty(locale) ? "zh-CN" : locale;
        return langName.replace("-", "_");
    }

    /**
     * Returns an empty list when there is no detail. Otherwise it returns three columns, each
     * holding a key and a name localized to langName. The keys match the properties set through
     * setDescription, setErrorNum and setDetail on the rows.
     */
    private List<Map<String, Object>> dealMessageDetailHeader(NoticeEocInfoDTO.NoticeEocMessageDetail messageDetail, String langName) {
        LinkedList<Map<String, Object>> headerList = new LinkedList<>();
        if (null == messageDetail) {
            return headerList;
        }
        // The array sets the column order, because iterating the HashMap would not keep one.
        String[] headerArr = {"description", "errorNum", "detail"};
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("description", DESCRIPTION_NAME);
        headerMap.put("errorNum", ERROR_NUM_NAME);
        headerMap.put("detail", DETAIL_NAME);
        for (String key : headerArr) {
            Map headerDetailMap = new HashMap<>();
            headerDetailMap.put("key", key);
            headerDetailMap.put("name", messageUtils.getMessageByLanguage(headerMap.get(key), langName));
            headerList.add(headerDetailMap);
        }
        return headerList;
    }

    /**
     * A row is added for a category only when its count is non-null and non-zero, in the order
     * user, department, duty. For example, userErrorNum 3, deptErrorNum 0 and dutyErrorNum null
     * give a single row carrying 3 and the user error data.
     */
    private List<NoticeEocDetailDTO> dealMessageDetailTableData(NoticeEocInfoDTO.NoticeEocMessageDetail messageDetail, String langName) {
        List<NoticeEocDetailDTO> tableDataList = new ArrayList<>();
        if (null == messageDetail) {
            return tableDataList;
        }
        // The null check comes first because comparing a null count with 0 would throw while
        // unboxing.
        if (null != messageDetail.getUserErrorNum() && messageDetail.getUserErrorNum() != 0) {
            NoticeEocDetailDTO detailDTO = new NoticeEocDetailDTO();
            detailDTO.setDescription(messageUtils.getMessageByLanguage(USER_ERROR_DES, langName));
            detailDTO.setErrorNum(messageDetail.getUserErrorNum());
            detailDTO.setDetail(messageDetail.getUserErrorDatas());
            tableDataList.add(detailDTO);
        }
        if (null != messageDetail.getDeptErrorNum() && messageDetail.getDeptErrorNum() != 0) {
            NoticeEocDetailDTO detailDTO = new NoticeEocDetailDTO();
            detailDTO.setDescription(messageUtils.getMessageByLanguage(DEPT_ERROR_DES, langName));
            detailDTO.setErrorNum(messageDetail.getDeptErrorNum());
            detailDTO.setDetail(messageDetail.getDeptErrorDatas());
            tableDataList.add(detailDTO);
        }
        if (null != messageDetail.getDutyErrorNum() && messageDetail.getDutyErrorNum() != 0) {
            NoticeEocDetailDTO detailDTO = new NoticeEocDetailDTO();
            detailDTO.setDescription(messageUtils.getMessageByLanguage(DUTY_ERROR_DES, langName));
            detailDTO.setErrorNum(messageDetail.getDutyErrorNum());
            detailDTO.setDetail(messageDetail.getDutyErrorDatas());
            tableDataList.add(detailDTO);
        }
        return tableDataList;
    }

}
