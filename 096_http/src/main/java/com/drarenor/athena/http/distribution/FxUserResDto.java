/*
 * Carries one user record from an HTTP response, with Lombok generating getters, setters, equals
 * and toString, and maps it to an AuthUserInfo. Most fields keep coded names, and several hold
 * related lists as untyped fastjson objects.
 */
package com.drarenor.athena.http.distribution;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.auth.metadata.domain.AuthUserInfo;

import java.util.List;

import lombok.Data;

@Data
public class FxUserResDto {
	private String abj001;
	private String abj001_n1;
	private String abj002;
	private String abj002_n1;
	private String abj003; // 用户帐号码
	private String abj004;
	private String abj008; // 离职日期
	private String abj009; // 姓名
	private String abj010; // 行动电话
	private String abj011; // EMail
	private String abj012; // 分机
	private String abj013; // 用户图像档案
	private String abj014; // 传视电话
	private String abj015; // 微信id
	private Integer abjent;
	private String abjlang; // 语言别
	private String abjldept; // 资料部门
	private String abjldept_n1;
	private Integer abjlock; // 资料锁档
	private String abjlorg; // 法人组织
	private String abjlorg_n1;
	private String abjmper; // 资料所有者
	private String abjmper_n1;
	private String abjmtel; // 电话机号码
	private String abjnote; // 备注
	private String abjstus; // 有效码
	private String abjtype; // 用户离职否
	private String abjwchat; // 企业微信id
	/**
	 * Entries are untyped fastjson objects, so their keys are not checked here.
	 */
	private List<JSONObject> abk_list;
	private String abk_list_n1;
	private List<JSONObject> acz_list; // 用户组清单

	/**
	 * Copies only abj001 and abj001_n1, and abj001 fills both id and sid, so a null abj001 leaves
	 * both null; all other fields are dropped.
	 */
	public AuthUserInfo convertAuthUserInfo(){
		AuthUserInfo authUserInfo = new AuthUserInfo();
		authUserInfo.setId(this.abj001);
		authUserInfo.setName(this.abj001_n1);
		authUserInfo.setSid(this.abj001);
		return authUserInfo;
	}
}
