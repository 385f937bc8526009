/*
 * Declares the queries over t_customized_menu_template that back customized menu templates, with
 * generic CRUD inherited from the MyBatis-Plus BaseMapper. Each paged list query pairs with a
 * count query that takes the same name, status and tenant filters, so a caller reads one page
 * through startNum and pageSize and gets the total from the matching count.
 * InterceptorIgnore(tenantLine) stops the tenant-line interceptor from adding its condition, so
 * the tenantId argument is the tenant filter. In validExist a null templateId drops the id
 * exclusion: a new name is checked against every same-name row in the tenant or with a null
 * tenant_id, while an edit with templateId 5 skips row 5 itself.
 */
package com.drarenor.athena.semc.mapper.menu;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.menu.CustomizedMenuTemplate;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * @description: 自定义菜单模板dao层接口
 */
public interface CustomizedMenuTemplateMapper extends BaseMapper<CustomizedMenuTemplate> {

    /**
     * 自定义菜单模板分页查询
     * @param templateName
     * @param templateStatus
     * @param startNum
     * @param pageSize
     * @param tenantId
     * @return
     */
    @InterceptorIgnore(tenantLine = "true")
    List<CustomizedMenuTemplate> queryTempPageList(@Param("templateName") String templateName,
                                                   @Param("templateStatus") Integer templateStatus,
                                                   @Param("startNum") Integer startNum,
                                                   @Param("pageSize") Integer pageSize,
                                                   @Param("tenantId")String tenantId);

    /**
     * 根据条件统计自定义菜单模板数量
     * @param templateName
     * @param templateStatus
     * @param tenantId
     * @return
     */
    @InterceptorIgnore(tenantLine = "true")
    int queryTempCount(@Param("templateName") String templateName,
                       @Param("templateStatus") Integer templateStatus,
                       @Param("tenantId") String tenantId);

    /**
     * 后台管理分页模板查询
     *
     * @param templateName
     * @param templateStatus
     * @param startNum
     * @param pageSize
     * @param tenantId
     * @return
     */
    @InterceptorIgnore(tenantLine = "true")
    List<CustomizedMenuTemplate> queryTenantTempPageList(@Param("templateName") String templateName,
                                                         @Param("templateStatus") Integer templateStatus,
                                                         @Param("startNum") Integer startNum,
                                                         @Param("pageSize") Integer pageSize,
                                                         @Param("tenantId") String tenantId);

    /**
     * 后台管理分页查询模板数量
     *
     * @param templateName
     * @param templateStatus
     * @param tenantId
     * @return
     */
    @InterceptorIgnore(tenantLine = "true")
    int queryTenantTempCount(@Param("templateName") String templateName,
                       @Param("templateStatus") Integer templateStatus,
                       @Param("tenantId") String tenantId);


    /**
     * 查询有效的模板列表
     *
     * @param templateName
     * @param tenantId
     * @return
     */
    @InterceptorIgnore(tenantLine = "true")
    List<CustomizedMenuTemplate> queryEnableTempList(@Param("templateName") String templateName,
                                                        @Param("tenantId") String tenantId);

    /**
     * 查询有效的模板列表
     *
     * @param templateName
     * @param tenantId
     * @return
     */
    @InterceptorIgnore(tenantLine = "true")
    List<CustomizedMenuTemplate> queryTenantEnableTempList(@Param("templateName") String templateName,
                                                         @Param("tenantId") String tenantId);

    /**
     * 查询同名模板（排除指定模板id），用于校验模板名称是否已存在
     *
     * @param templateName
     * @param templateId
     * @param tenantId
     * @return
     */
    @InterceptorIgnore(tenantLine = "true")
    @Select({"<script>",
            "SELECT * FROM t_customized_menu_template WHERE template_name = #{templateName} AND (t_customized_menu_template.tenant_id = #{tenantId} or t_customized_menu_template.tenant_id is null) <if test= \"templateId!=null\">",
            "and id != #{templateId}",
            "</if>",
            "</script>"})
    List<CustomizedMenuTemplate> validExist(@Param("templateName") String templateName, @Param("templateId") Long templateId, @Param("tenantId") String tenantId);


    /**
     * 根据命名空间id查询菜单模板
     * @param menuLabelType 命名空间类型
     * @param menuLabelIdList 命名空间id
     * @param tenantId 租户id
     * @return List<CustomizedMenuTemplate>
     */
    List<CustomizedMenuTemplate> queryTempListByLabelId(@Param("menuLabelType") Integer menuLabelType,
                                                        @Param("menuLabelIdList") List<Long> menuLabelIdList,
                                                        @Param("tenantId") String tenantId);

    /**
     *  根据条件修改非当前模板的状态
     * @param templateId 模板id
     * @param status 状态
     * @param tenantId 租户id
     * @return Integer
     */
    Integer updateOtherTemplateStatus(@Param("templateId") Long templateId,
                                      @Param("status") Integer status,
                                      @Param("tenantId") String tenantId);

    /**
     * Takes the same templateId and tenantId pair as updateOtherTemplateStatus and returns whole
     * template rows rather than a count. Like queryTempListByLabelId and
     * updateOtherTemplateStatus, it has no InterceptorIgnore annotation. If a MyBatis-Plus
     * tenant-line interceptor is registered, that interceptor adds its own tenant condition to
     * this statement on top of any filtering the tenantId parameter does. The returned rows can
     * therefore be narrowed by both.
     */
    List<CustomizedMenuTemplate> queryOtherEnableTemplate(@Param("templateId") Long templateId, @Param("tenantId") String tenantId);
}
