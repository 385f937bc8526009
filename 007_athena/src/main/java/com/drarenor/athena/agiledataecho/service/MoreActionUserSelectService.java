/*
 * Declares query, submit and delete of a user's scene selections, each of which takes a
 * SceneSelectInfo and the user.
 */
package com.drarenor.athena.agiledataecho.service;

import com.drarenor.athena.agiledataecho.domain.SceneSelectInfo;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.List;

public interface MoreActionUserSelectService {


    /**
     * 查询用户找单选择数据
     */
    List<Object> queryMoreActionUserSelectInfo(SceneSelectInfo sceneSelectInfo, AuthoredUser user);

    /**
     * Submit and delete report success as a primitive boolean, while query returns an untyped
     * list.
     */
    boolean submitMoreActionUserSelectInfo(SceneSelectInfo sceneSelectInfo, AuthoredUser user);

    boolean deleteMoreActionUserSelectInfo(SceneSelectInfo userRequest, AuthoredUser user);
}
