/*
 * Category response that adds a parent code and a numeric level to the fields inherited from
 * NameCodeResponse. It uses a self-typed generic builder hierarchy, so that chained calls mixing
 * parent and child setters keep returning the concrete builder. builder() returns the private
 * Impl. Its build() calls the protected constructor, which first hands the builder to the parent
 * constructor and then copies parentCode and level. The equals, hashCode and toString methods here
 * use only the two fields declared in this class.
 */
package com.drarenor.athena.uibot.param.resp;

import io.swagger.annotations.ApiModel;

import java.io.Serializable;

@ApiModel(value = "场景维度响应参数")
public class WordCategoryResponse extends NameCodeResponse implements Serializable {
    private static final long serialVersionUID = -250748064190173315L;

    /**
     * Paired with level, this can express a tree of categories; nothing in this class checks that
     * the pair is consistent.
     */
    private String parentCode;

    private Long level;

    /**
     * super(b) must run first, as the language requires, so the parent can read its own builder
     * state before this class copies its two fields.
     */
    protected WordCategoryResponse(final WordCategoryResponseBuilder<?, ?> b) {
        super(b);
        this.parentCode = b.parentCode;
        this.level = b.level;
    }

    /**
     * For example, builder().parentCode("p").level(2L).build() returns a WordCategoryResponse. The
     * wildcard return type hides the Impl class.
     */
    public static WordCategoryResponseBuilder<?, ?> builder() {
        return new WordCategoryResponseBuilderImpl();
    }

    public String getParentCode() {
        return this.parentCode;
    }

    public Long getLevel() {
        return this.level;
    }

    public void setParentCode(final String parentCode) {
        this.parentCode = parentCode;
    }

    public void setLevel(final Long level) {
        this.level = level;
    }

    /**
     * Inherited fields do not take part in this comparison, so two responses that differ only in
     * inherited values compare as equal.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof WordCategoryResponse)) return false;
        final WordCategoryResponse other = (WordCategoryResponse) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$parentCode = this.getParentCode();
        final Object other$parentCode = other.getParentCode();
        if (this$parentCode == null ? other$parentCode != null : !this$parentCode.equals(other$parentCode))
            return false;
        final Object this$level = this.getLevel();
        final Object other$level = other.getLevel();
        if (this$level == null ? other$level != null : !this$level.equals(other$level)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof WordCategoryResponse;
    }

    /**
     * With both fields null the result is 6061, from (1*59+43)*59+43. Inherited fields are not
     * mixed in.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $parentCode = this.getParentCode();
        result = result * PRIME + ($parentCode == null ? 43 : $parentCode.hashCode());
        final Object $level = this.getLevel();
        result = result * PRIME + ($level == null ? 43 : $level.hashCode());
        return result;
    }

    public String toString() {
        return "WordCategoryResponse(parentCode=" + this.getParentCode() + ", level=" + this.getLevel() + ")";
    }

    public WordCategoryResponse() {
    }

    /**
     * Sets only these two fields; the parent's no-argument constructor runs implicitly first.
     */
    public WordCategoryResponse(final String parentCode, final Long level) {
        this.parentCode = parentCode;
        this.level = level;
    }

    /**
     * Binds C and B to the concrete types, so self() can return this without a cast.
     */
    private static final class WordCategoryResponseBuilderImpl extends WordCategoryResponseBuilder<WordCategoryResponse, WordCategoryResponseBuilderImpl> {
        private WordCategoryResponseBuilderImpl() {
        }

        protected WordCategoryResponseBuilderImpl self() {
            return this;
        }

        public WordCategoryResponse build() {
            return new WordCategoryResponse(this);
        }
    }

    /**
     * B is the concrete builder type, so parentCode and level return B and a chain can continue
     * with methods that NameCodeResponseBuilder declares.
     */
    public static abstract class WordCategoryResponseBuilder<C extends WordCategoryResponse, B extends WordCategoryResponseBuilder<C, B>> extends NameCodeResponseBuilder<C, B> {
        private String parentCode;
        private Long level;

        protected WordCategoryResponseBuilder() {
        }

        protected abstract B self();

        public abstract C build();

        /**
         * Returns self() rather than this so that the static type stays B.
         */
        public B parentCode(final String parentCode) {
            this.parentCode = parentCode;
            return this.self();
        }

        public B level(final Long level) {
            this.level = level;
            return this.self();
        }

        /**
         * Prefixes the parent builder's toString, so the inherited builder fields appear as well.
         */
        public String toString() {
            return "WordCategoryResponse.WordCategoryResponseBuilder(super=" + super.toString() + ", parentCode=" + this.parentCode + ", level=" + this.level + ")";
        }
    }
}
