/*
 * Holds the settings of a list component as boxed values that stay null until a setter assigns
 * them, plus a nested grid breakpoint set with its own builder. Callers fill an instance through
 * the setters and read it back through the getters. equals, hashCode and toString each go through
 * the getters and cover all nineteen fields declared here, in the same order. Fields inherited
 * from AbstractComponent are not read by any of the three, so two lists that differ only in
 * inherited state compare equal and hash alike.
 */
package com.drarenor.athena.show.component.list;

import com.drarenor.athena.show.component.AbstractComponent;

import java.util.List;
import java.util.Map;

/**
 * Every field is a boxed or reference type, so null is a distinct "unset" state that callers must
 * check before unboxing a Boolean or Integer getter result.
 */
public class ListComponent extends AbstractComponent {
    private Boolean isFit;
    private String itemsLayout;
    /**
     * The setters store the passed map or list reference directly, so later changes made by the
     * caller to that map or list show through the getters, equals and hashCode.
     */
    private Map<String, Object> pagination;
    private Map<String, Object> subset;
    private Map<String, Object> style;
    private String itemMargin;
    /**
     * Child components. List equality and hashing delegate to each element, so comparing or
     * hashing this component also walks every child's own equals and hashCode.
     */
    private List<AbstractComponent> group;
    private String bgColor;
    private Boolean isDraggable;
    private String groupByField;
    private String sortField;
    private Boolean split;
    private Boolean isGrid;
    private Integer gridCount;
    /**
     * GridBreakPointSet declares no equals or hashCode, so this field is compared and hashed by
     * object identity. Two components holding separate but equal-valued breakpoint sets are
     * therefore not equal.
     */
    private GridBreakPointSet gridBreakPointSet;
    private Integer gridGutter;
    private String listPadding;
    private Boolean loading;
    /**
     * The last field compared, hashed and printed, so a field added below must be added to all
     * three methods in the same position.
     */
    private Boolean fallback;


    public Boolean getIsFit() {
        return isFit;
    }

    public String getItemsLayout() {
        return itemsLayout;
    }

    public Map<String, Object> getPagination() {
        return pagination;
    }

    public Map<String, Object> getSubset() {
        return subset;
    }

    public Map<String, Object> getStyle() {
        return style;
    }

    public String getItemMargin() {
        return itemMargin;
    }

    public List<AbstractComponent> getGroup() {
        return group;
    }

    public String getBgColor() {
        return bgColor;
    }

    public Boolean getIsDraggable() {
        return isDraggable;
    }

    public String getGroupByField() {
        return groupByField;
    }

    public String getSortField() {
        return sortField;
    }

    public Boolean getSplit() {
        return split;
    }

    public Boolean getIsGrid() {
        return isGrid;
    }

    public Integer getGridCount() {
        return gridCount;
    }

    public GridBreakPointSet getGridBreakPointSet() {
        return gridBreakPointSet;
    }

    public Integer getGridGutter() {
        return gridGutter;
    }

    public String getListPadding() {
        return listPadding;
    }

    public Boolean getLoading() {
        return loading;
    }

    public Boolean getFallback() {
        return fallback;
    }

    /**
     * Setters, like the getters, accept and return null without any check.
     */
    public void setIsFit(Boolean isFit) {
        this.isFit = isFit;
    }

    public void setItemsLayout(String itemsLayout) {
        this.itemsLayout = itemsLayout;
    }

    public void setPagination(Map<String, Object> pagination) {
        this.pagination = pagination;
    }

    public void setSubset(Map<String, Object> subset) {
        this.subset = subset;
    }

    public void setStyle(Map<String, Object> style) {
        this.style = style;
    }

    public void setItemMargin(String itemMargin) {
        this.itemMargin = itemMargin;
    }

    public void setGroup(List<AbstractComponent> group) {
        this.group = group;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public void setIsDraggable(Boolean isDraggable) {
        this.isDraggable = isDraggable;
    }

    public void setGroupByField(String groupByField) {
        this.groupByField = groupByField;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public void setSplit(Boolean split) {
        this.split = split;
    }

    public void setIsGrid(Boolean isGrid) {
        this.isGrid = isGrid;
    }

    public void setGridCount(Integer gridCount) {
        this.gridCount = gridCount;
    }

    public void setGridBreakPointSet(GridBreakPointSet gridBreakPointSet) {
        this.gridBreakPointSet = gridBreakPointSet;
    }

    public void setGridGutter(Integer gridGutter) {
        this.gridGutter = gridGutter;
    }

    public void setListPadding(String listPadding) {
        this.listPadding = listPadding;
    }

    public void setLoading(Boolean loading) {
        this.loading = loading;
    }

    public void setFallback(Boolean fallback) {
        this.fallback = fallback;
    }


    /**
     * Returns false at the first field that differs, after the identity, type and canEqual checks
     * have passed.
     */
    @Override
    public boolean equals(final Object o) {
        // The same instance is equal to itself at once, without reading any field.
        if (o == this) return true;
        // Also rejects null, since instanceof is false for null.
        if (!(o instanceof ListComponent)) return false;
        final ListComponent other = (ListComponent) o;
        // Calling canEqual on the other object keeps equality symmetric with subclasses. If a
        // subclass overrides canEqual to accept only its own type, then list.equals(sub) fails
        // here, just as sub.equals(list) fails its own instanceof check.
        if (!other.canEqual((Object) this)) return false;
        final Object this$isFit = this.getIsFit();
        final Object other$isFit = other.getIsFit();
        // Null-safe comparison used for every field: two nulls match, null against a value does
        // not, and otherwise the value's own equals decides.
        if (this$isFit == null ? other$isFit != null : !this$isFit.equals(other$isFit)) return false;
        final Object this$itemsLayout = this.getItemsLayout();
        final Object other$itemsLayout = other.getItemsLayout();
        if (this$itemsLayout == null ? other$itemsLayout != null : !this$itemsLayout.equals(other$itemsLayout))
            return false;
        final Object this$pagination = this.getPagination();
        final Object other$pagination = other.getPagination();
        if (this$pagination == null ? other$pagination != null : !this$pagination.equals(other$pagination))
            return false;
        final Object this$subset = this.getSubset();
        final Object other$subset = other.getSubset();
        if (this$subset == null ? other$subset != null : !this$subset.equals(other$subset)) return false;
        final Object this$style = this.getStyle();
        final Object other$style = other.getStyle();
        if (this$style == null ? other$style != null : !this$style.equals(other$style)) return false;
        final Object this$itemMargin = this.getItemMargin();
        final Object other$itemMargin = other.getItemMargin();
        if (this$itemMargin == null ? other$itemMargin != null : !this$itemMargin.equals(other$itemMargin))
            return false;
        final Object this$group = this.getGroup();
        final Object other$group = other.getGroup();
        // For lists this is an element-by-element comparison in order, so the same children in a
        // different order make the components unequal.
        if (this$group == null ? other$group != null : !this$group.equals(other$group)) return false;
        final Object this$bgColor = this.getBgColor();
        final Object other$bgColor = other.getBgColor();
        if (this$bgColor == null ? other$bgColor != null : !this$bgColor.equals(other$bgColor)) return false;
        final Object this$isDraggable = this.getIsDraggable();
        final Object other$isDraggable = other.getIsDraggable();
        if (this$isDraggable == null ? other$isDraggable != null : !this$isDraggable.equals(other$isDraggable))
            return false;
        final Object this$groupByField = this.getGroupByField();
        final Object other$groupByField = other.getGroupByField();
        if (this$groupByField == null ? other$groupByField != null : !this$groupByField.equals(other$groupByField))
            return false;
        final Object this$sortField = this.getSortField();
        final Object other$sortField = other.getSortField();
        if (this$sortField == null ? other$sortField != null : !this$sortField.equals(other$sortField)) return false;
        final Object this$split = this.getSplit();
        final Object other$split = other.getSplit();
        if (this$split == null ? other$split != null : !this$split.equals(other$split)) return false;
        final Object this$isGrid = this.getIsGrid();
        final Object other$isGrid = other.getIsGrid();
        if (this$isGrid == null ? other$isGrid != null : !this$isGrid.equals(other$isGrid)) return false;
        final Object this$gridCount = this.getGridCount();
        final Object other$gridCount = other.getGridCount();
        if (this$gridCount == null ? other$gridCount != null : !this$gridCount.equals(other$gridCount)) return false;
        final Object this$gridBreakPointSet = this.getGridBreakPointSet();
        final Object other$gridBreakPointSet = other.getGridBreakPointSet();
        // Here equals falls back to reference comparison, as noted on the field.
        if (this$gridBreakPointSet == null ? other$gridBreakPointSet != null : !this$gridBreakPointSet.equals(other$gridBreakPointSet))
            return false;
        final Object this$gridGutter = this.getGridGutter();
        final Object other$gridGutter = other.getGridGutter();
        if (this$gridGutter == null ? other$gridGutter != null : !this$gridGutter.equals(other$gridGutter))
            return false;
        final Object this$listPadding = this.getListPadding();
        final Object other$listPadding = other.getListPadding();
        if (this$listPadding == null ? other$listPadding != null : !this$listPadding.equals(other$listPadding))
            return false;
        final Object this$loading = this.getLoading();
        final Object other$loading = other.getLoading();
        if (this$loading == null ? other$loading != null : !this$loading.equals(other$loading)) return false;
        final Object this$fallback = this.getFallback();
        final Object other$fallback = other.getFallback();
        if (this$fallback == null ? other$fallback != null : !this$fallback.equals(other$fallback)) return false;
        // Reached only when all nineteen fields have matched.
        return true;
    }

    /**
     * Used only from equals above. Subclasses that add fields override this so that mixed
     * comparisons with a plain ListComponent fail.
     */
    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof ListComponent;
    }

    /**
     * Folds the same nineteen fields in the same order as equals, so objects equal under equals
     * get equal hashes. Mutating any field, including a shared map or list, changes the hash, so
     * an instance should not be changed while it is a key in a hash-based collection.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        // Worked example: with isFit null the first step gives 1*59+43 = 102. With itemsLayout
        // also null the next gives 102*59+43 = 6061. If isFit is TRUE, whose hash is 1231, the
        // first step gives 1*59+1231 = 1290.
        int result = 1;
        final Object $isFit = this.getIsFit();
        // Null fields contribute the fixed 43 rather than 0, so null and a value that happens to
        // hash to 0 still move the result differently.
        result = result * PRIME + ($isFit == null ? 43 : $isFit.hashCode());
        final Object $itemsLayout = this.getItemsLayout();
        result = result * PRIME + ($itemsLayout == null ? 43 : $itemsLayout.hashCode());
        final Object $pagination = this.getPagination();
        result = result * PRIME + ($pagination == null ? 43 : $pagination.hashCode());
        final Object $subset = this.getSubset();
        result = result * PRIME + ($subset == null ? 43 : $subset.hashCode());
        final Object $style = this.getStyle();
        result = result * PRIME + ($style == null ? 43 : $style.hashCode());
        final Object $itemMargin = this.getItemMargin();
        result = result * PRIME + ($itemMargin == null ? 43 : $itemMargin.hashCode());
        final Object $group = this.getGroup();
        result = result * PRIME + ($group == null ? 43 : $group.hashCode());
        final Object $bgColor = this.getBgColor();
        result = result * PRIME + ($bgColor == null ? 43 : $bgColor.hashCode());
        final Object $isDraggable = this.getIsDraggable();
        result = result * PRIME + ($isDraggable == null ? 43 : $isDraggable.hashCode());
        final Object $groupByField = this.getGroupByField();
        result = result * PRIME + ($groupByField == null ? 43 : $groupByField.hashCode());
        final Object $sortField = this.getSortField();
        result = result * PRIME + ($sortField == null ? 43 : $sortField.hashCode());
        final Object $split = this.getSplit();
        result = result * PRIME + ($split == null ? 43 : $split.hashCode());
        final Object $isGrid = this.getIsGrid();
        result = result * PRIME + ($isGrid == null ? 43 : $isGrid.hashCode());
        final Object $gridCount = this.getGridCount();
        result = result * PRIME + ($gridCount == null ? 43 : $gridCount.hashCode());
        final Object $gridBreakPointSet = this.getGridBreakPointSet();
        result = result * PRIME + ($gridBreakPointSet == null ? 43 : $gridBreakPointSet.hashCode());
        final Object $gridGutter = this.getGridGutter();
        result = result * PRIME + ($gridGutter == null ? 43 : $gridGutter.hashCode());
        final Object $listPadding = this.getListPadding();
        result = result * PRIME + ($listPadding == null ? 43 : $listPadding.hashCode());
        final Object $loading = this.getLoading();
        result = result * PRIME + ($loading == null ? 43 : $loading.hashCode());
        final Object $fallback = this.getFallback();
        result = result * PRIME + ($fallback == null ? 43 : $fallback.hashCode());
        // Products past the int range wrap around silently, which is harmless for a hash.
        return result;
    }

    /**
     * Prints every field through its getter. Maps and child components use their own toString,
     * while gridBreakPointSet, having none, prints the default class-name-and-hash form.
     */
    @Override
    public String toString() {
        return "ListComponent(isFit=" + this.getIsFit() + ", itemsLayout=" + this.getItemsLayout() + ", pagination=" + this.getPagination() + ", subset=" + this.getSubset() + ", style=" + this.getStyle() + ", itemMargin=" + this.getItemMargin() + ", group=" + this.getGroup() + ", bgColor=" + this.getBgColor() + ", isDraggable=" + this.getIsDraggable() + ", groupByField=" + this.getGroupByField() + ", sortField=" + this.getSortField() + ", split=" + this.getSplit() + ", isGrid=" + this.getIsGrid() + ", gridCount=" + this.getGridCount() + ", gridBreakPointSet=" + this.getGridBreakPointSet() + ", gridGutter=" + this.getGridGutter() + ", listPadding=" + this.getListPadding() + ", loading=" + this.getLoading() + ", fallback=" + this.getFallback() + ")";
    }

    /**
     * Six nullable column values keyed by breakpoint name, from xs up to xxl. It can be created
     * empty and filled with setters, created through the six-argument constructor, or assembled
     * with the builder.
     */
    public static class GridBreakPointSet {
        private Integer xs;
        private Integer sm;
        private Integer md;
        private Integer lg;
        private Integer xl;
        private Integer xxl;

        /**
         * Each call returns a fresh, independent builder, so builders can be reused or discarded
         * without affecting one another.
         */
        public static GridBreakPointSetBuilder builder() {
            return new GridBreakPointSetBuilder();
        }

        public void setXs(final Integer xs) {
            this.xs = xs;
        }

        public void setSm(final Integer sm) {
            this.sm = sm;
        }

        public void setMd(final Integer md) {
            this.md = md;
        }

        public void setLg(final Integer lg) {
            this.lg = lg;
        }

        public void setXl(final Integer xl) {
            this.xl = xl;
        }

        public void setXxl(final Integer xxl) {
            this.xxl = xxl;
        }

        public Integer getXs() {
            return this.xs;
        }

        public Integer getSm() {
            return this.sm;
        }

        public Integer getMd() {
            return this.md;
        }

        public Integer getLg() {
            return this.lg;
        }

        public Integer getXl() {
            return this.xl;
        }

        public Integer getXxl() {
            return this.xxl;
        }

        /**
         * The arguments are taken strictly in the order xs, sm, md, lg, xl, xxl. Swapping two at a
         * call site compiles fine, since all six are Integer, and silently puts a value on the
         * wrong breakpoint.
         */
        public GridBreakPointSet(final Integer xs, final Integer sm, final Integer md, final Integer lg, final Integer xl, final Integer xxl) {
            this.xs = xs;
            this.sm = sm;
            this.md = md;
            this.lg = lg;
            this.xl = xl;
            this.xxl = xxl;
        }

        /**
         * Leaves all six breakpoints null, for filling later through the setters.
         */
        public GridBreakPointSet() {
        }

        /**
         * Collects breakpoint values one at a time and then passes them to the six-argument
         * constructor. Any value never set reaches the built object as null.
         */
        public static class GridBreakPointSetBuilder {
            private Integer xs;
            private Integer sm;
            private Integer md;
            private Integer lg;
            private Integer xl;
            private Integer xxl;

            /**
             * Package-private, so code outside this package must start from
             * GridBreakPointSet.builder().
             */
            GridBreakPointSetBuilder() {
            }

            /**
             * Each setter-style method overwrites any earlier value for that breakpoint and
             * returns the same builder, so calls can be chained and the last call for a breakpoint
             * wins.
             */
            public GridBreakPointSetBuilder xs(final Integer xs) {
                this.xs = xs;
                return this;
            }

            public GridBreakPointSetBuilder sm(final Integer sm) {
                this.sm = sm;
                return this;
            }

            public GridBreakPointSetBuilder md(final Integer md) {
                this.md = md;
                return this;
            }

            public GridBreakPointSetBuilder lg(final Integer lg) {
                this.lg = lg;
                return this;
            }

            public GridBreakPointSetBuilder xl(final Integer xl) {
                this.xl = xl;
                return this;
            }

            public GridBreakPointSetBuilder xxl(final Integer xxl) {
                this.xxl = xxl;
                return this;
            }

            /**
             * Creates a new instance on every call from the values held right now. Changing the
             * builder afterwards does not alter objects already built, since the Integer values
             * are immutable.
             */
            public GridBreakPointSet build() {
                return new GridBreakPointSet(xs, sm, md, lg, xl, xxl);
            }

            /**
             * Shows the pending values before build is called, with unset breakpoints printed as
             * null.
             */
            @Override
            public String toString() {
                return "ListComponent.GridBreakPointSet.GridBreakPointSetBuilder(xs=" + this.xs + ", sm=" + this.sm + ", md=" + this.md + ", lg=" + this.lg + ", xl=" + this.xl + ", xxl=" + this.xxl + ")";
            }
        }
    }
}
