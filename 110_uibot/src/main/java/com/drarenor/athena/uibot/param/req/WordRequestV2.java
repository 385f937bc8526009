/*
 * Holds one word-entry request: a list of word/data-type pairs, a page code, an optional task code
 * and four optional string-list dimensions. The wordList and pageCode fields carry Bean Validation
 * constraints, which take effect only when a validator is run on the object. getFields and
 * getFieldMap both read wordList and treat a null list as empty, so neither throws when it is
 * missing. An instance can be filled through setters, the all-argument constructor or the fluent
 * builder, and each of these keeps the list references it is given. The nested WordVo is the
 * element type of wordList and has its own builder.
 */
package com.drarenor.athena.uibot.param.req;

import com.google.common.collect.Lists;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

@ApiModel("词条请求参数")
public class WordRequestV2 implements Serializable {
    private static final long serialVersionUID = 8278495438596099200L;

    @NotEmpty
    @ApiModelProperty("词条集合")
    private List<WordVo> wordList;

    @ApiModelProperty("任务Code")
    private String taskCode;

    @NotNull
    @ApiModelProperty("页面类型")
    private String pageCode;

    @ApiModelProperty("场景维度")
    private List<String> categories;

    @ApiModelProperty("职能维度")
    private List<String> duty;

    @ApiModelProperty("时间维度")
    private List<String> time;

    @ApiModelProperty("地理维度")
    private List<String> place;

    /**
     * Maps each WordVo to its word in list order, keeping duplicates and null words. For example,
     * [(a,int),(b,str),(a,date)] gives [a,b,a]. A null wordList gives a new empty list, while a
     * null element inside the list throws a NullPointerException at getWord.
     */
    public List<String> getFields() {
        return Optional.ofNullable(wordList).orElse(Lists.newArrayList())
            .stream().map(WordVo::getWord).collect(Collectors.toList());
    }

    /**
     * Later entries overwrite earlier ones with the same word, because put runs in stream order.
     * For example, [(a,int),(a,date)] gives {a=date}. A null word becomes a null key, which
     * HashMap accepts. The HashMap::putAll combiner is used only if the stream runs in parallel.
     * Iteration order follows the HashMap, not the list.
     */
    public Map<String, String> getFieldMap() {
        // Collected with HashMap.put, so an entry with a null data type maps its word to null.
        return Optional.ofNullable(wordList).orElse(Lists.newArrayList())
            .stream().collect(HashMap::new, (m, v) -> m.put(v.getWord(), v.getDataType()), HashMap::putAll);
    }


    /**
     * Starts a builder with every field null; nothing is checked until the built object is
     * validated elsewhere.
     */
    public static WordRequestV2Builder builder() {
        return new WordRequestV2Builder();
    }

    public List<WordVo> getWordList() {
        return this.wordList;
    }

    public String getTaskCode() {
        return this.taskCode;
    }

    public String getPageCode() {
        return this.pageCode;
    }

    public List<String> getCategories() {
        return this.categories;
    }

    public List<String> getDuty() {
        return this.duty;
    }

    public List<String> getTime() {
        return this.time;
    }

    public List<String> getPlace() {
        return this.place;
    }

    public void setWordList(final List<WordVo> wordList) {
        this.wordList = wordList;
    }

    public void setTaskCode(final String taskCode) {
        this.taskCode = taskCode;
    }

    public void setPageCode(final String pageCode) {
        this.pageCode = pageCode;
    }

    public void setCategories(final List<String> categories) {
        this.categories = categories;
    }

    public void setDuty(final List<String> duty) {
        this.duty = duty;
    }

    public void setTime(final List<String> time) {
        this.time = time;
    }

    public void setPlace(final List<String> place) {
        this.place = place;
    }

    /**
     * Compares all seven fields with null-safe equals. The lists use List.equals, so they match
     * only when they have the same elements in the same order, which relies on WordVo.equals for
     * wordList. The canEqual call lets a subclass that overrides it refuse equality in both
     * directions.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof WordRequestV2)) return false;
        final WordRequestV2 other = (WordRequestV2) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$wordList = this.getWordList();
        final Object other$wordList = other.getWordList();
        if (this$wordList == null ? other$wordList != null : !this$wordList.equals(other$wordList)) return false;
        final Object this$taskCode = this.getTaskCode();
        final Object other$taskCode = other.getTaskCode();
        if (this$taskCode == null ? other$taskCode != null : !this$taskCode.equals(other$taskCode)) return false;
        final Object this$pageCode = this.getPageCode();
        final Object other$pageCode = other.getPageCode();
        if (this$pageCode == null ? other$pageCode != null : !this$pageCode.equals(other$pageCode)) return false;
        final Object this$categories = this.getCategories();
        final Object other$categories = other.getCategories();
        if (this$categories == null ? other$categories != null : !this$categories.equals(other$categories))
            return false;
        final Object this$duty = this.getDuty();
        final Object other$duty = other.getDuty();
        if (this$duty == null ? other$duty != null : !this$duty.equals(other$duty)) return false;
        final Object this$time = this.getTime();
        final Object other$time = other.getTime();
        if (this$time == null ? other$time != null : !this$time.equals(other$time)) return false;
        final Object this$place = this.getPlace();
        final Object other$place = other.getPlace();
        if (this$place == null ? other$place != null : !this$place.equals(other$place)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof WordRequestV2;
    }

    /**
     * Combines the same seven fields that equals uses, so equal objects hash equally. Each step
     * multiplies by 59 and adds the field's hash, or 43 for null.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $wordList = this.getWordList();
        result = result * PRIME + ($wordList == null ? 43 : $wordList.hashCode());
        final Object $taskCode = this.getTaskCode();
        result = result * PRIME + ($taskCode == null ? 43 : $taskCode.hashCode());
        final Object $pageCode = this.getPageCode();
        result = result * PRIME + ($pageCode == null ? 43 : $pageCode.hashCode());
        final Object $categories = this.getCategories();
        result = result * PRIME + ($categories == null ? 43 : $categories.hashCode());
        final Object $duty = this.getDuty();
        result = result * PRIME + ($duty == null ? 43 : $duty.hashCode());
        final Object $time = this.getTime();
        result = result * PRIME + ($time == null ? 43 : $time.hashCode());
        final Object $place = this.getPlace();
        result = result * PRIME + ($place == null ? 43 : $place.hashCode());
        return result;
    }

    public String toString() {
        return "WordRequestV2(wordList=" + this.getWordList() + ", taskCode=" + this.getTaskCode() + ", pageCode=" + this.getPageCode() + ", categories=" + this.getCategories() + ", duty=" + this.getDuty() + ", time=" + this.getTime() + ", place=" + this.getPlace() + ")";
    }

    public WordRequestV2() {
    }

    /**
     * Assigns each argument directly, so later changes to a passed-in list are visible through
     * this object.
     */
    public WordRequestV2(final List<WordVo> wordList, final String taskCode, final String pageCode, final List<String> categories, final List<String> duty, final List<String> time, final List<String> place) {
        this.wordList = wordList;
        this.taskCode = taskCode;
        this.pageCode = pageCode;
        this.categories = categories;
        this.duty = duty;
        this.time = time;
        this.place = place;
    }

    /**
     * One word code paired with its data type. getFields and getFieldMap in the outer class read
     * only these two values.
     */
    @ApiModel(value = "词条")
    public static class WordVo implements Serializable {
        private static final long serialVersionUID = 2905699805763897232L;

        @ApiModelProperty("词编码")
        private String word;

        @ApiModelProperty("词数据类型")
        private String dataType;

        public static WordVoBuilder builder() {
            return new WordVoBuilder();
        }

        public String getWord() {
            return this.word;
        }

        public String getDataType() {
            return this.dataType;
        }

        public void setWord(final String word) {
            this.word = word;
        }

        public void setDataType(final String dataType) {
            this.dataType = dataType;
        }

        /**
         * Two entries are equal only when both word and dataType match; null equals null.
         */
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof WordVo)) return false;
            final WordVo other = (WordVo) o;
            if (!other.canEqual((Object) this)) return false;
            final Object this$word = this.getWord();
            final Object other$word = other.getWord();
            if (this$word == null ? other$word != null : !this$word.equals(other$word)) return false;
            final Object this$dataType = this.getDataType();
            final Object other$dataType = other.getDataType();
            if (this$dataType == null ? other$dataType != null : !this$dataType.equals(other$dataType)) return false;
            return true;
        }

        protected boolean canEqual(final Object other) {
            return other instanceof WordVo;
        }

        /**
         * For example, with both fields null: 1*59+43 = 102, then 102*59+43 = 6061.
         */
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $word = this.getWord();
            result = result * PRIME + ($word == null ? 43 : $word.hashCode());
            final Object $dataType = this.getDataType();
            result = result * PRIME + ($dataType == null ? 43 : $dataType.hashCode());
            return result;
        }

        public String toString() {
            return "WordRequestV2.WordVo(word=" + this.getWord() + ", dataType=" + this.getDataType() + ")";
        }

        public WordVo() {
        }

        public WordVo(final String word, final String dataType) {
            this.word = word;
            this.dataType = dataType;
        }

        /**
         * Fields left unset stay null in the built WordVo. Each build call makes a new WordVo from
         * the current values, so the builder can be reused.
         */
        public static class WordVoBuilder {
            private String word;
            private String dataType;

            /**
             * Package-private, so outside code gets a builder through WordVo.builder().
             */
            WordVoBuilder() {
            }

            public WordVoBuilder word(final String word) {
                this.word = word;
                return this;
            }

            public WordVoBuilder dataType(final String dataType) {
                this.dataType = dataType;
                return this;
            }

            public WordVo build() {
                return new WordVo(this.word, this.dataType);
            }

            public String toString() {
                return "WordRequestV2.WordVo.WordVoBuilder(word=" + this.word + ", dataType=" + this.dataType + ")";
            }
        }
    }

    /**
     * Collects the seven fields and passes them to the all-argument constructor in declaration
     * order.
     */
    public static class WordRequestV2Builder {
        private List<WordVo> wordList;
        private String taskCode;
        private String pageCode;
        private List<String> categories;
        private List<String> duty;
        private List<String> time;
        private List<String> place;

        WordRequestV2Builder() {
        }

        public WordRequestV2Builder wordList(final List<WordVo> wordList) {
            this.wordList = wordList;
            return this;
        }

        public WordRequestV2Builder taskCode(final String taskCode) {
            this.taskCode = taskCode;
            return this;
        }

        public WordRequestV2Builder pageCode(final String pageCode) {
            this.pageCode = pageCode;
            return this;
        }

        public WordRequestV2Builder categories(final List<String> categories) {
            this.categories = categories;
            return this;
        }

        public WordRequestV2Builder duty(final List<String> duty) {
            this.duty = duty;
            return this;
        }

        public WordRequestV2Builder time(final List<String> time) {
            this.time = time;
            return this;
        }

        public WordRequestV2Builder place(final List<String> place) {
            this.place = place;
            return this;
        }

        /**
         * Does no validation, so an empty wordList or a null pageCode is built as given.
         */
        public WordRequestV2 build() {
            return new WordRequestV2(this.wordList, this.taskCode, this.pageCode, this.categories, this.duty, this.time, this.place);
        }

        public String toString() {
            return "WordRequestV2.WordRequestV2Builder(wordList=" + this.wordList + ", taskCode=" + this.taskCode + ", pageCode=" + this.pageCode + ", categories=" + this.categories + ", duty=" + this.duty + ", time=" + this.time + ", place=" + this.place + ")";
        }
    }
}
