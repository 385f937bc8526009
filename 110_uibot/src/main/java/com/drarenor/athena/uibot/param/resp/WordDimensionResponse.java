/*
 * Response that pairs a word code with the list of categories the word belongs to. It is a mutable
 * holder with getters, setters, value-based equals and hashCode over both fields, and a builder
 * that passes its values to the two-argument constructor. The category list is kept by reference,
 * not copied.
 */
package com.drarenor.athena.uibot.param.resp;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

@ApiModel("词条维度响应参数")
public class WordDimensionResponse implements Serializable {
    private static final long serialVersionUID = -5028629125569318326L;

    @ApiModelProperty("词条编码")
    private String wordCode;

    /**
     * Declared with the element type NameCodeResponse, so it can also hold subclasses such as
     * WordCategoryResponse. Equality of this list relies on those elements' own equals.
     */
    @ApiModelProperty("词条场景数组")
    private List<NameCodeResponse> wordCategories;

    public static WordDimensionResponseBuilder builder() {
        return new WordDimensionResponseBuilder();
    }

    public String getWordCode() {
        return this.wordCode;
    }

    public List<NameCodeResponse> getWordCategories() {
        return this.wordCategories;
    }

    public void setWordCode(final String wordCode) {
        this.wordCode = wordCode;
    }

    public void setWordCategories(final List<NameCodeResponse> wordCategories) {
        this.wordCategories = wordCategories;
    }

    /**
     * Null-safe comparison of wordCode and then the category list in order.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof WordDimensionResponse)) return false;
        final WordDimensionResponse other = (WordDimensionResponse) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$wordCode = this.getWordCode();
        final Object other$wordCode = other.getWordCode();
        if (this$wordCode == null ? other$wordCode != null : !this$wordCode.equals(other$wordCode)) return false;
        final Object this$wordCategories = this.getWordCategories();
        final Object other$wordCategories = other.getWordCategories();
        if (this$wordCategories == null ? other$wordCategories != null : !this$wordCategories.equals(other$wordCategories))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof WordDimensionResponse;
    }

    /**
     * With both fields null the result is 6061, from (1*59+43)*59+43.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $wordCode = this.getWordCode();
        result = result * PRIME + ($wordCode == null ? 43 : $wordCode.hashCode());
        final Object $wordCategories = this.getWordCategories();
        result = result * PRIME + ($wordCategories == null ? 43 : $wordCategories.hashCode());
        return result;
    }

    public String toString() {
        return "WordDimensionResponse(wordCode=" + this.getWordCode() + ", wordCategories=" + this.getWordCategories() + ")";
    }

    public WordDimensionResponse() {
    }

    public WordDimensionResponse(final String wordCode, final List<NameCodeResponse> wordCategories) {
        this.wordCode = wordCode;
        this.wordCategories = wordCategories;
    }

    /**
     * Unset fields stay null. The builder can be reused, and each build call gives a new response.
     */
    public static class WordDimensionResponseBuilder {
        private String wordCode;
        private List<NameCodeResponse> wordCategories;

        WordDimensionResponseBuilder() {
        }

        public WordDimensionResponseBuilder wordCode(final String wordCode) {
            this.wordCode = wordCode;
            return this;
        }

        public WordDimensionResponseBuilder wordCategories(final List<NameCodeResponse> wordCategories) {
            this.wordCategories = wordCategories;
            return this;
        }

        public WordDimensionResponse build() {
            return new WordDimensionResponse(this.wordCode, this.wordCategories);
        }

        public String toString() {
            return "WordDimensionResponse.WordDimensionResponseBuilder(wordCode=" + this.wordCode + ", wordCategories=" + this.wordCategories + ")";
        }
    }
}
