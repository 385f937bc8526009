/*
 * Declares user screen calls. They cover permitted screens for users or for a code with roles and
 * users, scenes for app codes, and adding, deleting and querying user screen configs. Permission
 * calls return List<String>.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.kg.report.hz.model.userScreen.UserScreenConfig;
import com.drarenor.athena.kg.report.hz.model.userScreen.UserScreenConfigDTO;

import java.util.List;

public interface IScreenService extends DWService {
    List<String> getUserPermissionScreen(List<String> userList) throws DWBusinessException;
    Object postQuerySceneByApp(List<String> appCodes) throws Exception;
    /**
     * Overloads the one-argument form; argument count selects between them and both return a
     * String list.
     */
    List<String> getUserPermissionScreen(String code, List<String> roles, List<String> users) throws DWBusinessException;
    Object postAddUserScreen(UserScreenConfigDTO userScreenConfigDTO) throws Exception;
    Object postDeleteUserScreen(List<String> codes) throws Exception;
    /**
     * Returns a typed UserScreenConfig, while postQueryUserScreenByCode takes the same code but
     * returns Object.
     */
    UserScreenConfig postQueryUserScreen(String code) throws Exception;
    Object postQueryUserScreenByCode(String code) throws Exception;
}
