/*
 * Serves tenant-level SSO configuration records for third-party web apps under
 * /tenant/thirdSsoInfo: listing, saving, switching validity status, deleting, and registering apps
 * with IAM. Saving checks that code, name and token are unique against other third-party records,
 * ERP SSO records and preinstalled application names. Then, for bind flags AUTO or HAND and
 * protocol types other than 2 and 3, it registers the app in IAM or updates it before persisting.
 * If persisting fails after an IAM update, the previously stored values are sent back to IAM.
 * Disabling and deleting are refused while label system data or message configs still reference
 * the record.
 */
package com.drarenor.athena.semc.controller.sso;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.semc.common.Constants;
import com.drarenor.athena.semc.common.ErrorCodeConstant;
import com.drarenor.athena.semc.common.PageInfoResp;
import com.drarenor.athena.semc.common.ResultBean;
import com.drarenor.athena.semc.common.enums.ApplicationTypeEnum;
import com.drarenor.athena.semc.common.enums.PreinstalledApplicationTypeEnum;
import com.drarenor.athena.semc.controller.BasicController;
import com.drarenor.athena.semc.dto.erpsso.RegisterDTO;
import com.drarenor.athena.semc.dto.message.QueryThirdMessageConfigReq;
import com.drarenor.athena.semc.entity.message.ThirdMessageConfig;
import com.drarenor.athena.semc.entity.portal.PreinstalledApplication;
import com.drarenor.athena.semc.entity.sso.ErpSsoInfo;
import com.drarenor.athena.semc.entity.sso.ThirdSsoInfo;
import com.drarenor.athena.semc.proxy.iam.service.IamService;
import com.drarenor.athena.semc.service.message.ThirdSystemMessageService;
import com.drarenor.athena.semc.service.portal.IPreinstalledApplicationService;
import com.drarenor.athena.semc.service.portal.LabelSystemDataService;
import com.drarenor.athena.semc.service.sso.IErpSsoInfoService;
import com.drarenor.athena.semc.service.sso.IThirdSsoInfoService;
import com.drarenor.athena.semc.util.ResponseEntityWrapperUtil;
import com.google.common.collect.Lists;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.util.ObjectUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 第三方web接入sso配置 前端控制器
 * </p>
 *
 */
@Tag(name = "第三方web接入sso配置")
@RestController
@RequestMapping("/tenant/thirdSsoInfo")
public class ThirdSsoInfoController extends BasicController<IThirdSsoInfoService, ThirdSsoInfo> {

    /**
     * Both loggers write under this controller's class name; the list query logs through log,
     * every other endpoint through logger.
     */
    private static final Logger log = LoggerFactory.getLogger(ThirdSsoInfoController.class);
    private static final Logger logger = LoggerFactory.getLogger(ThirdSsoInfoController.class);

    /**
     * validStatus value of an effective record (the status endpoint documents 0 as not effective,
     * 1 as effective); deleteInfo refuses records holding this value.
     */
    public static final int SSO_INFO_EFFECTIVE = 1;

    @Autowired
    IThirdSsoInfoService thirdSsoInfoService;

    /**
     * Consulted only during save, so that codes, names and tokens stay unique across ERP SSO
     * records as well as third-party ones.
     */
    @Autowired
    IErpSsoInfoService erpSsoInfoService;

    @Resource
    private IamService iamService;

    @Resource
    private MessageUtils messageUtils;

    /**
     * Returns the names of label system data that reference a B/S application record; a non-empty
     * result blocks disabling and deleting that record.
     */
    @Autowired
    LabelSystemDataService labelSystemDataService;

    /**
     * Used by deleteInfo to find message configurations still attached to the record being
     * deleted.
     */
    @Resource
    private ThirdSystemMessageService thirdSystemMessageService;

    /**
     * Supplies the current user's preinstalled applications, whose names a third-party app may not
     * reuse.
     */
    @Resource
    private IPreinstalledApplicationService preinstalledApplicationService;

    /**
     * 根据租户id查询敏态配置列表
     *
     * @param protocolType 协议类型
     * @return
     */
    @Operation(summary = "根据租户id查询敏态配置列表")
    @GetMapping("/listByTenantId")
    public ResponseEntity<BaseResultDTO<List<ThirdSsoInfo>>> queryThirdSsoList(@RequestParam(required = false, value = "protocolType") Integer protocolType) {
        // A null protocolType adds no filter, so every record is returned; otherwise only rows
        // whose protocol_type matches.
        try {
            List<ThirdSsoInfo> thirdSsoInfoList = Lists.newArrayList();
            QueryWrapper<ThirdSsoInfo> condition = new QueryWrapper<>();
            if (null != protocolType) {
                condition.eq("protocol_type", protocolType);
            }
            // Most recently modified rows come first, and the id breaks ties between equal modify
            // times, so paging stays stable.
            condition.orderByDesc("modify_time").orderByDesc("id");
            thirdSsoInfoList = thirdSsoInfoService.list(condition);
            return ResponseEntityWrapperUtil.wrapperOk(thirdSsoInfoList);

        } catch (Exception e) {
            // Any failure, including from the query itself, becomes SYSTEM_ERROR with a localized
            // message rather than an exception.
            log.error("ThirdSsoInfoController query third sso list error", e);
            return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR, messageUtils.getMessage("error.message.common.system-error"));
        }
    }

    /**
     * 保存敏态配置信息
     *
     * @param thirdSsoInfo
     * @return 敏态配置信息
     */
    @Operation(summary = "保存敏态配置信息")
    @PostMapping("/saveThirdInfo")
    public ResponseEntity<BaseResultDTO<ThirdSsoInfo>> saveThirdInfo(@RequestBody @Valid ThirdSsoInfo thirdSsoInfo) throws Exception {
        logger.info("save or update third ssoInfo | param:" + JSON.toJSONString(thirdSsoInfo) + "");
        // Both flags compare the unboxed protocol type; types 3 and 2 are exempted from IAM
        // registration and update further down.
        boolean isSamlType = thirdSsoInfo.getProtocolType() == 3;
        boolean isCasType = thirdSsoInfo.getProtocolType() == 2;
        //校验appCode、appName、appToken是否重复,修改时appCode不允许变更单独校验
        List<ThirdSsoInfo> thirdSsoInfoList = thirdSsoInfoService.existThirdSso(thirdSsoInfo.getId(), thirdSsoInfo.getAppCode(), thirdSsoInfo.getAppName(), thirdSsoInfo.getAppToken());
        if (CollectionUtils.isNotEmpty(thirdSsoInfoList)) {
            if (thirdSsoInfo.getAppCode().equals(thirdSsoInfoList.get(0).getAppCode())) {
                return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.PARAM_ILLEGAL_ERROR, messageUtils.getMessage("error.message.appcode.repeat"));
            }
            if (thirdSsoInfo.getAppName().equals(thirdSsoInfoList.get(0).getAppName())) {
                return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.PARAM_ILLEGAL_ERROR, messageUtils.getMessage("error.message.appname.repeat"));
            }
            if (StringUtils.isNotBlank(thirdSsoInfo.getAppToken()) && thirdSsoInfo.getAppToken().equals(thirdSsoInfoList.get(0).getAppToken())) {
                return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.PARAM_ILLEGAL_ERROR, messageUtils.getMessage("error.message.apptoken.repeat"));
            }
        }
//        校验新增的三方系统和ERP系统中的name，code，token的唯一性
        List<ErpSsoInfo> erpSsoInfoList = erpSsoInfoService.existByNameOrAppToken(null, thirdSsoInfo.getAppCode(), thirdSsoInfo.getAppName(), thirdSsoInfo.getAppToken());
        if (CollectionUtils.isNotEmpty(erpSsoInfoList)) {
            if (thirdSsoInfo.getAppCode().equals(erpSsoInfoList.get(0).getCode())) {
                return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.PARAM_ILLEGAL_ERROR, messageUtils.getMessage("error.message.cs.appcode.repeat"));
            }
            if (thirdSsoInfo.getAppName().equals(erpSsoInfoList.get(0).getName())) {
                return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.PARAM_ILLEGAL_ERROR, messageUtils.getMessage("error.message.cs.appname.repeat"));
            }
            if (StringUtils.isNotBlank(thirdSsoInfo.getAppToken()) && thirdSsoInfo.getAppToken().equals(erpSsoInfoList.get(0).getAppToken())) {
                return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.PARAM_ILLEGAL_ERROR, messageUtils.getMessage("error.message.cs.apptoken.repeat"));
            }
        }

        // Names are compared with exact, case-sensitive equals against every preinstalled app
        // visible to the authored user in the current auth context.
        List<PreinstalledApplication> applicationList = preinstalledApplicationService.queryPreinstalledAppList(AppAuthContextHolder.getContext().getAuthoredUser());
        for (PreinstalledApplication application : applicationList) {
            if (application.getApplicationName().equals(thirdSsoInfo.getAppName())) {
                return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.PARAM_ILLEGAL_ERROR, messageUtils.getMessage("error.message.pre.appname.repeat"));
            }
        }

        // ssoInfo stays an empty object on create; on update it holds the stored record, later
        // used to restore IAM if persisting fails.
        ThirdSsoInfo ssoInfo = new ThirdSsoInfo();
        // Set only after IAM has accepted an update, meaning IAM now holds values the database may
        // not yet have.
        boolean updateFlag = Boolean.FALSE;
        if (thirdSsoInfo.getId() != null) {
            ssoInfo = thirdSsoInfoService.queryThirdSsoInfo(thirdSsoInfo.getId());
            if (ssoInfo == null) {
                return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.PARAM_ILLEGAL_ERROR, messageUtils.getMessage("error.message.app.query.not.found"));
            }
            // The stored appCode must match the incoming one, because buildRegisterReq sends
            // appCode as the IAM application name.
            if (!ssoInfo.getAppCode().equals(thirdSsoInfo.getAppCode())) {
                return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.PARAM_ILLEGAL_ERROR, messageUtils.getMessage("error.message.appCode.change"));
            }

            // Only bind flags AUTO and HAND involve IAM; records with any other flag are saved
            // without contacting IAM.
            if (Constants.BindFlagEnum.AUTO.getFlag().equals(thirdSsoInfo.getUserBindFlag()) || Constants.BindFlagEnum.HAND.getFlag().equals(thirdSsoInfo.getUserBindFlag())) {
                RegisterDTO registerReq = new RegisterDTO();
                try {
//                调用IAM注册三方应用
                    if (!isSamlType && !isCasType) {
                        //若sid为空,调用IAM注册,若sid不为空修改appCode相关信息
                        if (ssoInfo.getAppSid() == null) {
                            registerBsApp(thirdSsoInfo);
                        } else {
                            registerReq = buildRegisterReq(thirdSsoInfo, ssoInfo.getAppSid());
                            iamService.updateAppInfoForIAM(registerReq);
                            updateFlag = Boolean.TRUE;
                        }
                    }
                } catch (Exception e) {
                    // When registerBsApp failed, registerReq is still the empty RegisterDTO
                    // created above, since only the update path assigns it.
                    logger.error("ThirdSsoInfoController saveThirdInfo invoke iam error error, registerReq:{}, thirdSsoInfo:{}", registerReq, thirdSsoInfo, e);
                    return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.ADAPT_SYSTEM_ERROR, messageUtils.getMessage("error.message.invoke.iam.error"));
                }
            }
        } else if (Constants.BindFlagEnum.AUTO.getFlag().equals(thirdSsoInfo.getUserBindFlag()) || Constants.BindFlagEnum.HAND.getFlag().equals(thirdSsoInfo.getUserBindFlag())) {
            if (!isSamlType && !isCasType) {
                try {
                    registerBsApp(thirdSsoInfo);
                } catch (Exception e) {
                    logger.error("ThirdSsoInfoController saveErpInfo invoke iam error error, addSsoInfoReq:{}", thirdSsoInfo, e);
                    return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.ADAPT_SYSTEM_ERROR, messageUtils.getMessage("error.message.invoke.iam.error"));
                }
            }
        }
        try {
            // appId为空时生成一个
            if (StringUtils.isBlank(thirdSsoInfo.getAppId()) || ObjectUtils.isEmpty(thirdSsoInfo.getAppId())) {
                String uuid = UUID.randomUUID().toString();
                uuid = uuid.replace("-", "");
                thirdSsoInfo.setAppId(uuid);
            }
            // The saved record is re-read by the returned id, so the response reflects what was
            // actually stored.
            Long ssoInfoId = thirdSsoInfoService.saveOrUpdateThirdSso(thirdSsoInfo);
            ThirdSsoInfo thirdSsoInfoResp = thirdSsoInfoService.queryThirdSsoInfo(ssoInfoId);
            // For bind flags NO and OUTSIDE, appId and appSecret are blanked only in the response
            // object after saving; the stored values are left as saved.
            if (Constants.BindFlagEnum.NO.getFlag().equals(thirdSsoInfo.getUserBindFlag()) || Constants.BindFlagEnum.OUTSIDE.getFlag().equals(thirdSsoInfo.getUserBindFlag())) {
                thirdSsoInfoResp.setAppId("");
                thirdSsoInfoResp.setAppSecret("");
            }
            return ResponseEntityWrapperUtil.wrapperOk(thirdSsoInfoResp);
        } catch (Exception e) {
            // Rollback rebuilds the request from the previously stored record and sends it under
            // the same sid; if that call throws, the exception leaves the method, as it declares
            // throws Exception.
            if (updateFlag) {
                RegisterDTO registerReq = buildRegisterReq(ssoInfo, ssoInfo.getAppSid());
                //若保存/修改三方应用失败,回滚IAM相关信息
                iamService.updateAppInfoForIAM(registerReq);
            }
            logger.info("ThirdSsoInfoController save third app error, thirdSsoInfo:{}", thirdSsoInfo, e);
            return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.ADAPT_SYSTEM_ERROR, messageUtils.getMessage("error.message.save.app.error"));
        }
    }

    /*
     *@Title:调用iam注册三方应用
     *@param:thirdSsoInfo三方应用信息
     *@return void
     */
    private void registerBsApp(ThirdSsoInfo thirdSsoInfo) throws Exception {
        RegisterDTO registerReq = buildRegisterReq(thirdSsoInfo, null);
        RegisterDTO registerResp = thirdSsoInfoService.registerApp(registerReq);
        thirdSsoInfo.setAppSid(registerResp.getSid());
        thirdSsoInfo.setAppId(registerResp.getId());
        thirdSsoInfo.setAppSecret(registerResp.getSecret());
    }

    /*
     *@Title:构建IAM注册应用请求参数
     *@param:thirdSsoInfo 三方应用信息
     *@param:appSid  应用sid
     *@return RegisterDTO 注册IAM三方应用DTO
     */
    private RegisterDTO buildRegisterReq(ThirdSsoInfo thirdSsoInfo, Long appSid) {
        // Maps appCode to the IAM name, appDesc to description, plus callback URL and token; a
        // null appSid requests a new registration, a non-null one targets an existing IAM app.
        RegisterDTO registerReq = new RegisterDTO();
        registerReq.setSid(appSid);
        registerReq.setName(thirdSsoInfo.getAppCode());
        registerReq.setDescription(thirdSsoInfo.getAppDesc());
        registerReq.setCallbackUrl(thirdSsoInfo.getCallBackUrl());
        registerReq.setAppToken(thirdSsoInfo.getAppToken());
        return registerReq;
    }

    /**
     * 修改生效状态
     *
     * @param ssoInfoId 应用id
     * @param status    生效状态,0-未生效，1-生效
     * @return 是否成功
     */
    @Operation(summary = "修改生效状态")
    @GetMapping("/updateStatus")
    public ResponseEntity<BaseResultDTO<Boolean>> editThirdSsoStatus(@RequestParam("ssoInfoId") Long ssoInfoId, @RequestParam("status") Integer status) throws Exception {
        // Checks run in order: both parameters present, record exists, and when disabling, no
        // label system data refers to it.
        try {
            if (ssoInfoId == null || status == null) {
                return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.PARAM_MISSING_ERROR, messageUtils.getMessage("error.message.common.param-missing"));
            }
            //校验修改的应用是否存在
            ThirdSsoInfo ssoInfo = thirdSsoInfoService.queryThirdSsoInfo(ssoInfoId);
            if (ssoInfo == null) {
                return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.PARAM_ILLEGAL_ERROR, messageUtils.getMessage("error.message.app.query.not.found"));
            }
            // Only status 0 is guarded; any other value is written without a reference check.
            if (status == 0) {
                // The B/S application type value is parsed to an int and the record id passed as a
                // string; names such as A and B are joined as A、B into the formatted error
                // message.
                List<String> systemDataList = labelSystemDataService.getDataNameList(Integer.parseInt(PreinstalledApplicationTypeEnum.BS_APPLICATION.getValue()), ssoInfoId + "");
                if (CollectionUtils.isNotEmpty(systemDataList)) {
                    String dataNames = systemDataList.stream().collect(Collectors.joining("、"));
                    String error = String.format(messageUtils.getMessage("error.message.system.sso.erp.fail"), dataNames);
                    return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.PARAM_ILLEGAL_ERROR, error);
                }
            }
//            更新生效状态
            int ssoId = thirdSsoInfoService.updateThirdSsoStatus(ssoInfoId, status);
            // True when at least one row was updated, false when the update touched nothing.
            return ResponseEntityWrapperUtil.wrapperOk(ssoId > 0 ? true : false);
        } catch (Exception e) {
            logger.info("ThirdSsoInfoController update b/s app status error. ssoInfoId:{}, status:{}", ssoInfoId, status, e);
            return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR, messageUtils.getMessage("error.message.common.system-error"));
        }
    }

    /**
     * 删除记录
     *
     * @param ssoInfoId 主键记录id
     * @return 是否成功
     */
    @Operation(summary = "删除配置")
    @GetMapping("/deleteById")
    public ResponseEntity<BaseResultDTO<Boolean>> deleteInfo(@RequestParam("ssoInfoId") Long ssoInfoId) throws Exception {
        // Deletion needs, in order: an id, an existing record, a status other than effective, no
        // referencing label system data, and no attached third-party message configs.
        try {
            if (ssoInfoId == null) {
                return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.PARAM_MISSING_ERROR, messageUtils.getMessage("error.message.common.param-missing"));
            }
            //校验删除的应用是否存在
            ThirdSsoInfo ssoInfo = thirdSsoInfoService.queryThirdSsoInfo(ssoInfoId);
            if (ssoInfo == null) {
                return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.PARAM_ILLEGAL_ERROR, messageUtils.getMessage("error.message.app.query.not.found"));
            }
            // The stored validStatus is unboxed and compared to 1; an effective record must be set
            // to 0 through updateStatus before it can be deleted.
            if (SSO_INFO_EFFECTIVE == ssoInfo.getValidStatus()) {
                return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.PARAM_ILLEGAL_ERROR, messageUtils.getMessage("error.message.config.in.effect"));
            }
            // Same reference check as disabling, but with the delfail message key.
            List<String> systemDataList = labelSystemDataService.getDataNameList(Integer.parseInt(PreinstalledApplicationTypeEnum.BS_APPLICATION.getValue()), ssoInfoId + "");
            if (CollectionUtils.isNotEmpty(systemDataList)) {
                String dataNames = systemDataList.stream().collect(Collectors.joining("、"));
                String error = String.format(messageUtils.getMessage("error.message.system.sso.erp.delfail"), dataNames);
                return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.PARAM_ILLEGAL_ERROR, error);
            }
            // Message configurations are looked up by this record's id as appPrimaryId and the B/S
            // application source type; any entry on the returned page blocks deletion.
            QueryThirdMessageConfigReq queryImportRecordReq = new QueryThirdMessageConfigReq();
            queryImportRecordReq.setAppPrimaryId(String.valueOf(ssoInfoId));
            queryImportRecordReq.setAppSource(ApplicationTypeEnum.BS_APPLICATION.getType());
            PageInfoResp<ThirdMessageConfig> thirdMessageConfigPageInfoResp = thirdSystemMessageService.queryMessageConfigPage(queryImportRecordReq);
            if (CollectionUtils.isNotEmpty(thirdMessageConfigPageInfoResp.getList())) {
                return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.PARAM_ILLEGAL_ERROR, messageUtils.getMessage("error.message.system.sso.del.fail"));
            }
            // The removal result is returned as-is, so false means no row was removed.
            Boolean flag = thirdSsoInfoService.removeById(ssoInfoId);
            return ResponseEntityWrapperUtil.wrapperOk(flag);
        } catch (Exception e) {
            logger.info("ThirdSsoInfoController delete b/s app error. ssoInfoId:{}", ssoInfoId, e);
            return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR, messageUtils.getMessage("error.message.common.system-error"));
        }
    }

    /**
     * 注册应用
     *
     * @return 应用签发信息
     */
    @Operation(summary = "注册应用")
    @PostMapping("/register")
    public ResponseEntity<BaseResultDTO<RegisterDTO>> registerApp(@RequestBody RegisterDTO registerDTO) {
        try {
            //校验请求参数
            if (StringUtils.isBlank(registerDTO.getName()) || StringUtils.isBlank(registerDTO.getDescription())) {
                return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.PARAM_MISSING_ERROR, messageUtils.getMessage("error.message.common.param-missing"));
            }
            // The service's registration response, holding the issued sid, id and secret, is
            // returned directly in the wrapped result.
            RegisterDTO registerDTOResp = thirdSsoInfoService.registerApp(registerDTO);
            ResultBean resultBean = new ResultBean();
            resultBean.setResponse(registerDTOResp);
            return ResponseEntityWrapperUtil.wrapperOk(registerDTOResp);
        } catch (Exception e) {
            // Failures are logged with the full request and reported as SYSTEM_ERROR.
            logger.info("ThirdSsoInfoController register app error. registerDTO:{}", registerDTO, e);
            return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR, messageUtils.getMessage("error.message.common.system-error"));
        }
    }
}
