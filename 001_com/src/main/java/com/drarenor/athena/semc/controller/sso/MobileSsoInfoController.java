/*
 * REST endpoints under /semc/mobile/sso list, save and delete mobile application SSO records.
 * Saving first rejects a request that clashes with a record returned by existMobileApp on app
 * code, name or token. It then registers the app with IAM through thirdSsoInfoService, but only
 * for new records or stored ones lacking an appSid, and only when the bind flag is AUTO or HAND.
 * The returned sid, id and secret are copied onto the request before it is persisted. Deletion is
 * refused while any mobile datasource still references the record. Caught exceptions are logged
 * and returned as failure responses with an error code and a localized message.
 */
package com.drarenor.athena.semc.controller.sso;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.semc.common.Constants;
import com.drarenor.athena.semc.common.ErrorCodeConstant;
import com.drarenor.athena.semc.dto.erpsso.RegisterDTO;
import com.drarenor.athena.semc.dto.mobile.CustomApplicationsListPageReq;
import com.drarenor.athena.semc.entity.applink.AppLinkDTO;
import com.drarenor.athena.semc.entity.mobile.MobileDatasourceInfo;
import com.drarenor.athena.semc.entity.sso.MobileSsoInfo;
import com.drarenor.athena.semc.service.applink.AppLinkService;
import com.drarenor.athena.semc.service.mobile.MobileDatasourceInfoService;
import com.drarenor.athena.semc.service.sso.IMobileSsoInfoService;
import com.drarenor.athena.semc.service.sso.IThirdSsoInfoService;
import com.drarenor.athena.semc.util.ResponseEntityWrapperUtil;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.compress.utils.Lists;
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
 * 移动应用 前端控制器
 * </p>
 */
@RestController
@RequestMapping("/semc/mobile/sso")
public class MobileSsoInfoController {

    private static final Logger log = LoggerFactory.getLogger(MobileSsoInfoController.class);

    @Autowired
    private IMobileSsoInfoService mobileSsoInfoService;

    /**
     * Used only by registerMobileApp to register an app with IAM.
     */
    @Autowired
    private IThirdSsoInfoService thirdSsoInfoService;

    /**
     * This service and mobileDatasourceInfoService are used only by deleteInfo, to find
     * datasources that reference a record and to name their applications.
     */
    @Autowired
    private AppLinkService appLinkService;
    @Autowired
    private MobileDatasourceInfoService mobileDatasourceInfoService;

    @Resource
    private MessageUtils messageUtils;

    /**
     * Returns every stored record unfiltered; any exception becomes a SYSTEM_ERROR response
     * instead of propagating.
     */
    @GetMapping("/queryMobileSsoList")
    public ResponseEntity<BaseResultDTO<List<MobileSsoInfo>>> queryMobileSsoList() {

        try {
            List<MobileSsoInfo> mobileSsoInfoList = mobileSsoInfoService.list();

            return ResponseEntityWrapperUtil.wrapperOk(mobileSsoInfoList);

        } catch (Exception e) {
            log.error("MobileSsoInfoController query mobile sso list error.", e);
            // The localized template is filled with the current time and the endpoint path joined
            // to the exception message.
            String error = String.format(messageUtils.getMessage("system.exception.api.fail"),
                    LocalDateTime.now(), "/semc/mobile/sso/queryMobileSsoList, message:" + e.getMessage());
            return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR.intValue(), error);
        }
    }

    @PostMapping("/saveMobileInfo")
    public ResponseEntity<BaseResultDTO<MobileSsoInfo>> saveMobileInfo(@RequestBody @Valid MobileSsoInfo mobileSsoInfoReq) {
        // Only the first returned record is inspected, and the checks run in the order code, name,
        // token, so the first matching field picks the message; if that record matches on none of
        // the three, saving continues.
        List<MobileSsoInfo> mobileSsoInfoList = mobileSsoInfoService.existMobileApp(mobileSsoInfoReq);
        if (CollectionUtils.isNotEmpty(mobileSsoInfoList)) {
            if (mobileSsoInfoReq.getAppCode().equals(mobileSsoInfoList.get(0).getAppCode())) {
                return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.PARAM_ILLEGAL_ERROR.intValue(),
                        messageUtils.getMessage("error.message.appcode.repeat"));
            } else if (mobileSsoInfoReq.getAppName().equals(mobileSsoInfoList.get(0).getAppName())) {
                return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.PARAM_ILLEGAL_ERROR.intValue(),
                        messageUtils.getMessage("error.message.appname.repeat"));
            } else if (StringUtils.isNotBlank(mobileSsoInfoReq.getAppToken()) && mobileSsoInfoReq.getAppToken().equals(mobileSsoInfoList.get(0).getAppToken())) {
                // Reached only when the request carries a non-blank token equal to the first
                // record's token, so blank tokens never count as duplicates.
                return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.PARAM_ILLEGAL_ERROR.intValue(),
                        messageUtils.getMessage("error.message.apptoken.repeat"));
            }
        }

        // Set only when the request refers to a stored record that has no appSid yet and so still
        // needs registering.
        boolean updateFlag = Boolean.FALSE;

        // 当id存在时，已有记录未注册（appSid为空）则需要注册
        if (!ObjectUtils.isEmpty(mobileSsoInfoReq.getId())) {
            // An id that matches no stored row is rejected before any registration or save
            // happens.
            MobileSsoInfo mobileSsoInfo = mobileSsoInfoService.getBaseMapper().selectById(mobileSsoInfoReq.getId());
            if (ObjectUtils.isEmpty(mobileSsoInfo)) {
                return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.PARAM_ILLEGAL_ERROR.intValue(),
                        messageUtils.getMessage("error.message.app.query.not.found"));
            }

            if (ObjectUtils.isEmpty(mobileSsoInfo.getAppSid())) {
                updateFlag = Boolean.TRUE;
            }
        }

        //  BindFlag=自动授权、手动授权，并且满足注册条件，执行注册
        if ((updateFlag || ObjectUtils.isEmpty(mobileSsoInfoReq.getId())) &&
                Arrays.asList(Constants.BindFlagEnum.AUTO.getFlag(), Constants.BindFlagEnum.HAND.getFlag()).contains(mobileSsoInfoReq.getUserBindFlag())) {
            // Registration happens for a request without an id or for a stored record lacking an
            // appSid, and only with an AUTO or HAND bind flag. A record that already has an appSid
            // is saved without re-registering. A registration failure returns ADAPT_SYSTEM_ERROR
            // and nothing is saved.
            try {
                // This call writes the sid, id and secret onto mobileSsoInfoReq, so it must run
                // before saveMobileSso for those values to be persisted.
                registerMobileApp(mobileSsoInfoReq);
            } catch (Exception e) {
                log.error("MobileSsoInfoController.saveMobileInfo invoke iam error error. param:{}", mobileSsoInfoReq, e);
                return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.ADAPT_SYSTEM_ERROR.intValue(),
                        messageUtils.getMessage("error.message.invoke.iam.error") + ":" + e.getMessage());
            }
        }

        // 保存后根据返回的主键id查询记录并返回
        try {
			// saveMobileSso returns the primary key, which is used to reload the record so the
			// response carries the stored values.
			Long id = mobileSsoInfoService.saveMobileSso(mobileSsoInfoReq);
			MobileSsoInfo mobileSsoInfo = mobileSsoInfoService.queryMobileSsoInfo(id);
			// For NO and OUTSIDE bind flags, appId and appSecret are blanked only on the returned
			// object, after the save, and are not written back here.
			if (Arrays.asList(Constants.BindFlagEnum.NO.getFlag(), Constants.BindFlagEnum.OUTSIDE.getFlag())
					.contains(mobileSsoInfoReq.getUserBindFlag())) {
				mobileSsoInfo.setAppId("");
				mobileSsoInfo.setAppSecret("");
			}
			return ResponseEntityWrapperUtil.wrapperOk(mobileSsoInfo);

		} catch (Exception e) {
			log.error("MobileSsoInfoController save mobile info error. param:{}", mobileSsoInfoReq, e);
			String error = String.format(messageUtils.getMessage("system.exception.api.fail"), LocalDateTime.now(),
					"/semc/mobile/sso/saveMobileInfo, message:" + e.getMessage());
			return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR.intValue(), error);
		}
    }

    /**
     * 三方注册信息到 iam 上
     *
     * @param mobileSsoInfoReq
     */
    private void registerMobileApp(MobileSsoInfo mobileSsoInfoReq) throws Exception {

        // The app code is sent as the registration name, together with the description and
        // callback URL. The caller gets the response's sid, id and secret only because they are
        // written onto the request object passed in. Exceptions propagate to saveMobileInfo.
        RegisterDTO registerReq = new RegisterDTO();
        registerReq.setName(mobileSsoInfoReq.getAppCode());
        registerReq.setDescription(mobileSsoInfoReq.getAppDesc());
        registerReq.setCallbackUrl(mobileSsoInfoReq.getCallBackUrl());

        RegisterDTO registerResp = thirdSsoInfoService.registerApp(registerReq);
        // 回写
        mobileSsoInfoReq.setAppSid(registerResp.getSid());
        mobileSsoInfoReq.setAppId(registerResp.getId());
        mobileSsoInfoReq.setAppSecret(registerResp.getSecret());
    }

    @GetMapping("/delMobileInfo")
    public ResponseEntity<BaseResultDTO<Boolean>> deleteInfo(@RequestParam Long id) {
        try {

            if (ObjectUtils.isEmpty(id)) {
                return ResponseEntityWrapperUtil
                        .wrapperFail(ErrorCodeConstant.PARAM_MISSING_ERROR.intValue(),
                                messageUtils.getMessage("error.message.common.param-missing"));
            }
            // A missing record yields PARAM_ILLEGAL_ERROR instead of a delete attempt.
            MobileSsoInfo mobileSsoInfo = mobileSsoInfoService.queryMobileSsoInfo(id);
            if (ObjectUtils.isEmpty(mobileSsoInfo)) {
                return ResponseEntityWrapperUtil
                        .wrapperFail(ErrorCodeConstant.PARAM_ILLEGAL_ERROR.intValue(),
                                messageUtils.getMessage("error.message.app.query.not.found"));
            }
            //查询数据源信息中是否有此移动应用使用 有则删除失败
            CustomApplicationsListPageReq customApplicationReq = new CustomApplicationsListPageReq();
            // Datasources are queried by this record's id as a string primary id, and any returned
            // row blocks deletion.
            customApplicationReq.setPrimaryId(String.valueOf(id));
            List<MobileDatasourceInfo> mobileDatasourceList = mobileDatasourceInfoService.queryDatasourceInfo(customApplicationReq);
            if (CollectionUtils.isNotEmpty(mobileDatasourceList)) {
                // Application names come from the current user's mobile app link list, keyed by
                // primary id; when primary ids repeat, the first name is kept.
                List<AppLinkDTO> mobileAppLinkList = appLinkService.queryMobileManageListSync(AppAuthContextHolder.getContext().getAuthoredUser());
                Map<String, String> appLinkMap = mobileAppLinkList.stream().collect(Collectors.toMap(AppLinkDTO::getPrimaryId, AppLinkDTO::getName, (a, b) -> a));
                List<String> appNameList = Lists.newArrayList();
                // Datasources whose application is absent from that map or has a blank name are
                // skipped, so the message may name fewer applications than there are blocking
                // datasources, or none. For example, datasources pointing at "p1" and "p9", with
                // only p1 → "Sales" in the map, give dataNames "Sales".
                mobileDatasourceList.forEach(x -> {
                    if (StringUtils.isNotBlank(appLinkMap.get(x.getApplicationPrimaryId()))) {
                        appNameList.add(appLinkMap.get(x.getApplicationPrimaryId()));
                    }
                });
                // Names are joined with the enumeration comma "、" and inserted into the localized
                // delete-refused message.
                String dataNames = String.join("、", appNameList);
                String error = String.format(messageUtils.getMessage("error.message.system.sso.mobile.del"), dataNames);
                return ResponseEntityWrapperUtil
                        .wrapperFail(ErrorCodeConstant.PARAM_ILLEGAL_ERROR.intValue(), error);
            }
            // Reached only when the record exists and no datasource references it.
            mobileSsoInfoService.removeById(id);
            return ResponseEntityWrapperUtil.wrapperOk(true);
        } catch (Exception e) {
            log.error("MobileSsoInfoController del mobile info error. id:{}", id, e);
            String error = String.format(messageUtils.getMessage("system.exception.api.fail"),
                    LocalDateTime.now(), "/semc/mobile/sso/delMobileInfo, message:" + e.getMessage());
            return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR.intValue(), error);
        }
    }

}
