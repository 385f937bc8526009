/*
 * Provides MyBatis-Plus CRUD for SignInform plus one upsert whose statement reads the entity's
 * fields through the bound name signInform.
 */
package com.drarenor.athena.atmc.infrastructure.mapper.biz;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.po.SignInform;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
public interface SignInformMapper extends BaseMapper<SignInform> {

    int insertOrUpdate(@Param("signInform") SignInform signInform);
}
