/*
 * Maps one assetRelation document in MongoDB, which links an asset to a business code and type
 * within an application, branch and version. A nested Source records the application, branch and
 * version the asset comes from. setType uses fromString so that type only ever holds a code listed
 * in BelongTypeEnum.
 */
package com.drarenor.athena.mongodb.domain.application;

import java.util.Date;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 资产关系实体类
 * @className: AssetRelation
 */
@Data
@Document("assetRelation")
public class AssetRelation {

	/**
	 * 主键
	 */
	@Id @Getter
	private String objectId;

	/**
	 * 资产关联ID
	 */
	@Getter
	@Setter
	private String assetId;

	/**
	 * 业务代码
	 */
	@Getter
	@Setter
	private String bizCode;

	/**
	 * 业务类型
	 */
	@Getter
	@Setter
	private String bizType;

	/**
	 * 引用类型
	 * @see AssetRelation.BelongTypeEnum
	 */
	@Getter
	private String type;

	/**
	 * 应用编号
	 */
	@Getter
	@Setter
	private String application;

	/**
	 * 当前使用的adp版本
	 */
	@Getter
	@Setter
	private String adpVersion;

	/**
	 * 用户分支
	 */
	@Getter
	@Setter
	private String userBranch;

	/**
	 * 创建人
	 */
	@Getter
	@Setter
	private String createBy;

	/**
	 * 编辑人
	 */
	@Getter
	@Setter
	private String editBy;

	/**
	 * 创建时间
	 */
	@Getter
	@Setter
	private Date createDate;

	/**
	 * 编辑时间
	 */
	@Getter
	@Setter
	private Date editDate;

	/**
	 * Starts as an empty Source, so callers can set its fields without a null check unless it is
	 * later replaced by null.
	 */
	@Getter
	@Setter
	private Source source = new Source();

	/**
	 * 设置type类型的枚举函数
	 * @param type
	 */
	public void setType(String type) {
		// Lombok generates no setType because this method exists, so every write to type passes
		// this check; for example "own" is stored as "own", while "OWN", null or an unknown code
		// throws.
		AssetRelation.BelongTypeEnum enumValue = AssetRelation.BelongTypeEnum.fromString(type);
		if (enumValue == null) {
			throw new IllegalArgumentException("当前type数据未找到对应枚举值");
		}
		this.type = enumValue.getType();
	}

	/**
	 * 使用资产与引用资产归属类型
	 * @className: AssetRelation
	 */
	public enum BelongTypeEnum {

		REF_TYPE("ref", "引用"),
		OWN_TYPE("own", "自用"),
		;

		private String type;

		private String description;

		BelongTypeEnum(String type, String description) {
			this.type = type;
			this.description = description;
		}

		public String getType() {
			return type;
		}

		/**
		 * Compares each code exactly and case-sensitively with value; a null value matches no
		 * code, so the loop ends and null is returned.
		 */
		public static BelongTypeEnum fromString(String value) {
			for (BelongTypeEnum enumValue : BelongTypeEnum.values()) {
				if (enumValue.getType().equals(value)) {
					return enumValue;
				}
			}
			return null;
		}
	}

	/**
	 * 源资产内容
	 */
	@Data
	public static class Source {

		/**
		 * 应用编号
		 */
		private String application;

		/**
		 * 用户分支
		 */
		private String userBranch;

		/**
		 * adp版本
		 */
		private String adpVersion;

	}

}
