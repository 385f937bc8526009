/*
 * Manages third-party to-do configurations stored as ThirdTodoConfig rows on top of the inherited
 * MyBatis-Plus IService methods: saving, deleting through a message-config delete request, paged
 * lookup, an existence check for a config, and a lookup by application id and application type id.
 */
package com.drarenor.athena.semc.service.portal;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.common.PageInfoResp;
import com.drarenor.athena.semc.dto.message.DeleteMessageConfigReq;
import com.drarenor.athena.semc.dto.message.QueryThirdMessageConfigReq;
import com.drarenor.athena.semc.entity.portal.ThirdTodoConfig;

public interface ThirdTodoConfigService extends IService<ThirdTodoConfig> {
    Integer saveThirdToDo(ThirdTodoConfig thirdTodoConfig);

    Integer delThirdToDo(DeleteMessageConfigReq deleteReq);

    PageInfoResp<ThirdTodoConfig> queryConfigPage(QueryThirdMessageConfigReq queryReq);

    boolean validConfigExist(ThirdTodoConfig config);

    ThirdTodoConfig getToDoConfigBy(String appId,String appTypeId);

}
