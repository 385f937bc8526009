/*
 * Holds one announcement category for display: its name in two variants, level, sort order,
 * several counters, a parent link, a tenant and a list of child categories of the same type, so
 * one instance can carry a whole subtree. Instances are plain mutable beans filled through
 * setters. The @AutoMapper annotation pairs the class with the NewsAnnouncementType entity so that
 * generated mappers convert between them, and the VO-to-entity direction below copies only part of
 * these fields. equals, hashCode and toString read all seventeen fields through the getters,
 * childrenList included, so each of them walks the subtree below the instance.
 */
package com.drarenor.athena.semc.vo.news;

import com.drarenor.athena.semc.entity.news.NewsAnnouncementType;

import io.github.linpeilie.annotations.AutoMapper;

import java.util.List;

/**
 * @desc 消息公告-公告类别
 */
@AutoMapper(target = NewsAnnouncementType.class)
public class NewsAnnouncementTypeVO {

    /**
     * Category key. It is compared in equals like every other field, so two objects with the same
     * id but a different count or child list are not equal.
     */
    private Long id;

    /**
     * 消息种类名称
     */
    private String name;

    /**
     * 消息种类名称
     */
    private String nameTw;

    /**
     * 消息种类等级
     */
    private Integer level;

    /**
     * 排序
     */
    private Integer sort;

    /**
     * 消息总量
     */
    private Integer newsCount;

    /**
     * 已发布数量
     */
    private Integer publishedNewsCount;

    /**
     * 授权消息数量
     */
    private Integer authNewsCount;

    /**
     * 授权消息未读数量（消息公告->公告类别）
     */
    private Integer authUnReadNewsCount;

    /**
     * 父节点ID
     */
    private Long parentId;

    /**
     * 父节点名称
     */
    private String parentName;

    /**
     * Free description text. It may stay null, and equals treats null as equal only to another
     * null.
     */
    private String description;

    /**
     * Variant of description that pairs with nameTw. It is compared and hashed separately from
     * description.
     */
    private String descriptionTw;
    /**
     * 是否为默认分类：1、是
     */
    private Integer defaultFlag;

    /**
     * Tenant key held as a string. It takes part in equality, so the same category seen under two
     * tenants gives two unequal objects.
     */
    private String tenantId;

    /**
     * 是否为其他类型
     */
    private Boolean otherFlag = Boolean.FALSE;

    /**
     * Child categories nested under this one. The field stays null until setChildrenList is
     * called, and in equals null matches only null, while an empty list matches only another empty
     * list.
     */
    private List<NewsAnnouncementTypeVO> childrenList;

    /**
     * No-argument constructor. Every field stays null except otherFlag, which starts as
     * Boolean.FALSE from its initializer; callers fill the rest through the setters.
     */
    public NewsAnnouncementTypeVO() {
    }

    public Long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getNameTw() {
        return this.nameTw;
    }

    public Integer getLevel() {
        return this.level;
    }

    public Integer getSort() {
        return this.sort;
    }

    public Integer getNewsCount() {
        return this.newsCount;
    }

    public Integer getPublishedNewsCount() {
        return this.publishedNewsCount;
    }

    public Integer getAuthNewsCount() {
        return this.authNewsCount;
    }

    public Integer getAuthUnReadNewsCount() {
        return this.authUnReadNewsCount;
    }

    public Long getParentId() {
        return this.parentId;
    }

    public String getParentName() {
        return this.parentName;
    }

    public String getDescription() {
        return this.description;
    }

    public String getDescriptionTw() {
        return this.descriptionTw;
    }

    public Integer getDefaultFlag() {
        return this.defaultFlag;
    }

    public String getTenantId() {
        return this.tenantId;
    }

    /**
     * Returns FALSE for a fresh object, but returns null once setOtherFlag(null) has been called,
     * so a caller that unboxes the result should test for null first.
     */
    public Boolean getOtherFlag() {
        return this.otherFlag;
    }

    /**
     * Returns the stored list itself, so a caller who adds children through the returned reference
     * changes this object, its equality and its hash.
     */
    public List<NewsAnnouncementTypeVO> getChildrenList() {
        return this.childrenList;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setNameTw(final String nameTw) {
        this.nameTw = nameTw;
    }

    public void setLevel(final Integer level) {
        this.level = level;
    }

    public void setSort(final Integer sort) {
        this.sort = sort;
    }

    public void setNewsCount(final Integer newsCount) {
        this.newsCount = newsCount;
    }

    public void setPublishedNewsCount(final Integer publishedNewsCount) {
        this.publishedNewsCount = publishedNewsCount;
    }

    public void setAuthNewsCount(final Integer authNewsCount) {
        this.authNewsCount = authNewsCount;
    }

    public void setAuthUnReadNewsCount(final Integer authUnReadNewsCount) {
        this.authUnReadNewsCount = authUnReadNewsCount;
    }

    public void setParentId(final Long parentId) {
        this.parentId = parentId;
    }

    public void setParentName(final String parentName) {
        this.parentName = parentName;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setDescriptionTw(final String descriptionTw) {
        this.descriptionTw = descriptionTw;
    }

    public void setDefaultFlag(final Integer defaultFlag) {
        this.defaultFlag = defaultFlag;
    }

    public void setTenantId(final String tenantId) {
        this.tenantId = tenantId;
    }

    /**
     * Accepts null, which replaces the FALSE default. equals and hashCode handle a null here like
     * any other field.
     */
    public void setOtherFlag(final Boolean otherFlag) {
        this.otherFlag = otherFlag;
    }

    /**
     * Stores the given list reference as it is, so later changes the caller makes to that list
     * show up in this object.
     */
    public void setChildrenList(final List<NewsAnnouncementTypeVO> childrenList) {
        this.childrenList = childrenList;
    }

    /**
     * Two objects are equal only when both pass canEqual and all seventeen fields match pairwise,
     * with null matching only null and other values compared by their own equals. The first
     * mismatch, checked in field order from id to childrenList, returns false at once.
     */
    @Override
    public boolean equals(final Object o) {
        // The same reference is equal at once, without reading any field.
        if (o == this) {
            return true;
        } else if (!(o instanceof NewsAnnouncementTypeVO)) {
            return false;
        } else {
            NewsAnnouncementTypeVO other = (NewsAnnouncementTypeVO)o;
            // Asks the other object whether it accepts this class. A subclass that overrides
            // canEqual to demand its own type therefore makes equality fail in both directions,
            // not just one.
            if (!other.canEqual(this)) {
                return false;
            } else {
                // Labelled block: a match on id breaks out and moves on to the next field, while
                // falling through to the end of the block returns false. For example, id 5 against
                // id 5 breaks out, and id 5 against null reaches the return false.
                idCheck:
                {
                    Object this$id = this.getId();
                    Object other$id = other.getId();
                    if (this$id == null) {
                        if (other$id == null) {
                            break idCheck;
                        }
                    } else if (this$id.equals(other$id)) {
                        break idCheck;
                    }

                    return false;
                }

                // Same null-safe test written without a label. A null name against a non-null one,
                // or two different non-null names, return false; every other case continues.
                Object this$name = this.getName();
                Object other$name = other.getName();
                if (this$name == null) {
                    if (other$name != null) {
                        return false;
                    }
                } else if (!this$name.equals(other$name)) {
                    return false;
                }

                nameTwCheck:
                {
                    Object this$nameTw = this.getNameTw();
                    Object other$nameTw = other.getNameTw();
                    if (this$nameTw == null) {
                        if (other$nameTw == null) {
                            break nameTwCheck;
                        }
                    } else if (this$nameTw.equals(other$nameTw)) {
                        break nameTwCheck;
                    }

                    return false;
                }

                levelCheck:
                {
                    Object this$level = this.getLevel();
                    Object other$level = other.getLevel();
                    if (this$level == null) {
                        if (other$level == null) {
                            break levelCheck;
                        }
                    } else if (this$level.equals(other$level)) {
                        break levelCheck;
                    }

                    return false;
                }

                Object this$sort = this.getSort();
                Object other$sort = other.getSort();
                if (this$sort == null) {
                    if (other$sort != null) {
                        return false;
                    }
                } else if (!this$sort.equals(other$sort)) {
                    return false;
                }

                newsCountCheck:
                {
                    Object this$newsCount = this.getNewsCount();
                    Object other$newsCount = other.getNewsCount();
                    if (this$newsCount == null) {
                        if (other$newsCount == null) {
                            break newsCountCheck;
                        }
                    } else if (this$newsCount.equals(other$newsCount)) {
                        break newsCountCheck;
                    }

                    return false;
                }

                publishedNewsCountCheck:
                {
                    Object this$publishedNewsCount = this.getPublishedNewsCount();
                    Object other$publishedNewsCount = other.getPublishedNewsCount();
                    if (this$publishedNewsCount == null) {
                        if (other$publishedNewsCount == null) {
                            break publishedNewsCountCheck;
                        }
                    } else if (this$publishedNewsCount.equals(other$publishedNewsCount)) {
                        break publishedNewsCountCheck;
                    }

                    return false;
                }

                authNewsCountCheck:
                {
                    Object this$authNewsCount = this.getAuthNewsCount();
                    Object other$authNewsCount = other.getAuthNewsCount();
                    if (this$authNewsCount == null) {
                        if (other$authNewsCount == null) {
                            break authNewsCountCheck;
                        }
                    } else if (this$authNewsCount.equals(other$authNewsCount)) {
                        break authNewsCountCheck;
                    }

                    return false;
                }

                // Compared as Integer objects with equals, so 300 and 300 match even when they are
                // different boxed instances, which a == test would miss outside the small cached
                // range.
                Object this$authUnReadNewsCount = this.getAuthUnReadNewsCount();
                Object other$authUnReadNewsCount = other.getAuthUnReadNewsCount();
                if (this$authUnReadNewsCount == null) {
                    if (other$authUnReadNewsCount != null) {
                        return false;
                    }
                } else if (!this$authUnReadNewsCount.equals(other$authUnReadNewsCount)) {
                    return false;
                }

                parentIdCheck:
                {
                    Object this$parentId = this.getParentId();
                    Object other$parentId = other.getParentId();
                    if (this$parentId == null) {
                        if (other$parentId == null) {
                            break parentIdCheck;
                        }
                    } else if (this$parentId.equals(other$parentId)) {
                        break parentIdCheck;
                    }

                    return false;
                }

                parentNameCheck:
                {
                    Object this$parentName = this.getParentName();
                    Object other$parentName = other.getParentName();
                    if (this$parentName == null) {
                        if (other$parentName == null) {
                            break parentNameCheck;
                        }
                    } else if (this$parentName.equals(other$parentName)) {
                        break parentNameCheck;
                    }

                    return false;
                }

                descriptionCheck:
                {
                    Object this$description = this.getDescription();
                    Object other$description = other.getDescription();
                    if (this$description == null) {
                        if (other$description == null) {
                            break descriptionCheck;
                        }
                    } else if (this$description.equals(other$description)) {
                        break descriptionCheck;
                    }

                    return false;
                }

                Object this$descriptionTw = this.getDescriptionTw();
                Object other$descriptionTw = other.getDescriptionTw();
                if (this$descriptionTw == null) {
                    if (other$descriptionTw != null) {
                        return false;
                    }
                } else if (!this$descriptionTw.equals(other$descriptionTw)) {
                    return false;
                }

                Object this$defaultFlag = this.getDefaultFlag();
                Object other$defaultFlag = other.getDefaultFlag();
                if (this$defaultFlag == null) {
                    if (other$defaultFlag != null) {
                        return false;
                    }
                } else if (!this$defaultFlag.equals(other$defaultFlag)) {
                    return false;
                }

                tenantIdCheck:
                {
                    Object this$tenantId = this.getTenantId();
                    Object other$tenantId = other.getTenantId();
                    if (this$tenantId == null) {
                        if (other$tenantId == null) {
                            break tenantIdCheck;
                        }
                    } else if (this$tenantId.equals(other$tenantId)) {
                        break tenantIdCheck;
                    }

                    return false;
                }

                // Compared with Boolean.equals, so the default FALSE differs from a null set
                // through setOtherFlag.
                Object this$otherFlag = this.getOtherFlag();
                Object other$otherFlag = other.getOtherFlag();
                if (this$otherFlag == null) {
                    if (other$otherFlag != null) {
                        return false;
                    }
                } else if (!this$otherFlag.equals(other$otherFlag)) {
                    return false;
                }

                // List equality compares elements in order with their own equals, so this step
                // recurses into every child category. Two trees with the same children in a
                // different order are unequal, and the tree must contain no cycle for the
                // comparison to finish.
                Object this$childrenList = this.getChildrenList();
                Object other$childrenList = other.getChildrenList();
                if (this$childrenList == null) {
                    if (other$childrenList != null) {
                        return false;
                    }
                } else if (!this$childrenList.equals(other$childrenList)) {
                    return false;
                }

                return true;
            }
        }
    }

    /**
     * Returns true for this class and any subclass. equals calls it on the other object so that a
     * subclass can narrow it.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof NewsAnnouncementTypeVO;
    }

    /**
     * Combines all seventeen fields in the same order as equals, so equal objects always hash
     * alike. At each field the running result is multiplied by 59 and the field's hash is added,
     * or 43 for null, and int overflow simply wraps. For example, a null id and then a null name
     * give 1*59+43 = 102, then 102*59+43 = 6061.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $id = this.getId();
        result = result * 59 + ($id == null ? 43 : $id.hashCode());
        Object $name = this.getName();
        result = result * 59 + ($name == null ? 43 : $name.hashCode());
        Object $nameTw = this.getNameTw();
        result = result * 59 + ($nameTw == null ? 43 : $nameTw.hashCode());
        Object $level = this.getLevel();
        result = result * 59 + ($level == null ? 43 : $level.hashCode());
        Object $sort = this.getSort();
        result = result * 59 + ($sort == null ? 43 : $sort.hashCode());
        Object $newsCount = this.getNewsCount();
        result = result * 59 + ($newsCount == null ? 43 : $newsCount.hashCode());
        Object $publishedNewsCount = this.getPublishedNewsCount();
        result = result * 59 + ($publishedNewsCount == null ? 43 : $publishedNewsCount.hashCode());
        Object $authNewsCount = this.getAuthNewsCount();
        result = result * 59 + ($authNewsCount == null ? 43 : $authNewsCount.hashCode());
        Object $authUnReadNewsCount = this.getAuthUnReadNewsCount();
        result = result * 59 + ($authUnReadNewsCount == null ? 43 : $authUnReadNewsCount.hashCode());
        Object $parentId = this.getParentId();
        result = result * 59 + ($parentId == null ? 43 : $parentId.hashCode());
        Object $parentName = this.getParentName();
        result = result * 59 + ($parentName == null ? 43 : $parentName.hashCode());
        Object $description = this.getDescription();
        result = result * 59 + ($description == null ? 43 : $description.hashCode());
        Object $descriptionTw = this.getDescriptionTw();
        result = result * 59 + ($descriptionTw == null ? 43 : $descriptionTw.hashCode());
        Object $defaultFlag = this.getDefaultFlag();
        result = result * 59 + ($defaultFlag == null ? 43 : $defaultFlag.hashCode());
        Object $tenantId = this.getTenantId();
        result = result * 59 + ($tenantId == null ? 43 : $tenantId.hashCode());
        Object $otherFlag = this.getOtherFlag();
        // A fresh object adds Boolean.FALSE's fixed hash of 1237 at this step, while a null flag
        // adds 43, so the two states hash differently just as they compare differently.
        result = result * 59 + ($otherFlag == null ? 43 : $otherFlag.hashCode());
        Object $childrenList = this.getChildrenList();
        // Hashing the list hashes every child in turn, so the cost grows with the subtree, and
        // changing any field of any descendant changes this value. An object stored in a HashSet,
        // or used as a HashMap key, must not be modified while stored there.
        result = result * 59 + ($childrenList == null ? 43 : $childrenList.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order and expands childrenList through each child's
        // own toString, so logging a parent prints its whole subtree.
        return "NewsAnnouncementTypeVO(id=" + this.getId() + ", name=" + this.getName() + ", nameTw=" + this.getNameTw() + ", level=" + this.getLevel() + ", sort=" + this.getSort() + ", newsCount=" + this.getNewsCount() + ", publishedNewsCount=" + this.getPublishedNewsCount() + ", authNewsCount=" + this.getAuthNewsCount() + ", authUnReadNewsCount=" + this.getAuthUnReadNewsCount() + ", parentId=" + this.getParentId() + ", parentName=" + this.getParentName() + ", description=" + this.getDescription() + ", descriptionTw=" + this.getDescriptionTw() + ", defaultFlag=" + this.getDefaultFlag() + ", tenantId=" + this.getTenantId() + ", otherFlag=" + this.getOtherFlag() + ", childrenList=" + this.getChildrenList() + ")";
    }
}
