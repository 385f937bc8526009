/*
 * Turns a batch of report-model maps into saved report records, together with their parameter
 * lists and copied cross checks. cover reads the request's "operValue" list and builds a new
 * instance that holds one ReportModelInfo per entry and a count of each apply/report/version key.
 * execute then handles each entry in turn. It sets the environment, looks up any stored record,
 * picks insert or update, fills the node data and validates the entry. All writes are queued
 * during the loop and run only afterwards, in this order: inserts, updates, parameter cores, cross
 * checks.
 */
package com.drarenor.athena.uibot.domain.core;

import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.uibot.domain.AFCOperationDTO;
import com.drarenor.athena.uibot.domain.ReportMongoDBOPerationDTO;
import com.drarenor.athena.uibot.domain.po.ReportModelParamsPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoReportPO;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBTemplate;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * The Spring bean is created empty; cover returns a separate builder-made instance that carries
 * the per-request state, so the bean's own fields are not filled by cover.
 */
@Service(value = "reportModel_saveReportModel")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ReportAbstractSaveModelCore extends ReportAbstractCore{

	/**
	 * One entry per element of the request's "operValue" list, built by cover and consumed in
	 * order by execute.
	 */
	private List<ReportModelInfo> reportModelInfos;

	/**
	 * Occurrence count per key within the submitted batch, where the key is applyCode + "-" +
	 * reportCode + version; isUnique rebuilds the same key to detect duplicates inside one
	 * request.
	 */
	private Map<String,Integer> checkUniqueMap;

	@Override
	public ReportMongoPO getMongoPO() {
		// Used as the PO argument of every lookup in getReportPO and isUnique.
		return ReportMongoReportPO.builder().build();
	}

	@Override
	public ReportAbstractCore cover(AFCOperationDTO afcOperationDTO) {
		Map<String,Object> operMap = afcOperationDTO.getOperValueMap();
		List<Map<String, Object>> reportFunList = (List<Map<String, Object>>) MapUtils.getObject(operMap, "operValue");
		if(CollectionUtils.isEmpty(reportFunList)){
			return ReportAbstractSaveFunctionCore.builder().build();
		}
		List<ReportModelInfo> reportModelInfos = Lists.newArrayList();
		Map<String,Integer> uniqueMap =  Maps.newHashMap();
		reportFunList.forEach(mongoModel -> {
			// No separator sits between reportCode and version: applyCode "A1", reportCode "R1",
			// version "2" gives "A1-R12".
			String key = MapUtils.getString(mongoModel, "applyCode") + "-"
					+ MapUtils.getString(mongoModel, "reportCode")+  MapUtils.getString(mongoModel, "version");
			// Counting here lets isUnique reject the batch when the same key appears twice, before
			// any database query.
			if(uniqueMap.containsKey(key)){
				uniqueMap.put(key,MapUtils.getIntValue(uniqueMap, key)+1);
			} else {
				uniqueMap.put(key, 1);
			}
			boolean isOriginal = StringUtils.isNotEmpty(MapUtils.getString(mongoModel, "originalId"));
			boolean isSysRole = MapUtils.getBoolean(mongoModel, "isSys", false);
			// An entry with an originalId is never stored as a system report, even if "isSys" is
			// true.
			if(isOriginal && isSysRole){
				isSysRole = false;
			}
			List<Map<String, Object>> reportModelParamsList = (List<Map<String, Object>>) MapUtils.getObject(mongoModel, "reportModelParams");
			List<ReportModelParamsPO> params = Lists.newArrayList();
			reportModelParamsList.forEach( modelParams -> {
				// defaultValue is kept only for parameters marked in use; unused ones store ""
				// regardless of input. A missing "order" becomes -1.
				boolean useParams = MapUtils.getBoolean(modelParams,"isUse");
				params.add(ReportModelParamsPO.builder()
						.paramsId(MapUtils.getLong(modelParams,"paramId"))
						.isUse(useParams)
						.canEdit(MapUtils.getBoolean(modelParams,"canEdit"))
						.defaultValue(useParams? MapUtils.getString(modelParams,"defaultValue"):"")
						.frontValue(MapUtils.getBoolean(modelParams,"frontValue",false))
						.afterValue(MapUtils.getBoolean(modelParams,"afterValue",false))
						.bussinessKey(MapUtils.getString(modelParams,"bussinessKey"))
						.uniqueKey(MapUtils.getString(modelParams,"uniqueKey"))
						.order(MapUtils.getInteger(modelParams,"order",-1))
						.build());
			});

			reportModelInfos.add(
					ReportModelInfo.builder().
							reportMongoReportPO(ReportMongoReportPO.builder()
									.uniqueId(afcOperationDTO.isSyn()?null:MapUtils.getLong(mongoModel, "id",null))
									.uniqueKey(key)
									.reportName(MapUtils.getString(mongoModel, "reportName"))
									.reportCode(MapUtils.getString(mongoModel, "reportCode"))
									.reportInfo(MapUtils.getMap(mongoModel, "reportInfo"))
									.isSys(isSysRole)
									.applyCode(MapUtils.getString(mongoModel, "applyCode"))
									.applyName(MapUtils.getString(mongoModel, "applyName"))
									.lagCode(MapUtils.getString(mongoModel, "lagCode"))
									.lagName(MapUtils.getString(mongoModel, "lagName"))
									.status(MapUtils.getString(mongoModel, "status","0"))
									.nodeCode(MapUtils.getString(mongoModel, "nodeCode"))
									.nodeName(MapUtils.getString(mongoModel, "nodeName"))
									.nodeKey(MapUtils.getString(mongoModel, "nodeKey"))
									.effective(MapUtils.getBoolean(mongoModel, "effective",false))
									.version(MapUtils.getString(mongoModel, "version"))
									.originalId(MapUtils.getString(mongoModel, "originalId"))
									.categoryCode(MapUtils.getString(mongoModel, "categoryCode"))
									.categoryName(MapUtils.getString(mongoModel, "categoryName"))
									.createUser(afcOperationDTO.getAuthoredUser().getTenantId())
									.updateUser(afcOperationDTO.getAuthoredUser().getTenantId())
									.createDate(LocalDateTime.now())
									.modifyDate(LocalDateTime.now())
									.build())
									.aFCOperationDTO(AFCOperationDTO.builder()
									.oper(afcOperationDTO.getOper())
									.modular(afcOperationDTO.getModular())
									.operValueMap(mongoModel)
									.build())
									.paramsList(params)
									.build());
		});
		// The returned instance copies the caller's user, mode flags, module and operation, so
		// execute can read them as inherited fields.
		return ReportAbstractSaveModelCore.builder()
				.reportModelInfos(reportModelInfos)
				.authoredUser(afcOperationDTO.getAuthoredUser())
				.checkUniqueMap(uniqueMap)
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
		// One template is shared by all entries; its PO is replaced per entry before any query is
		// built from it.
		ReportMongoDBTemplate reportMongoDBTemplate = super.getReportTemplate(oper,modular);
		if(CollectionUtils.isEmpty(reportModelInfos)){
			vo.setMessage(exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.saveReportModel.noData"));
			vo.setResult(false);
			return vo;
		}
		List<ReportMongoDBOPerationDTO> saveDto = Lists.newArrayList();
		List<ReportMongoDBOPerationDTO> updateDto = Lists.newArrayList();
		List<ReportAbstractCore> coreList = Lists.newArrayList();
		List<Map<String,Object>> crossDto = Lists.newArrayList();
		vo.setResult(true);
		for ( ReportModelInfo reportModelInfo : reportModelInfos ) {
			//设置环境属性
			reportModelInfo.getReportMongoReportPO().setEnv(envProperties.getAfcEnv());
			//重置更新标识
			reportModelInfo.setUpdate(false);
			reportMongoDBTemplate.setReportMongoPO(reportModelInfo.getReportMongoReportPO());
			//判断是否存在
			ReportMongoPO reportMongoPO = getReportPO(reportMongoDBTemplate);
			//原始id不为空时 取原始报表的reportInfo
			if(StringUtils.isNotEmpty(reportModelInfo.getReportMongoReportPO().getOriginalId())){
				reportMongoDBTemplate.setReportMongoPO(ReportMongoReportPO.builder()
						.uniqueId(Long.valueOf(reportModelInfo.getReportMongoReportPO().getOriginalId())).build());
				ReportMongoReportPO originalMongoPO = (ReportMongoReportPO) getReportPO(reportMongoDBTemplate);
				reportModelInfo.getReportMongoReportPO().setReportInfo(originalMongoPO.getReportInfo());
				reportMongoDBTemplate.setReportMongoPO(reportModelInfo.getReportMongoReportPO());
			}

			//传了id但未查到数据时跳过
			if(checkDataExit(reportModelInfo,reportMongoPO)) continue;

			//设置操作
			settingOper(reportModelInfo,reportMongoPO,reportMongoDBTemplate);

			//组织nodeName
			updateNode(reportModelInfo);

			//检查验证
			String message = checkDataMessage(reportModelInfo,reportMongoPO,reportMongoDBTemplate);
			// Returning here aborts the whole batch; nothing has been written yet, since all
			// writes happen after the loop.
			if(StringUtils.isNotEmpty(message)){
				vo.setMessage(message);
				vo.setResult(false);
				return vo;
			}

			//设置状态
			reportModelInfo.getReportMongoReportPO().
					setStatus(super.
							geStatus(reportModelInfo.isUpdate(),reportModelInfo.getReportMongoReportPO().getStatus(),"local"));

			//开始组装交叉数据。
			crossDto.addAll(setCrossInfo(reportModelInfo));
			//开始组装存储数据
			ReportMongoDBOPerationDTO dbDTO =  ReportMongoDBOPerationDTO.builder()
					.reportMongoPO(reportModelInfo.isUpdate()?reportMongoPO:reportModelInfo.getReportMongoReportPO())
					.collectionName(reportMongoDBTemplate.getCollectionName())
					.query(reportMongoDBTemplate.getQuery("queryInfo"))
					.update(reportMongoDBTemplate.getUpdate())
					.build();
			AFCOperationDTO afcOperationDTO = reportModelInfo.getAFCOperationDTO();
			afcOperationDTO.setUpdate(reportModelInfo.isUpdate());
			afcOperationDTO.setReportId(reportModelInfo.getReportMongoReportPO().getUniqueId());
			// The entry's own DTO is repurposed to run "saveReportParamsModel" with the report id
			// and the update flag, so the parameters attach to the right record.
			afcOperationDTO.setOper("saveReportParamsModel");
			ReportAbstractCore core = super.getReportCore(afcOperationDTO.getModular(),afcOperationDTO.getOper(),afcOperationDTO);
			coreList.add(core);
			if(reportModelInfo.isUpdate()){
				updateDto.add(dbDTO);
			} else {
				saveDto.add(dbDTO);
			}
		}

		try {
			// The order is fixed: inserts, then updates, then parameter cores, then cross checks.
			executeMongo(saveDto,null,"save");
			executeMongo(updateDto,null,"update");
			executeMongo(null,coreList,"excute");
			executeCross(crossDto);
		} catch (Exception e){
			// Any exception from these steps is formatted into the configured message and turns
			// the result false.
			vo.setMessage(String.format(exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.saveReportModel.exception"),e));
			vo.setResult(false);
		}
		return vo;
	}

	private void updateNode(ReportModelInfo reportModelInfo) {
		// Without a nodeCode, node name, key and sysNode keep their incoming values.
		if(StringUtils.isNotEmpty(reportModelInfo.getReportMongoReportPO().getNodeCode())){
			AFCOperationDTO afcOperationDTO = AFCOperationDTO.builder()
					.modular("queryModelClassify")
					.authoredUser(authoredUser)
					.nodeCode(reportModelInfo.getReportMongoReportPO().getNodeCode())
					.build();
			ReportAbstractCore core = super.getReportCore("queryModelClassify","",afcOperationDTO);
			ReportDataReturnQueryParamsVO vo = (ReportDataReturnQueryParamsVO)core.execute();
			// Takes the first classification row whose "node_no" equals the nodeCode; with no
			// match, nothing is changed.
			Optional<Map<String, Object>> classifyMap =  vo.getFields().stream().filter(item -> StringUtils.equals(reportModelInfo.getReportMongoReportPO().getNodeCode(),MapUtils.getString(item,"node_no"))).findFirst();
			if(classifyMap.isPresent()){
				reportModelInfo.getReportMongoReportPO().setNodeName(MapUtils.getString(classifyMap.get(),"node_name"));
				reportModelInfo.getReportMongoReportPO().setNodeKey(MapUtils.getString(classifyMap.get(),"node_id"));
				reportModelInfo.getReportMongoReportPO().setSysNode(MapUtils.getString(classifyMap.get(),"sys_node"));
			}
		}
	}

	/**
	 * Queries with the template's "queryInfo" query, so the result depends on whichever PO was
	 * last set on the template.
	 */
	private ReportMongoPO getReportPO(ReportMongoDBTemplate reportMongoDBTemplate) {
		ReportMongoDBOPerationDTO dbDTO =  ReportMongoDBOPerationDTO.builder()
				.query(reportMongoDBTemplate.getQuery("queryInfo"))
				.collectionName(reportMongoDBTemplate.getCollectionName())
				.reportMongoPO(getMongoPO())
				.build();
		return reportMongoDBMapper.get(dbDTO);
	}

	/**
	 * Returns "1" for a duplicate inside the batch or an existing record by the same creator, "2"
	 * for a matching code owned by another creator, else "0".
	 */
	private String isUnique(ReportMongoDBTemplate reportMongoDBTemplate){
		ReportMongoReportPO reportMongoReportPO = (ReportMongoReportPO) reportMongoDBTemplate.getReportMongoPO();
		String key = reportMongoReportPO.getApplyCode()+ "-"+ reportMongoReportPO.getReportCode()+ reportMongoReportPO.getVersion();
		// Checked first, so an in-batch duplicate never reaches the database queries.
		if(checkUniqueMap.get(key)>1){
			return "1";
		}
		ReportMongoDBOPerationDTO dbCodeDTO = ReportMongoDBOPerationDTO.builder()
				.query(reportMongoDBTemplate.getQuery("checkUniqueCode"))
				.collectionName(reportMongoDBTemplate.getCollectionName())
				.reportMongoPO(getMongoPO())
				.build();
		List<ReportMongoReportPO> reportCodeMongoPOList = (List<ReportMongoReportPO>)reportMongoDBMapper.getCollection(dbCodeDTO);
		if(CollectionUtils.isNotEmpty(reportCodeMongoPOList)){
			// Any "checkUniqueCode" match whose creator differs from this request's createUser
			// yields "2".
			List<ReportMongoPO> unOwnerList = reportCodeMongoPOList.stream().filter(reportMongoPO -> !org.apache.commons.lang.StringUtils.equals(createUser,reportMongoPO.getCreateUser())).collect(Collectors.toList());
			if(CollectionUtils.isNotEmpty(unOwnerList)){
				return "2";
			}
		}
		ReportMongoDBOPerationDTO dbDTO = ReportMongoDBOPerationDTO.builder()
				.query(reportMongoDBTemplate.getQuery("checkUnique"))
				.collectionName(reportMongoDBTemplate.getCollectionName())
				.reportMongoPO(getMongoPO())
				.build();
		List<ReportMongoReportPO> reportMongoPOList = (List<ReportMongoReportPO>)reportMongoDBMapper.getCollection(dbDTO);
		if(CollectionUtils.isNotEmpty(reportMongoPOList)){
			// Here the filter is reversed: a "checkUnique" match created by the same user yields
			// "1".
			List<ReportMongoPO> unOwnerList = reportMongoPOList.stream().filter(reportMongoPO -> org.apache.commons.lang.StringUtils.equals(createUser,reportMongoPO.getCreateUser())).collect(Collectors.toList());
			if(CollectionUtils.isNotEmpty(unOwnerList)){
				return "1";
			}
		}
		return "0";
	}

	/**
	 * Dispatches on the oper string; "excute" must match the literal that execute passes. Null or
	 * empty lists do nothing.
	 */
	private void executeMongo(List<ReportMongoDBOPerationDTO> dto,List<ReportAbstractCore> coreList,String oper){
		switch (oper){
			case "save":{
				if(CollectionUtils.isNotEmpty(dto)){
					dto.forEach(doDto ->{
						reportMongoDBMapper.save(doDto);
					});
				}
				break;
			}
			case "update":{
				if(CollectionUtils.isNotEmpty(dto)){
					dto.forEach(doDto ->{
						reportMongoDBMapper.update(doDto);
					});
				}
				break;
			}
			case "excute":{
				if(CollectionUtils.isNotEmpty(coreList)){
					coreList.forEach(coreItem -> {
						coreItem.execute();
					});
				}
				break;
			}
			default:
				break;
		}

	}


	/**
	 * In non-sync mode a supplied id means update, and the template's PO takes the stored record's
	 * id; with no id, a new Snowflake id is generated and the entry is inserted. In sync mode the
	 * id was cleared by cover, so the lookup result alone decides: none found means insert with a
	 * new id, found means update with the stored id.
	 */
	private void settingOper(ReportModelInfo reportModelInfo,ReportMongoPO reportMongoPO,ReportMongoDBTemplate reportMongoDBTemplate) {
		if(!isSyn){
			if(reportModelInfo.getReportMongoReportPO().getUniqueId() != null){
				reportModelInfo.setUpdate(true);
				reportMongoDBTemplate.getReportMongoPO().setUniqueId(reportMongoPO.getUniqueId());
			} else {
				reportModelInfo.getReportMongoReportPO().setUniqueId(SnowflakeIdWorker.getInstance().newId());
			}
		}
		if(isSyn){
			if(reportMongoPO == null){
				reportModelInfo.getReportMongoReportPO().setUniqueId(SnowflakeIdWorker.getInstance().newId());
				reportModelInfo.setUpdate(false);
			} else {
				reportModelInfo.setUpdate(true);
				reportMongoDBTemplate.getReportMongoPO().setUniqueId(reportMongoPO.getUniqueId());
			}
		}
	}

	/**
	 *
	 * @param reportModelInfo
	 * @param reportMongoPO
	 * @return 非同步且传了id时 查询结果为空返回true 否则返回false
	 */
	private boolean checkDataExit(ReportModelInfo reportModelInfo,ReportMongoPO reportMongoPO) {
		if(!isSyn && reportModelInfo.getReportMongoReportPO().getUniqueId() !=null){
			return reportMongoPO == null;
		}
		return false;
	}

	/**
	 *
	 * @param reportModelInfo
	 * @param reportMongoPO
	 * @param reportMongoDBTemplate
	 * @return 校验通过返回""  否则返回提示信息
	 */
	private String checkDataMessage(ReportModelInfo reportModelInfo,ReportMongoPO reportMongoPO,ReportMongoDBTemplate reportMongoDBTemplate) {
		// Later checks overwrite earlier ones, so only the last failing check's message is
		// returned; for example, a sysNode failure replaces a duplicate message.
		String message="";
		if (reportModelInfo.isUpdate() && reportMongoPO == null ){
			message =  exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.saveReportModel.noConfigData");
		}
		// Runs on every entry, including updates, so isUnique's queries decide whether an existing
		// record conflicts.
		String uniqueStr = isUnique(reportMongoDBTemplate);
		if(StringUtils.equals("2",uniqueStr)){
			message = String.format(exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.saveReportModel.hasRepeatCodeData"),reportModelInfo.getReportMongoReportPO().getApplyCode(),reportModelInfo.getReportMongoReportPO().getReportCode());
		}
		if(StringUtils.equals("1",uniqueStr)){
			message =  String.format(exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.saveReportModel.hasRepeatData"),reportModelInfo.getReportMongoReportPO().getApplyCode(),reportModelInfo.getReportMongoReportPO().getReportCode());
		}
		// A non-system report may not be placed on a node whose sysNode is "0".
		if(!reportModelInfo.getReportMongoReportPO().isSys() && StringUtils.equals("0",reportModelInfo.getReportMongoReportPO().getSysNode())){
			message =  String.format(exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.saveReportModel.sysNode"),reportModelInfo.getReportMongoReportPO().getApplyCode(),reportModelInfo.getReportMongoReportPO().getReportCode());
		}
		return message;
	}

	/**
	 * Only copies with an originalId inherit cross checks; the original's design cross rows are
	 * re-keyed to the new report's uniqueId, and only the listed fields are copied.
	 */
	private List<Map<String,Object>> setCrossInfo(ReportModelInfo reportModelInfo){
		List<Map<String, Object>> saveCrossList = Lists.newArrayList();
		if(StringUtils.isEmpty(reportModelInfo.getReportMongoReportPO().getOriginalId())){
			return saveCrossList;
		}

		AFCOperationDTO afcOperationDTO = AFCOperationDTO.builder()
				.modular("getDesignCross")
				.id(reportModelInfo.getReportMongoReportPO().getOriginalId())
				.authoredUser(authoredUser)
				.build();
		ReportAbstractCore core = super.getReportCore("getDesignCross","",afcOperationDTO);
		ReportDataReturnQueryParamsVO vo = (ReportDataReturnQueryParamsVO)core.execute();
		List<Map<String,Object>> fieldList = vo.getFields();
		if(CollectionUtils.isNotEmpty(fieldList)){
			for(Map<String,Object> fieldMap:fieldList){
				Map<String,Object> crossMap = Maps.newHashMap();
				crossMap.put("name",MapUtils.getString(fieldMap,"name"));
				crossMap.put("reportId",reportModelInfo.getReportMongoReportPO().getUniqueId());
				crossMap.put("disparity",MapUtils.getString(fieldMap,"disparity"));
				crossMap.put("errorMsg",MapUtils.getString(fieldMap,"errorMsg"));
				crossMap.put("leftFormula",MapUtils.getString(fieldMap,"leftFormula"));
				crossMap.put("rightFormula",MapUtils.getString(fieldMap,"rightFormula"));
				crossMap.put("formula",MapUtils.getString(fieldMap,"formula"));
				crossMap.put("relation",MapUtils.getString(fieldMap,"relation"));
				saveCrossList.add(crossMap);

			}
		}
		return saveCrossList;
	}

	/**
	 * All collected cross rows go in one "saveDesignCross" call under "operValue", and only when
	 * the list is non-empty.
	 */
	private void executeCross(List<Map<String,Object>> crossList){
		if(CollectionUtils.isNotEmpty(crossList)){
			String operation = "saveDesignCross";
			String modular = "reportDesign";
			Map<String,Object> afcMap = Maps.newHashMap();
			afcMap.put("operValue",crossList);
			AFCOperationDTO afcOperationDTO = AFCOperationDTO.builder()
					.modular(modular)
					.oper(operation)
					.operValueMap(afcMap)
					.category("template")
					.authoredUser(authoredUser)
					.build();
			ReportAbstractCore core = super.getReportCore(modular,operation,afcOperationDTO);
			core.execute();
		}
	}

	/**
	 * Runs the parent's builder constructor first, then copies this type's two fields from the
	 * builder.
	 */
	protected ReportAbstractSaveModelCore(final ReportAbstractSaveModelCoreBuilder<?, ?> b) {
		super(b);
		this.reportModelInfos = b.reportModelInfos;
		this.checkUniqueMap = b.checkUniqueMap;
	}

	/**
	 * Returns the concrete builder; the generic parameters let the parent's setters chain and
	 * still return this type's builder.
	 */
	public static ReportAbstractSaveModelCoreBuilder<?, ?> builder() {
		return new ReportAbstractSaveModelCoreBuilderImpl();
	}

	/**
	 * Self-typed builder: C is the built type and B the builder, so setters inherited from
	 * ReportAbstractCore's builder return B.
	 */
	public static abstract class ReportAbstractSaveModelCoreBuilder<C extends ReportAbstractSaveModelCore, B extends ReportAbstractSaveModelCoreBuilder<C, B>>
			extends ReportAbstractCore.ReportAbstractCoreBuilder<C, B> {
		private List<ReportModelInfo> reportModelInfos;
		private Map<String, Integer> checkUniqueMap;

		protected abstract B self();

		public abstract C build();

		public B reportModelInfos(final List<ReportModelInfo> reportModelInfos) {
			this.reportModelInfos = reportModelInfos;
			return self();
		}

		public B checkUniqueMap(final Map<String, Integer> checkUniqueMap) {
			this.checkUniqueMap = checkUniqueMap;
			return self();
		}

		public String toString() {
			return "ReportAbstractSaveModelCore.ReportAbstractSaveModelCoreBuilder(super=" + super.toString()
					+ ", reportModelInfos=" + this.reportModelInfos + ", checkUniqueMap=" + this.checkUniqueMap + ")";
		}
	}

	private static final class ReportAbstractSaveModelCoreBuilderImpl extends
			ReportAbstractSaveModelCoreBuilder<ReportAbstractSaveModelCore, ReportAbstractSaveModelCoreBuilderImpl> {
		/**
		 * Ends the self-type chain by returning this concrete builder.
		 */
		protected ReportAbstractSaveModelCoreBuilderImpl self() {
			return this;
		}

		public ReportAbstractSaveModelCore build() {
			return new ReportAbstractSaveModelCore(this);
		}
	}
}
