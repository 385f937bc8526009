/*
 * Queries to-do items either per user through XML queries or for a set of app and user pairs.
 */
package com.drarenor.athena.semc.mapper.portal;

import org.apache.ibatis.annotations.Select;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.portal.TodoList;
import com.drarenor.athena.semc.proxy.iam.service.model.AppUserDTO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface TodoListMapper extends BaseMapper<TodoList> {
    List<TodoList> selectByUser(@Param("todoList") TodoList todoList);

    /**
     * Keeps uncompleted items (is_completed null or 0) that match any pair. For example, two DTOs
     * give (app_id = a1 and to_do_user = u1) or (app_id = a2 and to_do_user = u2).
     */
    @Select("<script>select * from semc_todo where (is_completed is null or is_completed = 0) and <foreach collection='verifyUserIdList' item='u' open='(' separator=' or ' close=')'>(app_id = #{u.appId} and to_do_user = #{u.verifyUserId})</foreach></script>")

    List<TodoList> queryToDoListByUserId(@Param("verifyUserIdList") List<AppUserDTO> verifyUserIdList);

    @InterceptorIgnore(tenantLine = "true")
    List<TodoList> queryToDoNum(@Param("appIdList") List<String> appId,@Param("userIdList") List<String> personId);
}
