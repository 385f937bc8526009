/*
 * Holds one mail recipient's ID, account, name and email address as a serializable value.
 */
package com.drarenor.athena.dtdapp.pojo.vo;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Chained accessors make each setter return this, so setters can be chained.
 */
@Data
@Accessors(chain = true)
public class RecipientInfoVO implements Serializable {

	/**
	 * 收件人ID
	 */
	private Long recipient_id;
	/**
	 * 收件人账號
	 */
	private String recipient_account;
	/**
	 * 收件人名字
	 */
	private String recipient_name;
	/**
	 * 電子郵箱地址
	 */
	private String email_address;
	
}
