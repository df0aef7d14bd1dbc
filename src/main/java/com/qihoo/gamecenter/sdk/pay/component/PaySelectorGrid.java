/*
 * Lays out selector views in a grid of equal-width cells and tracks a single selection among them.
 * The caller sets a SelectorFactory and any column, padding and separator options first; bindData
 * then copies the labels and calls buildLayout. buildLayout recycles the previous views into a
 * cache, asks the factory for one view per label, fills out the last row with blank cells, and may
 * add an extra full-width row. Separator lines are produced by painting the grid background and
 * leaving margins between cells. Clicks and setSelected both go through onClick, which lets the
 * factory veto deselecting the old item or selecting the new one.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.utils.FileUtils;

import java.util.List;

/**
 * 网格形式排列的选择器布局，选择器视图由{@link SelectorFactory}提供。
 */
public final class PaySelectorGrid extends LinearLayout implements Initializable,
        View.OnClickListener {

    /**
     * Distinct keys that choose which axes generateLinearLayoutParams fills; only their identity
     * matters.
     */
    private static final int FILL_X = 0xFF02;
    private static final int FILL_Y = 0xFF03;
    private static final int FILL_A = 0xFF01;
    /**
     * Bounds that setColumnCount applies.
     */
    private static final int MIN_COLUMN_COUNT = 1;
    private static final int MAX_COLUMN_COUNT = 10;

    /**
     * 让使用者自定义使用的选择器的生成工厂
     *
     *
     */
    public interface SelectorFactory {

        public abstract Pair<View, String> getExtraItem();

        /**
         * <font color="red">为选择器提供一个View去展示标签</font><br/>
         *
         *
         * @param convertView
         *         正在被回收复用的Selector的View对象
         * @param label
         *         取自bindData(...)传进来的对应item序列位上的值。为字符串类型
         * @return 返回为选择器View
         */
        public abstract View createSelectorView(View convertView, String label, int pos);

        public abstract View createExtraView();

        /**
         * 当选择器失去选中时回调<br/>
         *
         * @return 当返回值为<code>false</code>时，本次"取消选中动作"会被取消
         */
        public abstract boolean onItemDeselected(View which, String label, int index);

        /**
         * 当选择器被选中时回调<br/>
         *
         * @return 当返回值为<code>false</code>时，本次"选择动作"会被取消
         */
        public abstract boolean onItemSelected(View which, String label, int index);

    }

    /* ---------------------------- fields ----------------------------- */
    private SelectorFactory mFactory;

    /**
     * Private copy of the labels most recently passed to bindData.
     */
    private String[] mLabels;
    /**
     * Column count, kept within 1 to 10 by setColumnCount. It divides the width and sets the row
     * count in buildLayout, so it must be set before bindData.
     */
    private int mColumn;

    /**
     * Used directly as a pixel size for the outer padding and for each cell's right and bottom
     * margin, where the background color shows through as lines.
     */
    private int mSeparatorSize; // 分隔线size
    private int mSeparatorColor = 0xFFCCCCCC; // 分隔线的颜色
    private boolean mSeparatorBorder; // 是否组件外围有与分隔线相同大小的边框

    /**
     * Top and bottom padding in pixels given to every cell, filler and extra item.
     */
    private int mSelectPadding;

    /**
     * 当前选中者
     */
    private View mSelector;

    /**
     * Selector views of the current layout, indexed by label position. It stays null until
     * bindData has run, which setSelected checks.
     */
    private View[] mSelectors;
    /**
     * Views from the previous layout keyed by their index, offered back to the factory as
     * convertView for the same position.
     */
    private SparseArray<View> mSelectorCache;

    public PaySelectorGrid(Context context) {
        super(context, null);

        this.mColumn = 4;
        this.mSeparatorSize = 1;
        this.mSeparatorBorder = true;

        // 9 dip converted to pixels for this context's density.
        this.mSelectPadding = FileUtils.dip2px(context, 9.0F);

        setOrientation(LinearLayout.VERTICAL);
    }

    private void buildLayout(String[] labels) {

        // With a border, the top and left padding supplies the outer lines that the cells' right
        // and bottom margins don't cover.
        if (this.mSeparatorBorder) {
            setPadding(this.mSeparatorSize, this.mSeparatorSize, 0, 0);
        }
        setBackgroundColor(this.mSeparatorColor);

        // With a measured width of 400 and 4 columns each cell is 100 wide. Before measurement the
        // width is 0, and cell sizes then rest on the weights alone.
        final int averageWidth = this.getMeasuredWidth() / this.mColumn; // 先按照等分宽度进行处理

        // 计算行数（不足一行的按一行计）
        // TODO 目前只实现上--->下排版
        int rowCount = labels.length / mColumn + (labels.length % mColumn == 0 ? 0 : 1);

        // 分隔线+选择器区域
        LinearLayout separator = generateLinearLayout(LinearLayout.VERTICAL);
        // 一行选择器区域(手工分隔成多个等分)
        LinearLayout selectorArea = null;

        // Recycling must come before mSelectors is replaced, because it reads the old array to
        // detach views and to fill the cache.
        this.recycleSelectors();
        mSelectors = new View[labels.length];
        // 生成rowCount*column个View(每个区域等分)
        for (int index = 0; index < rowCount * mColumn; index++) {

            // The loop covers whole rows: 10 labels in 4 columns give rowCount 3 and 12 cells, the
            // last 2 of which are fillers. Each cell gets weight 1/mColumn and a right and bottom
            // margin of mSeparatorSize.
            LayoutParams lp = generateLinearLayoutParams(1.0f / mColumn, FILL_Y, mSeparatorSize); // Y轴撑满
            lp.width = averageWidth; // 宽度按照计算好的均分值给出

            // Without a border, margins on the outer right and bottom edges are dropped. For 12
            // cells in 4 columns, indexes 3, 7 and 11 lose rightMargin, and indexes 8 to 11 lose
            // bottomMargin.
            if (!this.mSeparatorBorder) { // 不需要边框时：修正每个item的撑出宽度
                if ((index + 1) % mColumn == 0) { // 每行最后一个不需要右侧间隔线
                    lp.rightMargin = 0;
                }
                if (((rowCount * mColumn) - index) <= mColumn) { // 只有最后一行的每个控件需要处理底部的间隔线
                    lp.bottomMargin = 0;
                }
            }

            // A new row container starts at every multiple of mColumn, so selectorArea is non-null
            // by the time any cell is added.
            if (index % mColumn == 0) { // 生成每行的容器
                selectorArea = generateLinearLayout(LinearLayout.HORIZONTAL);
                separator.addView(selectorArea, generateLinearLayoutParams(0f, FILL_X)); // 放入选择器区
            }

            if (index < labels.length) {
                // 获取当前选择器，回收此前曾经创建过的，没有时创建新的
                View selector = mFactory
                        .createSelectorView(this.mSelectorCache.get(index), labels[index], index);
                if (selector == null) {
                    throw new IllegalArgumentException(
                            "@SelectorGridLayout: selector view can't be null, " +
                                    "ISelectorFactory must return non-null view.");
                }

                // A height the factory set on the returned view overrides the match-parent height.
                ViewGroup.LayoutParams originLp = selector.getLayoutParams();
                if (originLp != null) {
                    lp.height = originLp.height; // 获取原始LayoutParams给出的高度(便于自定义)
                }

                // 各项的上下间距一致
                selector.setPadding(0, mSelectPadding, 0, mSelectPadding);
                selector.setLayoutParams(lp);
                selector.setOnClickListener(this);
                // The tag carries the label and index back to onClick and clearSelected, which
                // cast it to this Pair type.
                selector.setTag(new Pair<String, Integer>(labels[index], index));

                mSelectors[index] = selector;

                selectorArea.addView(selector);
            } else {
                TextView tv = new TextView(getContext());
                tv.setText("");
                tv.setPadding(0, mSelectPadding, 0, mSelectPadding);

                // Filler cells are transparent when the separator color is 0, and a fixed light
                // gray otherwise.
                if (mSeparatorColor == 0) {
                    tv.setBackgroundColor(0);
                } else {
                    tv.setBackgroundColor(Color.parseColor("#efefef"));
                }
                tv.setLayoutParams(lp);
                selectorArea.addView(tv);
            }
        }

        // Old content is removed only after the new tree is built. The grid goes in at index 0 so
        // an extra row can follow at index 1.
        removeAllViews();
        addView(separator, 0, generateLinearLayoutParams(0f, FILL_X));

        Pair<View, String> item = mFactory.getExtraItem();
        if (item == null) {
            return;
        }
        String data = item.second;
        View view = mFactory.createExtraView();
        // The extra row is skipped when its view or item view is missing, or when its text is
        // blank or the word null in all lower or all upper case.
        if (view == null || item.first == null || TextUtils.isEmpty(data)
                || TextUtils.isEmpty(data.trim()) || "null".equals(data)
                || "NULL".equals(data)) {
            return;
        }

        LinearLayout selectorArea2 = generateLinearLayout(LinearLayout.HORIZONTAL);
        addView(selectorArea2, 1, generateLinearLayoutParams(0f, FILL_X)); // 放入选择器区

        LayoutParams lp = generateLinearLayoutParams(1.0f / mColumn, FILL_Y,
                mSeparatorSize); // Y轴撑满
        lp.width = averageWidth;

        item.first.setPadding(0, mSelectPadding, 0, mSelectPadding);
        selectorArea2.addView(item.first, lp);

        // The extra view spans the remaining columns plus the separators between them. With 4
        // columns, averageWidth 100 and separator 1, count is 3, the weight is 0.75 and the width
        // is 3*100+3 = 303.
        int count = mColumn - 1;
        LayoutParams lp2 = generateLinearLayoutParams((float) (count) / mColumn, FILL_Y,
                mSeparatorSize); // Y轴撑满
        lp2.width = count * averageWidth + count * mSeparatorSize;
        selectorArea2.addView(view, lp2);

    }

    private LinearLayout generateLinearLayout(final int orientation) {
        LinearLayout ly = new LinearLayout(getContext());
        ly.setOrientation(orientation);

        return ly;
    }

    private LinearLayout.LayoutParams generateLinearLayoutParams(float weight, int fillType) {
        return generateLinearLayoutParams(weight, fillType, 0);
    }

    /**
     * @param weight       视图的weight；相对于同等级父视图上的比重（请提前了解android线性布局相关知识）
     * @param fillType     视图在非主轴上的尺寸情况<br/>
     *                     FILL_X --> 宽度撑满（但不越过父视图的padding区域）<br/>
     *                     FILL_Y --> 高度撑满（但不越过父视图的padding区域）<br/>
     *                     FILL_A --> 宽/高均撑满（但不越过父视图的padding区域<br/>
     * @param separatorSize 右侧与底部的间距（分隔线尺寸）
     * @return LinearLayout.LayoutParams
     */
    private LinearLayout.LayoutParams generateLinearLayoutParams(float weight, int fillType,
                                                                 int separatorSize) {

        LinearLayout.LayoutParams lp = null;
        // FILL_X, FILL_Y and FILL_A make the width, the height or both match the parent; any other
        // value wraps both. Negative weights are raised to 0 below.
        switch (fillType) {
            case FILL_X:
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                break;
            case FILL_Y:
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                break;
            case FILL_A:
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                break;
            default:
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                break;
        }

        lp.weight = Math.max(0, weight);
        lp.rightMargin = separatorSize;
        lp.bottomMargin = separatorSize;

        return lp;
    }

    private void recycleSelectors() {
        // The cache is emptied on every rebuild, so views survive only one layout generation.
        if (mSelectorCache == null) {
            mSelectorCache = new SparseArray<View>();
        } else {
            mSelectorCache.clear();
        }

        if (mSelectors == null || mSelectors.length <= 0) {
            return;
        }

        // Clearing first fires onItemDeselected for the old selection while its view still has its
        // tag.
        this.clearSelected();

        for (int i = 0; i < mSelectors.length; i++) {
            View view = mSelectors[i];
            // Each old view is detached from its row because a view can have only one parent, and
            // the factory may hand it back for reuse.
            ViewParent parent = view.getParent();

            // remove from parent
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }

            mSelectorCache.append(i, view);
        }
    }

    /**
     * <p/>
     * 应用于setSelectorFactory(SelectorFactory)方法执行后。<br/>
     * 填充为多选项设置内容<br/>
     * 将会组织PaySelectorGrid整体结构重新布局。如果之前存在选中态也将被取消
     * <p/>
     *
     * @param labels
     *         各选项的标签
     * @return PaySelectorGrid
     */
    public PaySelectorGrid bindData(String[] labels) {
        // The factory has to exist before the layout is built, because buildLayout calls it for
        // every label.
        if (this.mFactory == null) {
            throw new IllegalArgumentException("@SelectorGridLayout: your must give a" +
                    " selector factory.");
        }
        if (labels == null || labels.length <= 0) {
            throw new IllegalArgumentException(
                    "@SelectorGridLayout: " +
                            "selectable item's count must greater than zero(0).");
        }

        // Copied so that later changes to the caller's array don't reach mLabels.
        this.mLabels = new String[labels.length];
        System.arraycopy(labels, 0, this.mLabels, 0, labels.length);

        buildLayout(this.mLabels);

        return this;
    }

    /**
     * <p/>
     * 已废弃，空实现。
     */
    @Override
    @Deprecated
    public void initialize(int resourceId) {
    }

    /**
     * <p/>
     * 如果之前有已经选中的，取消其选中状态
     * <p/>
     */
    public void clearSelected() {
        // The factory's return value is not checked here, so the selection is always dropped.
        if (this.mSelector != null) {
            Pair<String, Integer> data = (Pair<String, Integer>) this.mSelector.getTag();
            mFactory.onItemDeselected(mSelector, data.first, data.second);

            mSelector = null;
        }
    }

    /**
     * <p/>
     * 判断是否已经有一个选择器已经被选中
     * <p/>
     *
     * @return boolean
     */
    public boolean hadSelected() {
        return mSelector != null;
    }

    @Override
    public void onClick(View view) {
        // 取消之前的选择态
        if (this.mSelector != null) {
            // A false return from onItemDeselected keeps the current selection, and a false
            // return from onItemSelected below leaves nothing selected.
            Pair<String, Integer> data = (Pair<String, Integer>) this.mSelector.getTag();
            if (!mFactory.onItemDeselected(mSelector, data.first, data.second)) {
                return;
            }

            mSelector.setPadding(0, mSelectPadding, 0, mSelectPadding);
        }

        // The tag set in buildLayout supplies the label and index. Clicking the current selection
        // again deselects it and then selects it again.
        Pair<String, Integer> data = (Pair<String, Integer>) view.getTag();

        // mSelector is set before onItemSelected runs, so hadSelected returns true during the
        // callback.
        this.mSelector = view; // 尝试选择
        if (!mFactory.onItemSelected(view, data.first, data.second)) {
            this.mSelector = null;
            return;
        }

        view.setPadding(0, mSelectPadding, 0, mSelectPadding);
    }

    /**
     * <p/>
     * 设置selector数目显示为几列<br/>
     * 如果数目大于列数，后续会自动换行
     * <p/>
     *
     * @param columnCount
     *         列数，取值范围为1到10
     * @return PaySelectorGrid
     */
    public PaySelectorGrid setColumnCount(int columnCount) {
        // Clamped, so 0 becomes 1 and 15 becomes 10. It takes effect at the next bindData.
        columnCount = MIN_COLUMN_COUNT > columnCount ? MIN_COLUMN_COUNT : columnCount;
        columnCount = MAX_COLUMN_COUNT < columnCount ? MAX_COLUMN_COUNT : columnCount;

        this.mColumn = columnCount;

        return this;
    }

    public void setItemPadding(int padding) {
        // Values below 2 are raised to 2 before the dip value is converted to pixels. The new
        // padding applies to views built or clicked afterwards.
        this.mSelectPadding = FileUtils.dip2px(getContext(), (float) Math.max(padding, 2));
    }

    /**
     * <p/>
     * 手动设置选中第index个selector。<br/>
     * 越界下标将会转换为最大合法值，负数转换为0
     * <p/>
     *
     * @param index
     *         要选中的下标
     * @return PaySelectorGrid
     */
    public PaySelectorGrid setSelected(int index) {
        if (mSelectors == null) {
            throw new IllegalArgumentException(
                    "@SelectorGridLayout: bindData(...) wasn't called, " +
                            "please exeucte it be first!");
        }

        // Clamped, so with 5 selectors -3 selects 0 and 9 selects 4. Going through onClick means
        // the factory's callbacks and their vetoes still apply.
        index = (index < 0) ? 0 : ((index >= mSelectors.length) ? (mSelectors.length - 1) : index);

        onClick(this.mSelectors[index]);

        return this;
    }

    /**
     * <p/>
     * 为布局选择器设定选择器提供者。有了提供者，PaySelectorGrid 才能正确响应选择动作<br/>
     * <strong><font color="red">必须在bindData(...)方法调用前调用</font></strong>
     * <p/>
     *
     * @param selectorFactory
     *         选择器工厂，不能为null
     * @return PaySelectorGrid
     */
    public PaySelectorGrid setSelectorFactory(SelectorFactory selectorFactory) {
        if (selectorFactory == null) {
            throw new IllegalArgumentException("@SelectorGridLayout: your must give a " +
                    "selector factory.");
        }
        // Must come before bindData, which throws when no factory is set.
        this.mFactory = selectorFactory;

        return this;
    }

    public void setSeparatorBorderEnable(final boolean enable) {
        // Read only by buildLayout, so it must be set before bindData.
        mSeparatorBorder = enable;
    }

    /**
     * <p/>
     * 配置分隔线/外部边框的颜色(为0时，则分隔线为透明色)
     * <p/>
     *
     * @param color
     *         分隔线颜色
     */
    public void setSeparatorLineColor(int color) {

        this.mSeparatorColor = color;
        // Applied to the background at once. buildLayout applies it again and uses 0 to choose
        // transparent fillers.
        setBackgroundColor(color);
    }

    /**
     * <p/>
     * 设置分隔线/外部边框的线宽<br/>
     * <p/>
     * <strong><font color="red">默认为1，最小为1</font></strong>
     * <p/>
     *
     * @param dpSize 线宽
     */
    public void setSeparatorLineSize(int dpSize) {
        // Values below 1 become 1. The value is used as pixels with no dip conversion.
        this.mSeparatorSize = Math.max(1, dpSize);
    }

    public PaySelectorGrid bindData(List<String> labels) {
        // The list is checked here and then converted, and the array overload runs its own checks
        // again.
        if (labels == null || labels.isEmpty()) {
            throw new IllegalArgumentException(
                    "@SelectorGridLayout: " +
                            "selectable item's count must greater than zero(0).");
        }
        bindData(labels.toArray(new String[labels.size()]));
        return this;
    }

}
