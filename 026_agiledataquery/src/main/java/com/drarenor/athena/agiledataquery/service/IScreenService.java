/*
 * Declares user screen operations: resolving which screen codes a user may access, querying scenes
 * by application codes, and adding, deleting and looking up user screen configurations by code.
 */
package com.drarenor.athena.agiledataquery.service;

import com.drarenor.athena.agiledataquery.model.userScreen.UserScreenConfig;
import com.drarenor.athena.agiledataquery.model.userScreen.UserScreenConfigDTO;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.util.List;

public interface IScreenService {

    /**
     * The overload below also takes a user id and application codes; this one takes only the types.
     */
    List<String> getUserPermissionScreen(List<String> type) throws DWBusinessException;

    Object postQuerySceneByApp(List<String> appCodes) throws Exception;

    List<String> getUserPermissionScreen(String userId, List<String> type, List<String> appCodes) throws DWBusinessException;

    Object postAddUserScreen(UserScreenConfigDTO config) throws Exception;

    Object postDeleteUserScreen(List<String> codes) throws Exception;

    /**
     * Returns the typed UserScreenConfig, while postQueryUserScreenByCode below takes the same
     * code but returns Object.
     */
    UserScreenConfig postQueryUserScreen(String code) throws Exception;

    Object postQueryUserScreenByCode(String code) throws Exception;

}
