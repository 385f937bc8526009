/*
 * Turns activity-log queue messages into ActivityLog rows and clears matching error flags.
 * handleQueueMessage parses each JSON message and branches on appId. For PTM it looks up an
 * existing row by app, tenant, process serial number, activity UID, task UID and an optional task
 * card id, then either updates that row or inserts a new one. ATMC messages are always inserted.
 * Dates use the pattern yyyy-MM-dd HH:mm:ss, and a value that fails to parse is logged and
 * skipped, so the row is still saved. Last, messages whose state is 3 mark the matching
 * ErrorMessage rows as no longer in error.
 */
package com.drarenor.athena.itsys.api.service.processor;

import com.drarenor.athena.itsys.dao.ActivityLogDao;
import com.drarenor.athena.itsys.dao.ErrorMessageDao;
import com.drarenor.athena.itsys.enums.ActivityLogConditionEnum;
import com.drarenor.athena.itsys.enums.ActivityLogJsonAttributeEnum;
import com.drarenor.athena.itsys.enums.AppTypeEnum;
import com.drarenor.athena.itsys.enums.MessageQueueTypeEnum;
import com.drarenor.athena.itsys.model.ActivityLog;
import com.drarenor.athena.itsys.model.ErrorMessage;
import com.drarenor.http.client.DWHttpClient;
import com.drarenor.http.client.exception.DWHttpFailedException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ActivityLogConsumeProcessor extends AbstractConsumeProcessor {

	@Autowired
	private ActivityLogDao activityLogDao;
	@Autowired
	private ErrorMessageDao errorMessageDao;

	@Autowired
	protected DWHttpClient dwHttpClient;

	/**
	 * One shared Jackson mapper reads both the incoming message and the JSON text nested inside
	 * some of its fields.
	 */
	ObjectMapper mapper = new ObjectMapper();

	public ActivityLogConsumeProcessor() {
		// Tags this processor with the activity-log queue type, through the queueType field it
		// inherits from AbstractConsumeProcessor.
		queueType = MessageQueueTypeEnum.ACTIVITY_LOG_QUEUE;
	}

	@Override
	protected void handleQueueMessage(String pMessage) throws Exception {
		final JsonNode tMessageNode = mapper.readTree(pMessage);
		if(tMessageNode.get(ActivityLogJsonAttributeEnum.appId.toString()) != null && tMessageNode.get(ActivityLogJsonAttributeEnum.appId.toString()).asText().equals(AppTypeEnum.PTM.getType())) {

			// The lookup keys come from ActivityLogConditionEnum. tenantId, processSerialNumber,
			// activityUID and taskUid are read with no null check, so a PTM message must carry all
			// four fields.
			Map<String, String> tActivityLogCondition = new HashMap<>();
			tActivityLogCondition.put(ActivityLogConditionEnum.APP_ID.toString(), tMessageNode.get(ActivityLogJsonAttributeEnum.appId.toString()).asText());
			tActivityLogCondition.put(ActivityLogConditionEnum.TENANT_ID.toString(), tMessageNode.get(ActivityLogJsonAttributeEnum.tenantId.toString()).asText());
			tActivityLogCondition.put(ActivityLogConditionEnum.PROCESS_SERIAL_NUMBER.toString(), tMessageNode.get(ActivityLogJsonAttributeEnum.processSerialNumber.toString()).asText());
			tActivityLogCondition.put(ActivityLogConditionEnum.ACTIVITY_UID.toString(), tMessageNode.get(ActivityLogJsonAttributeEnum.activityUID.toString()).asText());
			// The task card id joins the lookup only when the message has one.
			if(tMessageNode.get(ActivityLogJsonAttributeEnum.taskCardId.toString())!=null) {
				tActivityLogCondition.put(ActivityLogConditionEnum.TASK_CARD_ID.toString(), tMessageNode.get(ActivityLogJsonAttributeEnum.taskCardId.toString()).asText());
			}
			tActivityLogCondition.put(ActivityLogConditionEnum.TASK_UID.toString(), tMessageNode.get(ActivityLogJsonAttributeEnum.taskUid.toString()).asText());

			//查出Activity有沒有存在
			List<ActivityLog> tActivityLogs = activityLogDao.fetch(tActivityLogCondition);
			// If several rows match, only the first one returned by fetch is updated.
			if (!tActivityLogs.isEmpty()) {
				this.updateActivityLog(tActivityLogs.get(0), tMessageNode);
			} else {
				this.saveActivityLog(tMessageNode);
			}
		} else if (tMessageNode.get(ActivityLogJsonAttributeEnum.appId.toString()).asText().equals(AppTypeEnum.ATMC.getType())){
			this.saveActivityLog(tMessageNode);
		}

		// Runs after whichever branch was taken, and also for app types that stored nothing above.
		this.updateFinishedActivityErrorLog(tMessageNode);

	}

	/**
	 * 當Activity不存在的時候
	 * @param pMessageNode json
	 */
	protected ActivityLog saveActivityLog(JsonNode pMessageNode) throws DWHttpFailedException, ClientProtocolException, URISyntaxException,
			IOException, ParseException {
		// Builds a new entity from whichever fields are present. Missing fields stay at their
		// defaults, so a partial message still produces a row.
		ActivityLog tActivityLog = new ActivityLog();

		if(pMessageNode.get(ActivityLogJsonAttributeEnum.operate.toString())!=null) {
			tActivityLog.setOperate(pMessageNode.get(ActivityLogJsonAttributeEnum.operate.toString()).asText());
		}
		if(pMessageNode.get(ActivityLogJsonAttributeEnum.sourceNo.toString())!=null) {
			tActivityLog.setSourceNo(pMessageNode.get(ActivityLogJsonAttributeEnum.sourceNo.toString()).asText());
		}
		if(pMessageNode.get(ActivityLogJsonAttributeEnum.agentPerformerId.toString())!=null) {
			tActivityLog.setAgentPerformerId(pMessageNode.get(ActivityLogJsonAttributeEnum.agentPerformerId.toString()).asText());
		}
		if(pMessageNode.get(ActivityLogJsonAttributeEnum.agentPerformerName.toString())!=null) {
			tActivityLog.setAgentPerformerName(pMessageNode.get(ActivityLogJsonAttributeEnum.agentPerformerName.toString()).asText());
		}
		if(pMessageNode.get(ActivityLogJsonAttributeEnum.performerType.toString())!=null) {
			tActivityLog.setPerformerType(pMessageNode.get(ActivityLogJsonAttributeEnum.performerType.toString()).asText());
		}
		try {
			if (pMessageNode.get(ActivityLogJsonAttributeEnum.operateTime.toString()) != null) {
				// A new SimpleDateFormat is made on each parse, so no formatter instance is shared
				// between threads.
				tActivityLog.setOperateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(pMessageNode.get(ActivityLogJsonAttributeEnum.operateTime.toString()).asText()));
			}
		}catch(Exception e){
			log.error(e.getMessage(),e);
		}
		if(pMessageNode.get(ActivityLogJsonAttributeEnum.sourceIds.toString())!=null) {
			// When both sourceNo and sourceIds are present, sourceIds wins, because it is applied
			// second to the same property.
			tActivityLog.setSourceNo(pMessageNode.get(ActivityLogJsonAttributeEnum.sourceIds.toString()).asText());
		}
		if(pMessageNode.get(ActivityLogJsonAttributeEnum.traceId.toString())!=null) {
			tActivityLog.setTraceId(pMessageNode.get(ActivityLogJsonAttributeEnum.traceId.toString()).asText());
		}
		if(pMessageNode.get(ActivityLogJsonAttributeEnum.appId.toString())!=null) {
			tActivityLog.setAppId(pMessageNode.get(ActivityLogJsonAttributeEnum.appId.toString()).asText());
		}
		if(pMessageNode.get(ActivityLogJsonAttributeEnum.processSerialNumber.toString())!=null) {
			tActivityLog.setProcessSerialNumber(pMessageNode.get(ActivityLogJsonAttributeEnum.processSerialNumber.toString()).asText());
		}

		try{
			if(pMessageNode.get(ActivityLogJsonAttributeEnum.createdTime.toString())!=null) {
				tActivityLog.setCreatedTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(pMessageNode.get(ActivityLogJsonAttributeEnum.createdTime.toString()).asText()));
			}
		}catch(Exception e){
			log.error(e.getMessage(),e);
		}
		try {
			if (pMessageNode.get(ActivityLogJsonAttributeEnum.operateTime.toString()) != null) {
				tActivityLog.setOperateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") .parse(pMessageNode.get(ActivityLogJsonAttributeEnum.operateTime.toString()).asText()));
			}
		}catch(Exception e){
			log.error(e.getMessage(),e);
		}
		try {
			if (pMessageNode.get(ActivityLogJsonAttributeEnum.completedTime.toString()) != null) {
				tActivityLog.setCompletedTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(pMessageNode.get(ActivityLogJsonAttributeEnum.completedTime.toString()).asText()));
			}
		}catch(Exception e){
			log.error(e.getMessage(),e);
		}
		if(pMessageNode.get(ActivityLogJsonAttributeEnum.tenantId.toString())!=null) {
			tActivityLog.setTenantId(pMessageNode.get(ActivityLogJsonAttributeEnum.tenantId.toString()).asText());
		}
		if(pMessageNode.get(ActivityLogJsonAttributeEnum.state.toString())!=null) {
			// Jackson's asInt gives 0 for a value it cannot read as a number, so a non-numeric
			// state is stored as 0 rather than failing.
			tActivityLog.setState(pMessageNode.get(ActivityLogJsonAttributeEnum.state.toString()).asInt());
		}
		if(pMessageNode.get(ActivityLogJsonAttributeEnum.subState.toString())!=null) {
			tActivityLog.setSubState(pMessageNode.get(ActivityLogJsonAttributeEnum.subState.toString()).asInt());
		}
		if(pMessageNode.get(ActivityLogJsonAttributeEnum.activityUID.toString())!=null) {
			tActivityLog.setActivityUid(pMessageNode.get(ActivityLogJsonAttributeEnum.activityUID.toString()).asText());
		}

		try{
			if(pMessageNode.get(ActivityLogJsonAttributeEnum.performerId.toString()) != null) {
				//ptmid是String 其他app是list 所以要加這段
				if (pMessageNode.get(ActivityLogJsonAttributeEnum.appId.toString()).asText().equals("ptm")) {
					tActivityLog.setPerformerId(pMessageNode.get(ActivityLogJsonAttributeEnum.performerId.toString()).asText());
				} else{
					// A value that is not an array fails this cast. The catch below logs it and
					// leaves the performer id unset.
					ArrayNode arrayNode = (ArrayNode)mapper.readTree(pMessageNode.get(ActivityLogJsonAttributeEnum.performerId.toString()).toString());
					// An empty array leaves the performer id unset rather than failing on get(0).
					if(arrayNode.size()!=0){
						tActivityLog.setPerformerId(arrayNode.get(0).asText());
					}
				}
			}
		}catch(Exception e){
			log.error(e.getMessage(),e);
		}
		try{
			if(pMessageNode.get(ActivityLogJsonAttributeEnum.performerName.toString())!=null) {
				// Follows the same rule as performerId: plain text for "ptm", otherwise the first
				// element of a JSON array.
				if (pMessageNode.get(ActivityLogJsonAttributeEnum.appId.toString()).asText().equals("ptm")) {
					tActivityLog.setPerformerName(pMessageNode.get(ActivityLogJsonAttributeEnum.performerName.toString()).asText());
				} else {
					ArrayNode arrayNode = (ArrayNode)mapper.readTree(pMessageNode.get(ActivityLogJsonAttributeEnum.performerName.toString()).toString());
					if(arrayNode.size()!=0){
						tActivityLog.setPerformerName(arrayNode.get(0).asText());
					}
				}
			}
		}catch(Exception e){
			log.error(e.getMessage(),e);
		}
		if(pMessageNode.get(ActivityLogJsonAttributeEnum.activityCode.toString())!=null) {
			tActivityLog.setActivityCode(pMessageNode.get(ActivityLogJsonAttributeEnum.activityCode.toString()).asText());
		}
		if(pMessageNode.get(ActivityLogJsonAttributeEnum.activityType.toString())!=null) {
			tActivityLog.setActivityType(pMessageNode.get(ActivityLogJsonAttributeEnum.activityType.toString()).asText());
		}

		try{
			if(pMessageNode.get(ActivityLogJsonAttributeEnum.activityName.toString())!=null) {
				// activityName holds JSON as a string, so asText() returns that text and it is
				// parsed a second time. For example,
				// "{\"zh_TW\":\"a\",\"zh_CN\":\"b\",\"en_US\":\"c\"}" fills all three locale
				// names.
				JsonNode jsonNode = mapper.readTree(pMessageNode.get(ActivityLogJsonAttributeEnum.activityName.toString()).asText());
				// A missing locale key throws when asText() is called on null. The catch then
				// keeps the names already set and skips the rest, so if zh_CN is absent, en_US is
				// never set either.
				tActivityLog.setActivityNameZhTw(jsonNode.get("zh_TW").asText());
				tActivityLog.setActivityNameZhCn(jsonNode.get("zh_CN").asText());
				tActivityLog.setActivityNameEnUs(jsonNode.get("en_US").asText());
			}
		}catch(Exception e){
			log.error(e.getMessage(),e);
		}

		if(pMessageNode.get(ActivityLogJsonAttributeEnum.taskUid.toString())!=null) {
			tActivityLog.setTaskUid(pMessageNode.get(ActivityLogJsonAttributeEnum.taskUid.toString()).asText());
		}
		if(pMessageNode.get(ActivityLogJsonAttributeEnum.taskCardId.toString())!=null) {
			tActivityLog.setTaskCardId(pMessageNode.get(ActivityLogJsonAttributeEnum.taskCardId.toString()).asText());
		}
		// The build time is the moment of saving, not any time taken from the message.
		tActivityLog.setBuildTime(Calendar.getInstance());
		// Returns whatever the DAO's save hands back for the new entity.
		return activityLogDao.save(tActivityLog);

	}

	/**
	 * 當Activity存在的時候
	 * @param pActivityLog entity
	 * @param pMessageNode json
	 */
	protected void updateActivityLog(ActivityLog pActivityLog, JsonNode pMessageNode) throws ParseException {
		// On an existing row only state, subState and completedTime are refreshed from the
		// message. Identity, performer and name fields keep their stored values.
		if(pMessageNode.get(ActivityLogJsonAttributeEnum.state.toString())!=null) {
			pActivityLog.setState(pMessageNode.get(ActivityLogJsonAttributeEnum.state.toString()).asInt());
		}
		if(pMessageNode.get(ActivityLogJsonAttributeEnum.subState.toString())!=null) {
			pActivityLog.setSubState(pMessageNode.get(ActivityLogJsonAttributeEnum.subState.toString()).asInt());
		}
		try {
			if (pMessageNode.get(ActivityLogJsonAttributeEnum.completedTime.toString()) != null) {
				pActivityLog.setCompletedTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(pMessageNode.get(ActivityLogJsonAttributeEnum.completedTime.toString()).asText()));
			}
		}catch(Exception e){
			log.error(e.getMessage(),e);
		}
		// The last-update time records when this message was processed, independent of the
		// timestamps in the message.
		pActivityLog.setLastUpdateTime(Calendar.getInstance());

		activityLogDao.saveOrupdate(pActivityLog);
	}

	/**
	 * 更新報錯的狀態
	 * @param pMessageNode update json
	 */
	protected void updateFinishedActivityErrorLog(JsonNode pMessageNode) throws ParseException {
		// Acts only when the message's state field equals 3. Any other state, or no state at all,
		// leaves error messages untouched.
		if( pMessageNode.get(ActivityLogJsonAttributeEnum.state.toString())!=null &&
				pMessageNode.get(ActivityLogJsonAttributeEnum.state.toString()).asInt() == 3 ) {
			String processSerialNumber = pMessageNode.get(ActivityLogJsonAttributeEnum.processSerialNumber.toString())!=null?pMessageNode.get(ActivityLogJsonAttributeEnum.processSerialNumber.toString()).asText():null;
			// The activity key for error lookup comes from processActivityOID, not from the
			// activityUID used to match activity logs.
			String activityUid = pMessageNode.get(ActivityLogJsonAttributeEnum.processActivityOID.toString())!=null?pMessageNode.get(ActivityLogJsonAttributeEnum.processActivityOID.toString()).asText():null;

			List<ErrorMessage> tErrorMessages = null;
			// Both keys are needed, so if either is absent no query runs and nothing changes.
			if (processSerialNumber != null && activityUid != null) {
				tErrorMessages = errorMessageDao.getErrorBySerialNumberAndActivityOid(processSerialNumber, activityUid);
			}

			if (tErrorMessages != null && !tErrorMessages.isEmpty()) {

				// Each matching error row is cleared and saved one at a time, so a failing save
				// stops the loop and leaves later rows unchanged.
				for (ErrorMessage tErrorMessage : tErrorMessages) {
					tErrorMessage.setIsError(false);
					errorMessageDao.saveOrupdate(tErrorMessage);
				}
			}
		}
	}

}
