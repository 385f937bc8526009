/*
 * Holds the IM service's push, user-info and team request paths as constants.
 */
package com.drarenor.athena.atmc.http.constant;

/**
 * IM服务RestApi定义类
 *
 */
public class ImApiConstant {

	/**
	 * The private constructor keeps this holder from being instantiated.
	 */
	private ImApiConstant() {
	}

	/**
	 * 通讯发送推送消息rest api 路径
	 */
	public static final String PUSH = "/api/im/v1/push";
	/**
	 * 通讯获取用户基本信息接口
	 */
	public static final String USER_GET_USER_INFO_BY_USER_IDS = "/user/getUserInfoByUserIds";
	/**
	 * 群组相关
	 */
	public static final String TEAM_REMOVE_TEAM = "/team/removeTeam";
	/**
	 * The team paths have no /api/im prefix, unlike PUSH; {tid} and {tenantSid} below are path
	 * variables the caller fills in.
	 */
	public static final String TEAM_UPDATE_TEAM = "/team/updateTeam";
	public static final String TEAM_GET_TEAM_MEMBERS_TID = "/team/getTeamMembers/{tid}";
	public static final String TEAM_ADD_MEMBERS = "/team/addMembers";
	public static final String TEAM_CREATE_ASYNC = "/team/createAsync";
	public static final String TEAM_GET_MASTER_BY_BIZ_ID_AND_TYPE_AND_SOURCE = "/team/getMasterByBizIdAndTypeAndSource";
	public static final String TEAM_CLEAR_DATA_BY_TENANT_SID_TENANT_SID = "/team/clearDataByTenantSid/{tenantSid}";

}
