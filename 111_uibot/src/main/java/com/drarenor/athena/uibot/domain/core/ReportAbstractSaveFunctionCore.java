/*
 * Saves a batch of report function components to MongoDB in two phases. cover turns the request's
 * "operValue" list of maps into function records and counts duplicates within the batch, returning
 * a new instance that carries them along with the operator and sync flag. execute then walks those
 * records, looks each one up, decides insert or update, validates uniqueness against both the
 * batch counts and the database, and queues write operations. Writes start only after every row
 * has passed validation, inserts first and then updates, so a failing row stops the run before
 * anything is written.
 */
package com.drarenor.athena.uibot.domain.core;

import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.uibot.domain.AFCOperationDTO;
import com.drarenor.athena.uibot.domain.ReportMongoDBOPerationDTO;
import com.drarenor.athena.uibot.domain.po.ReportMongoFunctionPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoFunctionParamsPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBTemplate;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * 功能：用于保存量表功能组件信息
 */

@Data
@NoArgsConstructor
@AllArgsConstructor
@SuperBuilder
@Service("fun_saveReportFunction")
public class ReportAbstractSaveFunctionCore extends ReportAbstractCore {

	/**
	 * 待保存或编辑的功能组件集合
	 */
	List<ReportMongoFunctionPO> functionList;

	/**
	 * 待保存或编辑的组件操作台参数集合
	 */
	private List<ReportMongoFunctionParamsPO> functionParams;

	/**
	 * 判断入参中是否有data重复
	 */
	private Map<String, Integer> checkUniqueMap;

	/**
	 * 判断入参中是否有效data重复
	 */
	private Map<String, Integer> checkVersionMap;

	/**
	 * Returns an empty function record, which getReportPO, isUnique and isisUniqueVersion pass to
	 * the mapper alongside each query.
	 */
	@Override
	public ReportMongoPO getMongoPO() {
		return ReportMongoFunctionPO.builder().build();
	}

	/**
	 * Builds a fresh instance rather than filling this one, so execute must be called on the
	 * returned object. An absent or empty "operValue" list yields an instance with no function
	 * list, which execute answers with the noData message.
	 */
	@Override
	public ReportAbstractCore cover(AFCOperationDTO afcOperationDTO) {
		Map<String, Object> operMap = afcOperationDTO.getOperValueMap();
		List<Map<String, Object>> reportFunList = (List<Map<String, Object>>) MapUtils.getObject(operMap, "operValue");

		if (CollectionUtils.isEmpty(reportFunList)) {
			return ReportAbstractSaveFunctionCore.builder().build();
		}

		List<ReportMongoFunctionPO> reportFunctionList = Lists.newArrayList();
		Map<String, Integer> uniqueMap = Maps.newHashMap();
		Map<String, Integer> versionMap = Maps.newHashMap();
		reportFunList.forEach(mongoFunction -> {

			// Identity of a component without its version; for example, applyCode A,
			// functionTypecode T and functionCode F give "A-T-F". A missing value becomes the text
			// "null" in the key.
			String key = MapUtils.getString(mongoFunction, "applyCode") + "-"
					+ MapUtils.getString(mongoFunction, "functionTypecode") + "-"
					+ MapUtils.getString(mongoFunction, "functionCode");
			// Only rows flagged effective are counted here, so two effective rows with key A-T-F
			// leave {A-T-F=2}, which later makes isisUniqueVersion fail.
			boolean effective = MapUtils.getBooleanValue(mongoFunction, "effective");
			if (effective) {
				String versionKey = key;
				if (versionMap.containsKey(versionKey)) {
					versionMap.put(versionKey, MapUtils.getIntValue(versionMap, versionKey) + 1);
				} else {
					versionMap.put(versionKey, 1);
				}
			}
			// The version is appended with no separator: A-T-F with version 1 gives "A-T-F1".
			// isUnique rebuilds the same string from the record fields, so both places must build
			// it the same way.
			String uniqueKey = key + MapUtils.getString(mongoFunction, "version");
			if (uniqueMap.containsKey(uniqueKey)) {
				uniqueMap.put(uniqueKey, MapUtils.getIntValue(uniqueMap, uniqueKey) + 1);
			} else {
				uniqueMap.put(uniqueKey, 1);
			}

			// In a sync run the incoming id is dropped, so settingOper decides insert or update
			// only from the database lookup; otherwise a present id marks the row as an edit of a
			// stored record.
			reportFunctionList.add(ReportMongoFunctionPO.builder()
					.uniqueId(afcOperationDTO.isSyn() ? null : MapUtils.getLong(mongoFunction, "id"))
					.uniqueKey(uniqueKey)
					.functionTypecode(MapUtils.getString(mongoFunction, "functionTypecode"))
					.functionTypename(MapUtils.getString(mongoFunction, "functionTypename"))
					.functionCode(MapUtils.getString(mongoFunction, "functionCode"))
					.remark(MapUtils.getString(mongoFunction, "remark"))
					.applyCode(MapUtils.getString(mongoFunction, "applyCode"))
					.applyName(MapUtils.getString(mongoFunction, "applyName"))
					.effective(MapUtils.getBoolean(mongoFunction, "effective", false))
					.version(MapUtils.getString(mongoFunction, "version"))
					.status(MapUtils.getString(mongoFunction, "status"))
					.order(MapUtils.getInteger(mongoFunction, "order", 0))
					.createUser(afcOperationDTO.getAuthoredUser().getTenantId())
					.updateUser(afcOperationDTO.getAuthoredUser().getTenantId())
					.createDate(LocalDateTime.now())
					.modifyDate(LocalDateTime.now())
					.build());

		});

		// Also carries isSyn, oper and modular, which execute uses to pick the template and to
		// choose which checks apply.
		return ReportAbstractSaveFunctionCore.builder().functionList(reportFunctionList)
				.checkUniqueMap(uniqueMap)
				.checkVersionMap(versionMap)
				.createUser(afcOperationDTO.getAuthoredUser().getTenantId())
				.updateUser(afcOperationDTO.getAuthoredUser().getTenantId())
				.createDate(LocalDateTime.now())
				.isSyn(afcOperationDTO.isSyn())
				.modifyDate(LocalDateTime.now())
				.modular(afcOperationDTO.getModular())
				.oper(afcOperationDTO.getOper())
				.build();
	}

	@Override
	public ReportDataReturnVO execute() {

		ReportDataReturnSaveVO vo = new ReportDataReturnSaveVO();

		if (CollectionUtils.isEmpty(functionList)) {
			vo.setMessage(exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.saveReportFunction.noData"));
			vo.setResult(false);
			return vo;
		}

		// One template serves the whole loop; each row is placed into it before any query is taken
		// from it, and isUnique and isisUniqueVersion read the current row back from it.
		ReportMongoDBTemplate reportMongoDBTemplate = super.getReportTemplate(oper, modular);
		List<ReportMongoDBOPerationDTO> saveDto = Lists.newArrayList();
		List<ReportMongoDBOPerationDTO> updateDto = Lists.newArrayList();
		vo.setResult(true);

		for (ReportMongoFunctionPO reportFunctionPO : functionList) {

			reportFunctionPO.setEnv(envProperties.getAfcEnv());
			// Reset before settingOper, which sets it to true only for rows that will update a
			// stored record.
			reportFunctionPO.setUpdate(false);
			reportMongoDBTemplate.setReportMongoPO(reportFunctionPO);

			// Looks up the stored record with the template's queryInfo query, taken after the
			// current row was placed in the template.
			ReportMongoPO reportMongoPO = getReportPO(reportMongoDBTemplate);
			// An edit whose stored record is missing is skipped without a message, leaving the
			// result true.
			if (checkDataExit(reportFunctionPO, reportMongoPO)) {
				continue;
			}

			settingOper(reportFunctionPO, reportMongoPO, reportMongoDBTemplate);

			// The first row that fails validation ends the run; rows checked earlier were only
			// queued, so nothing has been written yet.
			String message = checkDataMessage(reportFunctionPO, reportMongoPO, reportMongoDBTemplate);
			if (StringUtils.hasText(message)) {
				vo.setMessage(message);
				vo.setResult(false);
				return vo;
			}

			// The template's record is the same object as reportFunctionPO, so this sets the row's
			// status from its update flag and incoming status.
			reportMongoDBTemplate.getReportMongoPO().setStatus(super.geStatus(reportFunctionPO.isUpdate(), reportFunctionPO.getStatus(), "local"));
			// Updates pass the stored record and inserts pass the incoming row, together with the
			// template's queryInfo query and update.
			ReportMongoDBOPerationDTO dbDTO = ReportMongoDBOPerationDTO.builder()
					.reportMongoPO(reportFunctionPO.isUpdate() ? reportMongoPO : reportFunctionPO)
					.collectionName(reportMongoDBTemplate.getCollectionName())
					.query(reportMongoDBTemplate.getQuery("queryInfo"))
					.update(reportMongoDBTemplate.getUpdate())
					.build();
			if (reportFunctionPO.isUpdate()) {
				updateDto.add(dbDTO);
			} else {
				saveDto.add(dbDTO);
			}
		}

		// Inserts run before updates. An exception from any write stops the remaining ones and is
		// reported through the message; writes already made are not undone here.
		try {
			if (CollectionUtils.isNotEmpty(saveDto)) {
				saveDto.forEach(dto -> reportMongoDBMapper.save(dto));
			}
			if (CollectionUtils.isNotEmpty(updateDto)) {
				updateDto.forEach(dto -> reportMongoDBMapper.update(dto));
			}
			vo.setResult(true);
		} catch (Exception E) {
			vo.setMessage(String.format(exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.saveReportFunction.exception"), E));
			vo.setResult(false);
		}

		return vo;
	}

	/**
	 * 从Mongo库查询data
	 *
	 * @param reportMongoDBTemplate 继承data模型
	 * @return mongo po
	 */
	private ReportMongoPO getReportPO(ReportMongoDBTemplate reportMongoDBTemplate) {
		// A null result is taken by checkDataExit and settingOper to mean no stored record exists.
		ReportMongoDBOPerationDTO dbDTO = ReportMongoDBOPerationDTO.builder()
				.query(reportMongoDBTemplate.getQuery("queryInfo"))
				.collectionName(reportMongoDBTemplate.getCollectionName())
				.reportMongoPO(getMongoPO())
				.build();

		//从Mongo库查data
		return reportMongoDBMapper.get(dbDTO);
	}

	/**
	 * 判断功能组件唯一性，同一业务域同一类功能同一组件同一版本只允许有一条记录
	 *
	 * @param reportMongoDBTemplate po继承data模型
	 * @return boolean
	 */
	private boolean isUnique(ReportMongoDBTemplate reportMongoDBTemplate) {

		// The template's record is the current row, placed there by execute before this call.
		ReportMongoFunctionPO reportMongoFunctionPO = (ReportMongoFunctionPO) reportMongoDBTemplate.getReportMongoPO();
		String key = reportMongoFunctionPO.getApplyCode() + "-" + reportMongoFunctionPO.getFunctionTypecode() + "-" + reportMongoFunctionPO.getFunctionCode() + reportMongoFunctionPO.getVersion();
		// A count above 1 means the same key and version occurs more than once in this batch; for
		// example, two rows A-T-F with version 1 give {A-T-F1=2}.
		if (checkUniqueMap.get(key) > 1) {
			return false;
		}

		ReportMongoDBOPerationDTO dbDTO = ReportMongoDBOPerationDTO.builder()
				.query(reportMongoDBTemplate.getQuery("checkUnique"))
				.collectionName(reportMongoDBTemplate.getCollectionName())
				.reportMongoPO(getMongoPO())
				.build();

		// Any stored record matched by the checkUnique query counts as a clash.
		List<ReportMongoPO> reportMongoPOList = reportMongoDBMapper.getCollection(dbDTO);
		if (CollectionUtils.isNotEmpty(reportMongoPOList)) {
			return false;
		}

		return true;
	}

	/**
	 * 判断功能组件有效唯一性，同一业务域同一类功能同一组件只允许有一个有效版本，同步时不校验
	 *
	 * @param reportMongoDBTemplate po继承data模型
	 * @return boolean
	 */
	private boolean isisUniqueVersion(ReportMongoDBTemplate reportMongoDBTemplate) {
		// Sync runs skip both the batch check and the database check.
		if (isSyn) {
			return true;
		}
		ReportMongoFunctionPO reportMongoFunctionPO = (ReportMongoFunctionPO) reportMongoDBTemplate.getReportMongoPO();
		String key = reportMongoFunctionPO.getApplyCode() + "-" + reportMongoFunctionPO.getFunctionTypecode() + "-" + reportMongoFunctionPO.getFunctionCode();
		// checkVersionMap counts only effective rows, so the batch lookup is done only for
		// effective rows.
		if (reportMongoFunctionPO.getEffective() && MapUtils.isNotEmpty(checkVersionMap)) {
			if (checkVersionMap.get(key) > 1) {
				return false;
			}
		}

		// Non-effective rows pass without a database query.
		if (reportMongoDBTemplate.getReportMongoPO().getEffective()) {
			ReportMongoDBOPerationDTO dbDTO = ReportMongoDBOPerationDTO.builder()
					.query(reportMongoDBTemplate.getQuery("checkVersion"))
					.collectionName(reportMongoDBTemplate.getCollectionName())
					.reportMongoPO(getMongoPO())
					.build();

			List<ReportMongoPO> reportMongoPOList = reportMongoDBMapper.getCollection(dbDTO);
			if (CollectionUtils.isNotEmpty(reportMongoPOList)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * 非同步且带id时，校验库中data是否不存在
	 *
	 * @param reportFunctionPO 入参data
	 * @param reportMongoPO    db查出data
	 * @return 库中不存在时返回true，跳过该条
	 */
	private boolean checkDataExit(ReportMongoFunctionPO reportFunctionPO, ReportMongoPO reportMongoPO) {
		// Only non-sync rows sent with an id can be skipped; rows without an id and sync rows
		// always go on.
		if (!isSyn && reportFunctionPO.getUniqueId() != null) {
			return reportMongoPO == null;
		}
		return false;
	}

	/**
	 * 根据入参和查询出的data，设定updateOper的值
	 * 1. syn，有值就更新，反之新增，重新生成uniqueId，isUpdate=false
	 * 2. notsyn，有id就更新，isUpdate=true，没有则生成uniqueId
	 *
	 * @param reportFunctionPO      入参data
	 * @param reportMongoPO         db查出data
	 * @param reportMongoDBTemplate mongo db公共op模板
	 */
	private void settingOper(ReportMongoFunctionPO reportFunctionPO, ReportMongoPO reportMongoPO, ReportMongoDBTemplate reportMongoDBTemplate) {
		// Non-sync case: an id means update, and the stored uniqueId is written onto the row
		// through the template; reportMongoPO is non-null here because checkDataExit already
		// skipped rows whose record is missing. No id means insert with a new Snowflake id.
		if (!isSyn) {
			if (reportFunctionPO.getUniqueId() != null) {
				reportFunctionPO.setUpdate(true);
				reportMongoDBTemplate.getReportMongoPO().setUniqueId(reportMongoPO.getUniqueId());
			} else {
				reportFunctionPO.setUniqueId(SnowflakeIdWorker.getInstance().newId());
			}
		}

		// Sync case: the lookup alone decides, so no stored record means insert with a new id, and
		// otherwise the row updates the stored record and keeps its uniqueId.
		if (isSyn) {
			if (reportMongoPO == null) {
				reportFunctionPO.setUniqueId(SnowflakeIdWorker.getInstance().newId());
				reportFunctionPO.setUpdate(false);
			} else {
				reportFunctionPO.setUpdate(true);
				reportMongoDBTemplate.getReportMongoPO().setUniqueId(reportMongoPO.getUniqueId());
			}
		}
	}

	/**
	 * 校验生成功能信息
	 *
	 * @param reportFunctionPO      入参data
	 * @param reportMongoPO         db查出data
	 * @param reportMongoDBTemplate mongo db公共op模板
	 */
	private String checkDataMessage(ReportMongoFunctionPO reportFunctionPO, ReportMongoPO reportMongoPO, ReportMongoDBTemplate reportMongoDBTemplate) {
		// Checks run in order: missing stored record, then a duplicate key and version in the
		// batch or database, then a second effective version. The uniqueness failure returns at
		// once, and a failed version check replaces any earlier message.
		String message = "";
		//isUpdate=true,则加载出来的data不能为null
		if (reportFunctionPO.isUpdate() && reportMongoPO == null) {
			message = exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.saveReportFunction.noConfigData");
		}
		boolean isUnique = isUnique(reportMongoDBTemplate);
		if (!isUnique) {
			return String.format(exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.saveReportFunction.hasCode"), reportFunctionPO.getApplyCode(), reportFunctionPO.getFunctionTypecode(), reportFunctionPO.getFunctionCode());
		}
		boolean checkVersion = isisUniqueVersion(reportMongoDBTemplate);
		if (!checkVersion) {
			message = String.format(exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.saveReportFunction.hasRepeatData"), reportFunctionPO.getApplyCode(), reportFunctionPO.getFunctionTypecode(), reportFunctionPO.getFunctionCode());
		}
		return message;
	}

}
