/*
 * Validated payload that groups, per linked object, the org, role and user authorization relations
 * to apply. appList holds one AppAuthReq per object, and @Valid cascades from the list into each
 * AppAuthReq, its LinkAppVO and every BizObjAuthRelVo. AppAuthReq writes out its accessors,
 * equality, hash and string form explicitly, while the outer class and LinkAppVO take them from
 * Lombok.
 */
package com.drarenor.athena.semc.vo.common;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.Range;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class BizObjAuthRelBatchForLinkVo implements Serializable {

	public static class AppAuthReq {
		@Valid
		private LinkAppVO linkAppReq;

		@Valid
		private List<BizObjAuthRelVo> org;

		@Valid
		private List<BizObjAuthRelVo> role;

		@Valid
		private List<BizObjAuthRelVo> user;

		public LinkAppVO getLinkAppReq() {
			return this.linkAppReq;
		}

		public List<BizObjAuthRelVo> getOrg() {
			return this.org;
		}

		public List<BizObjAuthRelVo> getRole() {
			return this.role;
		}

		public List<BizObjAuthRelVo> getUser() {
			return this.user;
		}

		public void setLinkAppReq(final LinkAppVO linkAppReq) {
			this.linkAppReq = linkAppReq;
		}

		public void setOrg(final List<BizObjAuthRelVo> org) {
			this.org = org;
		}

		public void setRole(final List<BizObjAuthRelVo> role) {
			this.role = role;
		}

		public void setUser(final List<BizObjAuthRelVo> user) {
			this.user = user;
		}

		@Override
		public boolean equals(final Object o) {
			if (o == this) return true;
			if (!(o instanceof AppAuthReq)) return false;
			final AppAuthReq other = (AppAuthReq) o;
			// canEqual lets a subclass that overrides it refuse equality with a plain AppAuthReq,
			// which keeps equals symmetric.
			if (!other.canEqual((Object) this)) return false;
			final Object this$linkAppReq = this.getLinkAppReq();
			final Object other$linkAppReq = other.getLinkAppReq();
			// Two null fields count as equal and a null against a non-null does not, while lists
			// compare element by element through their own equals.
			if (this$linkAppReq == null ? other$linkAppReq != null : !this$linkAppReq.equals(other$linkAppReq))
				return false;
			final Object this$org = this.getOrg();
			final Object other$org = other.getOrg();
			if (this$org == null ? other$org != null : !this$org.equals(other$org)) return false;
			final Object this$role = this.getRole();
			final Object other$role = other.getRole();
			if (this$role == null ? other$role != null : !this$role.equals(other$role)) return false;
			final Object this$user = this.getUser();
			final Object other$user = other.getUser();
			if (this$user == null ? other$user != null : !this$user.equals(other$user)) return false;
			return true;
		}

		protected boolean canEqual(final Object other) {
			return other instanceof AppAuthReq;
		}

		@Override
		public int hashCode() {
			final int PRIME = 59;
			int result = 1;
			final Object $linkAppReq = this.getLinkAppReq();
			// Each field folds in as result times 59 plus its hash, with 43 for null, so with all
			// four null the result goes 102, 6061, 357642, 21100921.
			result = result * PRIME + ($linkAppReq == null ? 43 : $linkAppReq.hashCode());
			final Object $org = this.getOrg();
			result = result * PRIME + ($org == null ? 43 : $org.hashCode());
			final Object $role = this.getRole();
			result = result * PRIME + ($role == null ? 43 : $role.hashCode());
			final Object $user = this.getUser();
			result = result * PRIME + ($user == null ? 43 : $user.hashCode());
			return result;
		}

		@Override
		public String toString() {
			return "BizObjAuthRelBatchForLinkVo.AppAuthReq(linkAppReq=" + this.getLinkAppReq() + ", org=" + this.getOrg() + ", role=" + this.getRole() + ", user=" + this.getUser() + ")";
		}
	}

	@Data
	public static class LinkAppVO {

		/**
		 * 对象Id
		 */
		@NotNull(message = "{NotNull.Folder.id}")
		private Long primaryId;

		/**
		 * 对象类型
		 */
		@NotNull(message = "{NotNull.LinkAppVO.type}")
		@Range(min = 1, max = 4, message = "{Range.LinkAppVO.type}")
		private Integer bizObjSubType;
	}

	private static final long serialVersionUID = 5361250685923277025L;

	@Valid
	public List<AppAuthReq> appList;
}
