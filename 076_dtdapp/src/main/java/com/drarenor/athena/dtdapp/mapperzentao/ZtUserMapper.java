/*
 * User data access: BaseMapper CRUD on ZtUser plus a user list filtered by manageId.
 */
package com.drarenor.athena.dtdapp.mapperzentao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtUser;

import java.util.List;

public interface ZtUserMapper extends BaseMapper<ZtUser> {
    List<ZtUser> queryUserList(Integer manageId);
}
