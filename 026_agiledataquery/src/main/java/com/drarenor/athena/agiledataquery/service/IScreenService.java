package com.drarenor.athena.agiledataquery.service;

import com.drarenor.athena.agiledataquery.model.userScreen.UserScreenConfig;
import com.drarenor.athena.agiledataquery.model.userScreen.UserScreenConfigDTO;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.util.List;

/**
 * User screen permissions and user screen configuration records.
 */
public interface IScreenService {

    /**
     * The overload below also takes a user id and roles; this one takes only application codes.
     */
    List<String> getUserPermissionScreen(List<String> appCodes) throws DWBusinessException;

    Object postQuerySceneByApp(List<String> appCodes) throws Exception;

    List<String> getUserPermissionScreen(String userId, List<String> appCodes, List<String> roles) throws DWBusinessException;

    Object postAddUserScreen(UserScreenConfigDTO userScreenConfigDTO) throws Exception;

    Object postDeleteUserScreen(List<String> userScreens) throws Exception;

    UserScreenConfig postQueryUserScreen(String id) throws Exception;

    Object postQueryUserScreenByCode(String code) throws Exception;

}
