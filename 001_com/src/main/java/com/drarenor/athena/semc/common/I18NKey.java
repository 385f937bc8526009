/*
 * Collects dotted key strings for localized error and status text, grouped by namespace segments.
 * Most keys start with error.message followed by a feature area such as common, folder, portal,
 * system.custom or template. A few sit outside that prefix, such as the system.exception key and
 * the message.msg pair. Only string constants are declared, and the private constructor blocks
 * instantiation.
 */
package com.drarenor.athena.semc.common;

/**
 * I18N常量
 * 
 */
public final class I18NKey {

    /**
     * This key uses the system.exception namespace rather than error.message, so it resolves to a
     * different message entry than COMMON_SYSTEM_ERROR.
     */
    public static final String SYSTEM_ERROR = "system.exception.api.fail";

	/**
	 * 系统异常
	 */
	public static final String COMMON_SYSTEM_ERROR = "error.message.common.system-error";
	
	/**
	 * Differs from COMMON_SYSTEM_ERROR only by the extra full segment in its key, so the two look
	 * up separate message entries.
	 */
	public static final String COMMON_SYSTEM_ERROR_FULL = "error.message.common.full.system-error";

	/**
	 * 请求参数异常
	 */
	public static final String COMMON_PARAM_ILLEGAL = "error.message.common.param-illegal";

	/**
	 * 缺少参数异常
	 */
	public static final String COMMON_PARAM_MISSING = "error.message.common.param-missing";

	/**
	 * 参数长度异常
	 */
	public static final String COMMON_PARAM_LENGTH = "error.message.common.param-length";
	
	/**
	 * 参数IP异常
	 */
	public static final String COMMON_PARAM_IP = "error.message.common.ip";

	/**
	 * 更新失败
	 */
	public static final String COMMON_UPDATE_ERROR = "error.message.common.update-error";

	/**
	 * 查看待办详情错误
	 */
	public static final String TODO_OPEN_ERROR = "error.message.todo.open-error";

	/**
	 * 字段缺失
	 */
	public static final String TODO_FIELD_MISSING_ERROR = "error.message.todo.field-missing-error";

	/**
	 * 查看新闻详情错误
	 */
	public static final String NEWS_OPEN_ERROR = "error.message.news.open-error";

	/**
	 * 报表开启错误
	 */
	public static final String REPORT_OPEN_ERROR = "error.message.report.open-error";
	
	/**
	 * 查询结果为空
	 */
	public static final String QUERY_NOT_FOUND = "error.message.query.not-found";
	
	/**
	 * 查询出错
	 */
	public static final String QUERY_OCCUR_ERROR = "error.message.query.error";
	
	/**
	 * bindMode已存在
	 */
	public static final String BIND_MODE_IN_EFFECT = "error.message.bindMode.in.effect";
	
	/**
	 * The key text is the only description this constant has; it sits under error.message.contain.
	 */
	public static final String CONTAIN_SPECIAL_APPLICATION = "error.message.contain.special.application";
	
	/**
	 * 动态参数无效
	 */
	public static final String DYNAMIC_PARAM_ILLEGAL = "error.message.dynamic.param.illegal";
	
	/**
	 * 数据重复校验
	 */
	public static final String DATA_REPEAT = "error.message.data.repeat";

	/**
	 * appCode重复
	 */
	public static final String APP_CODE_REPEAT = "error.message.appcode.repeat";
	
	/**
	 * appName重复
	 */
	public static final String APP_NAME_REPEAT = "error.message.appname.repeat";
	
	/**
	 * 接口令牌重复
	 */
	public static final String APP_TOKEN_REPEAT = "error.message.apptoken.repeat";
	
	/**
	 * 电脑版/移动版推荐跳转url二选一
	 */
	public static final String APP_CALL_BACK_NOT_EMPTY = "error.message.web.or.mobile.callback.not.empty";
	
	/**
	 * BS appCode重复
	 */
	public static final String BS_APP_CODE_REPEAT = "error.message.bs.appcode.repeat";
	
	/**
	 * BS appName重复
	 */
	public static final String BS_APP_NAME_REPEAT = "error.message.bs.appname.repeat";
	
	/**
	 * BS接口令牌重复
	 */
	public static final String BS_APP_TOKEN_REPEAT = "error.message.bs.apptoken.repeat";
	
	/**
	 * CS appCode重复
	 */
	public static final String CS_APP_CODE_REPEAT = "error.message.cs.appcode.repeat";
	
	/**
	 * CS appName重复
	 */
	public static final String CS_APP_NAME_REPEAT = "error.message.cs.appname.repeat";
	
	/**
	 * CS接口令牌重复
	 */
	public static final String CS_APP_TOKEN_REPEAT = "error.message.cs.apptoken.repeat";
	
	/**
	 * appCode不允许修改
	 */
	public static final String APP_CODE_CHANGE = "error.message.appCode.change";
	
	/**
	 * 预置身份名称重复
	 */
	public static final String PRE_APP_NAME_REPEAT = "error.message.pre.appname.repeat";

	/**
	 * 应用注册查询为空
	 */
	public static final String APP_QUERY_NOT_FOUND = "error.message.app.query.not.found";
	
	/**
	 * 配置已经存在
	 */
	public static final String CONFIG_IN_EFFECT = "error.message.config.in.effect";
	
	/**
	 * 调用IAM服务失败
	 */
	public static final String INVOKE_IAM_ERROR = "error.message.invoke.iam.error";
	
	/**
	 * 保存应用失败
	 */
	public static final String SAVE_APP_ERROR = "error.message.save.app.error";
	
	/**
	 *	fineReport重复名称
	 */
	public static final String FINE_REPORT_NAME_EXISTS = "error.message.fineReport.name.exists";

	/**
	 *	fineReport重复链接
	 */
	public static final String FINE_REPORT_LINK_EXISTS = "error.message.fineReport.url.exists";
	
	/**
	 *	fineReport目录
	 */
	public static final String FINE_REPORT_FOLDER = "error.message.fineReport.folder";

	/**
	 * The folder keys from here on share the error.message.folder prefix. Constant names and key
	 * text do not always match word for word: FOLDER_CHILD_NODE_ADD_LEVEL, for example, maps to
	 * folder.child.add.level.
	 */
	public static final String FOLDER_CHILD_NODE_EXISTS = "error.message.folder.child.exists";

	public static final String FOLDER_NAME_EXISTS = "error.message.folder.name.exists";

	public static final String FOLDER_CHILD_NODE_ADD_LEVEL = "error.message.folder.child.add.level";

	public static final String FOLDER_CHILD_NODE_ADD_DATA = "error.message.folder.child.add.data";

	public static final String FOLDER_CHILD_NODE_MOVE_DATA = "error.message.folder.child.move.data";

	public static final String FOLDER_ROOT_NON_EXISTS = "error.message.folder.root.non.exists";

	public static final String FOLDER_NON_EXISTS = "error.message.folder.non.exists";

	public static final String FOLDER_ROOT_DELETE = "error.message.folder.root.delete";

	/**
	 * Has the same name as ErrorCodeConstant.FOLDER_LEVEL_NOT_EXISTS, but here it is a String key,
	 * not an Integer code; the two constants are independent.
	 */
	public static final String FOLDER_LEVEL_NOT_EXISTS = "error.message.folder.level.not.exists";

	/**
	 * The constant name speaks of a range error, while its key ends in folder.not.same; lookups
	 * use the string value, not the constant name.
	 */
	public static final String FOLDER_LEVEL_RANGE_ERROR = "error.message.folder.not.same";

	/**
	 * This constant and the next five reuse names from ErrorCodeConstant, where they are numeric
	 * prefix strings. Here they are message keys, so statically importing both classes makes these
	 * simple names ambiguous.
	 */
	public static final String SYSTEM_PRE = "error.message.system.pre.open-error";

	/**
	 * The key writes data.source with a dot, while the constant name joins the two words as
	 * DATASOURCE.
	 */
	public static final String DATASOURCE = "error.message.data.source.update-error";

	public static final String VALID_STATUS = "error.message.valid.status.update-error";

	public static final String SYSTEM_CUSTOM = "error.message.system.custom.open-error";

	public static final String SAVE_SYSTEM_CUSTOM = "error.message.system.custom.save-error";

	/**
	 * The update and delete keys share the system.custom namespace with the open and save keys;
	 * they differ only in the last segment.
	 */
	public static final String UPDATE_SYSTEM_CUSTOM = "error.message.system.custom.update-error";

	public static final String DELETE_SYSTEM_CUSTOM = "error.message.system.custom.delete-error";

	public static final String SAVE_PORTAL_LAYOUT = "error.message.portal.layout.save-error";

	/**
	 * Together with PORTAL_NOT_PUBLISH, this key ends in .error, unlike the -error suffix used by
	 * the portal layout keys.
	 */
	public static final String PORTAL_NOT_EXIST = "error.message.portal.not.exist.error";

	public static final String PORTAL_NOT_PUBLISH = "error.message.portal.not.publish.error";

	public static final String DELETE_PORTAL_LAYOUT = "error.message.portal.layout.delete-error";

	/**
	 * 黑白名单用户重复导入
	 */
	public static final String WHITE_USER_IS_EXIST = "error.message.white.user.exist";
	/**
	 * Paired with WHITE_USER_IS_EXIST; the key differs only in black versus white, and the Javadoc
	 * above covers both constants.
	 */
	public static final String BLACK_USER_IS_EXIST = "error.message.black.user.exist";

	/**
	 * iam验权接口调用异常
	 */
	public static final String IAM_AUTHORIZE_EXCEPTION = "error.message.iam.authorize.exception";

	/**
	 * 菜单模板数量超出限制
	 */
	public static final String MENU_TEMPLATE_COUNT_OVER_LIMIT = "error.message.template.count.over";
	/**
	 * 菜单模板名称重复
	 */
	public static final String MENU_TEMPLATE_NAME_DUPLICATE = "error.message.template.name.duplicate";
	/**
	 * 没有模板操作权限
	 */
	public static final String MENU_TEMPLATE_NOT_AUTH = "error.message.template.not.auth";

	/**
	 * 当前选择的模板被用户设置为偏好模板，不允许注销
	 */
	public static final String MENU_TEMPLATE_NOT_CANCEL = "error.message.template.not.cancel";
	/**
	 * 当前选择的模板被用户设置为偏好模板，不允许批量注销
	 */
	public static final String MENU_TEMPLATE_NOT_CANCEL_BATCH = "error.message.template.not.cancel.batch";
	/**
	 * 当前选择的模板被用户设置为偏好模板，不允许删除
	 */
	public static final String MENU_TEMPLATE_NOT_DELETE = "error.message.template.not.delete";
	/**
	 * 当前选择的模板被用户设置为偏好模板，不允许批量删除
	 */
	public static final String MENU_TEMPLATE_NOT_DELETE_BATCH = "error.message.template.not.delete.batch";

	/**
	 * 用户标签导入中间表不允许为空
	 */
	public static final String USER_LABEL_IMPORT_NOT_EMPTY = "error.message.user.label.import.not.empty";


	/**
	 * 菜单名称不允许为空
	 */
	public static final String MENU_NAME_CANNOT_BE_NULL = "error.message.menu.name.cannot.be.null";

	/**
	 * 中台身份-当前用户、租户id为空
	 */
	public static final String MIDDLE_SYSTEM_PARAM_MISSING = "error.message.middle.system.param.missing";

	/**
	 * 中台身份-当前用户无操作权限
	 */
	public static final String PORTAL_NOT_AUTH = "error.message.not.auth";

	/**
	 * 移动端门户-无法删除自定义应用，请先在系统管理中删除
	 */
	public static final String MOBILE_PORTAL_CUSTOM_DEL = "error.message.mobile.portal.custom.del";

	/**
	 * 用户映射无法更新，该组织存在未配置的APP应用：{0}
	 */
	public static final String USER_MAPPING_APPCODE_MISSING = "error.message.user.mapping.appcode.missing";

	/**
	 * 当前用户移动端工作台无操作权限
	 */
	public static final String MOBILE_WORK_NOT_AUTH = "error.message.mobile.work.not.auth";

	/**
	 * 消息管理已读消息
	 */
	public static final String MESSAGE_MSG_READ = "message.msg.read";

	/**
	 * 消息管理未读消息
	 */
	public static final String MESSAGE_MSG_NO_READ = "message.msg.no.read";
	/**
	 * disable constructor
	 */
	private I18NKey(){
	
	}
}
