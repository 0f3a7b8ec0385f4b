/*
 * Lays out up to nine image cells, plus an optional add cell, as a grid of RelativeLayout children
 * chained by BELOW, ALIGN_TOP and RIGHT_OF rules. The init, set and setItem methods fill mLayouts
 * with cell views for the current mImgInfos list and then call drawImages. drawImages re-adds
 * every cell with its id, rules and a click handler that reports either an image position or the
 * add cell. In add mode the shared mAddView follows the images while fewer than nine are shown,
 * and hideAddButton and showAddButton toggle it. The set methods reuse cells cached by path in
 * map, build each pass in map2 and swap it in through commitUsedCells.
 */
package vlor.net.airing.widget.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.yongchun.library.model.LocalMedia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.elvinia.app.library.util.DisplayUtils;
import net.elvinia.app.library.util.ImageLoader;
import net.elvinia.app.library.util.ToastUtil;
import net.elvinia.app.library.util.ValidateUtil;

import vlor.net.airing.R;
import vlor.net.airing.utils.ContactUtils;

public class NineGridView extends RelativeLayout {

    public static final int MODE_SINGLE = 0;

    public static final int MODE_MULTI = 1;

    public static final int MODE_ADD = 2;
    /** 前9个id用于图片，最后一个用于添加按钮 */
    private static final int[] ID_VIEW = {R.id.id_0, R.id.id_1, R.id.id_2, R.id.id_3, R.id.id_4, R.id.id_5, R.id.id_6, R.id.id_7, R.id.id_8, R.id.id_null};
    private Context mContext;
    /**
     * Media shown by the grid; init and the set methods store the caller's list object itself when
     * it is non-empty, so the grid and the caller share one list.
     */
    private ArrayList<LocalMedia> mImgInfos;
    /**
     * Cell views in display order: images first, then the add cell when present; drawImages adds
     * exactly these as children.
     */
    private List<View> mLayouts;
    /**
     * Cells per row; a row break falls before every index that is a multiple of it, and onMeasure
     * divides by it.
     */
    private int mColumnCount;
    private int mRowCount;
    /**
     * Cell size in pixels; in auto mode onMeasure overwrites width and height with one square size
     * derived from the measured width.
     */
    private int mGridWidth;
    private int mGridHeight;
    private int mBottomMargin;
    /**
     * Gap left of every cell except the first in a row; onMeasure subtracts it once for each gap
     * between columns.
     */
    private int mLeftMargin;
    /**
     * When true, the first measure pass sizes cells to fill the width; later passes keep that size
     * because isFirst is then cleared.
     */
    private boolean mAuto;
    /**
     * Compared only against MODE_ADD in this class; any other value, including the attribute
     * default of 1, takes the non-add paths.
     */
    private int mMode;
    private LayoutInflater mInflater;
    /**
     * One add cell, inflated lazily by getAddView and reused across passes; it is never stored in
     * map.
     */
    private View mAddView;
    /**
     * Cache from a media's raw path to the cell last built for it; the set methods reuse an entry
     * only while that cell has no parent.
     */
    private Map<String, View> map = new HashMap<>();
    /**
     * Collects the cells used during the current set pass. It must be empty when a pass starts;
     * commitUsedCells() moves it into map and clears it.
     */
    private Map<String, View> map2 = new HashMap<>();
    /**
     * Decode size in pixels passed to ImageLoader for each thumbnail; init sets it to 36dp and
     * setItem to 32dp, and the latest value holds for all later calls.
     */
    private int wid = 48;
    private boolean isFirst = true;

    public NineGridView(Context context) {
        this(context, null);
        init(context, null, 0, 0);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context, attrs, 0, 0);
    }

    public NineGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NineGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        wid = DisplayUtils.dipToPixelsFromContext(mContext, 36.0F);
        // Attributes are read by index within the NineGridView styleable: 0 bottom margin, 1 left
        // margin, 2 columns, 3 rows, 4 and 5 cell width and height, 6 auto, 7 mode; dimension
        // defaults are raw pixels, not dp.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NineGridView, defStyleAttr,
                defStyleRes);

        //列数，默认3
        mColumnCount = ta.getInt(2, 3);
        //行数，默认9
        mRowCount = ta.getInt(3, 9);
        //宫格宽度,默认60
        mGridWidth = ta.
                getDimensionPixelOffset(4,
                        60);
        //宫格高度,默认60
        mGridHeight = ta.
                getDimensionPixelOffset(5,
                        60);
        //宫格下边margin,默认0
        mBottomMargin = ta.
                getDimensionPixelOffset(0,
                        0);
        //宫格左边margin,默认20
        mLeftMargin = ta.
                getDimensionPixelOffset(1,
                        20);
        //自适应,默认false
        mAuto = ta.getBoolean(6, false);
        mMode = ta.getInt(7, 1);
        ta.recycle();

        // After this only setItem can leave mImgInfos null, which is why clearItem and getImgInfos
        // still check for it.
        mLayouts = new ArrayList<>();
        mImgInfos = new ArrayList<>();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs once: isFirst is cleared before the sizing, so a failed attempt is not retried on
        // later passes.
        if (isFirst && mAuto) {
            isFirst = false;
            // Any exception, such as the division by a column count of zero, is caught and
            // ignored, leaving the attribute sizes in place.
            try {
                // Example: a 1000 px width with 3 columns and a 20 px margin gives (1000 - 2 * 20)
                // / 3 = 320 px cells; integer division drops any remainder.
                mGridWidth = (MeasureSpec.getSize(widthMeasureSpec) -
                        (mColumnCount - 1) * mLeftMargin) / mColumnCount;
                mGridHeight = mGridWidth;
                drawImages();
            } catch (Exception e) {
            }
        }
    }

    /**
     * add view
     */
    private void drawImages() {

        // Does nothing unless VISIBLE, so changes made while hidden are laid out only by a later
        // call.
        if (this.getVisibility() == VISIBLE) {

            // Each pass detaches every child and re-adds mLayouts from scratch, so mLayouts alone
            // decides what is shown.
            removeAllViews();
            // size counts media, not cells; any index from size on is the add cell, which gets
            // id_null.
            int size = mImgInfos.size();
            // ggId is the first cell of the current row, the target of the next BELOW rule, and
            // llTopId is the cell the row aligns its top to; both start at cell 0.
            int ggId = ID_VIEW[0];
            int llTopId = ID_VIEW[0];
            int leftId;
            for (int i = 0; i < mLayouts.size(); i++) {
                if (i < size) {
                    mLayouts.get(i).setId(ID_VIEW[i]);

                } else {
                    mLayouts.get(i).setId(ID_VIEW[9]);
                }
                // The handler reads mClickListener at click time, so a listener set after drawing
                // still gets clicks; size is the media count captured in this pass.
                final int position = i;
                mLayouts.get(i).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mClickListener != null) {
                            if (position < size) {
                                mClickListener.onImageClick(OnImageClickListener.MODE_IMG, position, mImgInfos.get(position));
                            } else {
                                mClickListener.onImageClick(OnImageClickListener.MODE_ADD, -1, null);
                            }
                        }

                    }
                });

                // Fresh params in every pass replace any rules left from an earlier pass.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mGridWidth, mGridHeight);
                layoutParams.bottomMargin = mBottomMargin;

                // Example with 3 columns: cell 3 goes BELOW cell 0 and starts a new row, and cells
                // 4 and 5 align their tops with cell 3 and sit RIGHT_OF cells 3 and 4.
                if (i > 0 && i % mColumnCount == 0) {
                    /** 换行：放在上一行第一格的下方 */
                    layoutParams.addRule(RelativeLayout.BELOW, ggId);
                    ggId = ID_VIEW[i];
                    llTopId = ID_VIEW[i];
                } else {
                    layoutParams.addRule(RelativeLayout.ALIGN_TOP, llTopId);
                    // For the first cell of a row llTopId is its own id, so it gets no RIGHT_OF
                    // rule and no left margin.
                    if (ID_VIEW[i] != llTopId) {
                        leftId = ID_VIEW[i - 1];
                        layoutParams.addRule(RelativeLayout.RIGHT_OF, leftId);
                        layoutParams.leftMargin = mLeftMargin;
                    }
                }
                addView(mLayouts.get(i), layoutParams);
            }
        }
    }

    /**
     * 添加模式下清空图片，只显示添加按钮
     */
    public void init() {
        // In any other mode the call does nothing; map is not cleared, so cells cached earlier can
        // still be reused by the next set pass.
        if (mMode == MODE_ADD) {
            isShowView = false;
            isShowAdd = false;

            if (mImgInfos == null) {
                mImgInfos = new ArrayList<>();
            }
            // Clearing in place also empties a list a caller passed earlier, since mImgInfos may
            // be that same object.
            mImgInfos.clear();
            mLayouts.clear();
            if (mAddView == null) {
                mAddView = getAddView();
            }
            mLayouts.add(mAddView);
            isShowAdd = true;
            drawImages();
        }
    }

    /**
     * 根据图片列表初始化
     *
     * @param imgInfos
     */
    public void init(ArrayList<LocalMedia> imgInfos) {
        // Unlike set, this always inflates new cells and rebuilds map from scratch; map2 is not
        // touched.
        if (mMode == MODE_ADD) {
            isShowView = false;
            isShowAdd = false;
            if (ValidateUtil.isEmpty(imgInfos)) {
                mImgInfos = new ArrayList<>();
            } else {
                mImgInfos = imgInfos;
            }
            mLayouts.clear();
            map.clear();
            if (ValidateUtil.isEmpty(mImgInfos)) {
                if (mAddView == null) {
                    mAddView = getAddView();
                }
                mLayouts.add(mAddView);
                isShowAdd = true;
                drawImages();
            } else {
                int size = mImgInfos.size();
                // Over nine, only a toast shows: mLayouts and map are already cleared and
                // mImgInfos holds the oversized list, but the old children stay on screen because
                // drawImages is not called.
                if (size > 9) {
                    ToastUtil.showToast(mContext, "你最多只能选择9张");
                } else {
                    for (int i = 0; i < size; i++) {
                        View view = mInflater.inflate(R.layout.item_nine_grid, null);
                        SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id
                                .iv_nine_grid);
                        ImageLoader.showWithSize(getPath(mImgInfos.get(i)), imageView, ScalingUtils.ScaleType.CENTER_CROP,
                                R.color.black_24,
                                wid, wid, false);
                        mLayouts.add(view);
                        // Keys use the raw media path, not the URI from getPath; a repeated path
                        // keeps only the later cell.
                        map.put(mImgInfos.get(i).getPath(), view);
                    }
                    /** 为了同时显示添加*/
                    if (size < 9) {
                        // Reached only for one to eight images; with exactly nine no add cell is
                        // shown.
                        if (mAddView == null) {
                            mAddView = getAddView();
                        }
                        mLayouts.add(mAddView);
                        isShowAdd = true;
                    }
                    drawImages();
                }
            }
        } else {
            if (ValidateUtil.isEmpty(imgInfos)) {
                mImgInfos = new ArrayList<>();
            } else {
                mImgInfos = imgInfos;
            }
            mLayouts.clear();

            map.clear();

            // Non-add modes show images only, so an empty list draws an empty grid.
            if (ValidateUtil.isEmpty(mImgInfos)) {
                drawImages();
            } else {
                int size = mImgInfos.size();
                if (size > 9) {
                    ToastUtil.showToast(mContext, "你最多只能选择9张");
                } else {
                    for (int i = 0; i < size; i++) {
                        View view = mInflater.inflate(R.layout.item_nine_grid, null);
                        SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id
                                .iv_nine_grid);

                        ImageLoader.showWithSize(getPath(mImgInfos.get(i)), imageView, ScalingUtils.ScaleType.CENTER_CROP,
                                R.color.black_24, wid,
                                wid, false);

                        mLayouts.add(view);

                        map.put(mImgInfos.get(i).getPath(), view);
                    }
                    drawImages();
                }
            }
        }
    }

    /**
     * 按当前模式设置图片
     *
     * @param imgInfos
     */
    public void set(ArrayList<LocalMedia> imgInfos) {

        if (mMode != MODE_ADD) {
            setModeOther(imgInfos);
        } else {
            setModeAdd(imgInfos);
        }
    }

    /**
     * 非添加模式下设置图片，复用已有的图片控件
     *
     * @param imgInfos
     */
    public void setModeOther(ArrayList<LocalMedia> imgInfos) {
        if (ValidateUtil.isEmpty(imgInfos)) {
            mImgInfos = new ArrayList<>();
        } else {
            mImgInfos = imgInfos;
        }
        mLayouts.clear();

        if (ValidateUtil.isEmpty(mImgInfos)) {
            map.clear();
            drawImages();
        } else {
            int size = mImgInfos.size();
            // Over nine: the cache is dropped and a toast shown, while the previous children stay
            // and mLayouts is left empty.
            if (size > 9) {
                map.clear();
                ToastUtil.showToast(mContext, "你最多只能选择9张");
            } else {
                /** 清空旧的数据*/
                removeAllViews();
                // The removeAllViews call must come before this loop: it detaches the old cells so
                // their getParent() is null and they pass the reuse check.
                for (int i = 0; i < size; i++) {
                    String path = mImgInfos.get(i).getPath();

                    View view = map.get(path);
                    View view1 = map2.get(path);
                    // Reuse needs a cached cell that is detached and not yet taken in this pass; a
                    // duplicate path therefore gets a fresh cell, and map2 keeps only the last
                    // cell for that path.
                    if (view != null && view.getParent() == null && view1 == null) {
                        mLayouts.add(view);
                        map2.put(path, view);
                    } else {
                        // A new cell loads its image; a reused cell keeps the image it already
                        // shows.
                        View view2 = mInflater.inflate(R.layout.item_nine_grid, null);
                        SimpleDraweeView image2 = (SimpleDraweeView) view2.findViewById(R.id
                                .iv_nine_grid);
                        ImageLoader.showWithSize(getPath(mImgInfos.get(i)), image2, ScalingUtils.ScaleType.CENTER_CROP,
                                R.color.black_24, wid,
                                wid, false);

                        mLayouts.add(view2);
                        map2.put(path, view2);
                    }
                }
                // Cached cells not used in this pass drop out of map here.
                commitUsedCells();
                drawImages();
            }
        }
    }

    /**
     * 添加模式下设置图片，复用已有的图片控件
     *
     * @param imgInfos
     */
    public void setModeAdd(ArrayList<LocalMedia> imgInfos) {
        // Runs the same reuse pass as setModeOther, then appends the add cell when allowed.
        isShowAdd = false;
        if (ValidateUtil.isEmpty(imgInfos)) {
            mImgInfos = new ArrayList<>();
        } else {
            mImgInfos = imgInfos;
        }
        mLayouts.clear();

        if (ValidateUtil.isEmpty(mImgInfos)) {
            if (mAddView == null) {
                mAddView = getAddView();
            }
            mLayouts.add(mAddView);
            isShowAdd = true;
            map.clear();
            drawImages();
        } else {
            int size = mImgInfos.size();
            if (size > 9) {
                map.clear();
                ToastUtil.showToast(mContext, "你最多只能选择9张");
            } else {
                /** 清空旧的数据*/
                removeAllViews();
                for (int i = 0; i < size; i++) {
                    String path = mImgInfos.get(i).getPath();

                    View view = map.get(path);
                    View view1 = map2.get(path);
                    if (view != null && view.getParent() == null && view1 == null) {
                        mLayouts.add(view);
                        map2.put(path, view);
                    } else {
                        View view2 = mInflater.inflate(R.layout.item_nine_grid, null);
                        SimpleDraweeView image2 = (SimpleDraweeView) view2.findViewById(R.id
                                .iv_nine_grid);
                        ImageLoader.showWithSize(getPath(mImgInfos.get(i)), image2, ScalingUtils.ScaleType.CENTER_CROP,
                                R.color.black_24, wid,
                                wid, false);

                        mLayouts.add(view2);
                        map2.put(path, view2);
                    }
                }
                // 为了 同时显示添加
                if (size < 9 && !isShowView) {
                    if (mAddView == null) {
                        mAddView = getAddView();
                    }
                    // The add cell is not put in map2, so it is never handed out as an image cell.
                    mLayouts.add(mAddView);
                    isShowAdd = true;
                }
                commitUsedCells();

                drawImages();
            }
        }
    }

    /**
     * 用本次使用的控件替换缓存
     */
    public void commitUsedCells() {
        // Example: if map held paths a and b and this pass used b and c, map ends with b and c and
        // the cell for a is released.
        map.clear();
        for (Map.Entry<String, View> entry : map2.entrySet()) {
            map.put(entry.getKey(), entry.getValue());
        }
        map2.clear();
    }


    /**
     * True while mAddView is the last entry of mLayouts; hideAddButton relies on this to remove
     * the right entry.
     */
    private boolean isShowAdd;
    /**
     * Set by hideAddButton and cleared by showAddButton and add-mode init, so a later setModeAdd
     * follows the last hide or show call.
     */
    private boolean isShowView;

    /**
     * Removes the add cell in add mode when one to eight images are shown; with zero images the
     * cell stays, though the flag still suppresses it when setModeAdd later receives images.
     */
    public void hideAddButton() {

        isShowView = true;
        if (mImgInfos.size() != 0 && mImgInfos.size() != 9 && mMode == MODE_ADD && isShowAdd) {
            mLayouts.remove(mLayouts.size() - 1);
            isShowAdd = false;
            drawImages();
        }
    }

    /**
     * Appends the shared add cell in add mode unless nine images are shown or it is already
     * present, and clears the flag that setModeAdd checks.
     */
    public void showAddButton() {
        isShowView = false;
        if (mImgInfos.size() != 9 && mMode == MODE_ADD && !isShowAdd) {
            if (mAddView == null) {
                mAddView = getAddView();
            }
            mLayouts.add(mAddView);
            isShowAdd = true;
            drawImages();
        }
    }

    /**
     * Inflates the same cell layout used for images, leaves its image unloaded and shows the label
     * box with the add text.
     */
    private View getAddView() {
        View view = mInflater.inflate(R.layout.item_nine_grid, null);
        // the add cell carries its word in the cell's label box
        view.findViewById(R.id.rLayout_nine_grid).setVisibility(VISIBLE);
        ((TextView) view.findViewById(R.id.tv_nine_grid)).setText("添加");
        return view;
    }

    /**
     * Turns a media entry into the URI string the image loader takes, by type: EMOTION parses path
     * as an integer resource id, so a non-numeric path throws NumberFormatException; URI goes
     * through ContactUtils; LOCAL and CAMERA become file URIs; any other type yields an empty
     * string.
     */
    private String getPath(LocalMedia media) {
        LocalMedia.ImgType path = media.type;
        if (path == LocalMedia.ImgType.EMOTION) {
            return ImageLoader.getResourceUri(mContext, Integer.parseInt(media.path));
        } else if (path == LocalMedia.ImgType.URI) {
            return ContactUtils.getFileUrl(media.path);
        } else if (path == LocalMedia.ImgType.LOCAL || path == LocalMedia.ImgType.CAMERA) {
            return ImageLoader.getFileUri(media.path);
        } else {
            return "";
        }
    }

    /**
     * 最多显示3张，超出时第3张上显示剩余数量
     *
     * @param imgInfos
     */
    public void setItem(ArrayList<LocalMedia> imgInfos) {
        // Thumbnails here decode at 32dp, and that size stays in force for later calls of the
        // other methods too.
        wid = DisplayUtils.dipToPixelsFromContext(mContext, 32.0F);
        mLayouts.clear();
        // Stores the argument as given, so a null list leaves mImgInfos null until getImgInfos
        // replaces it.
        mImgInfos = imgInfos;
        // A null or empty list clears mLayouts and removes the old children without a redraw.
        if (!ValidateUtil.isEmpty(mImgInfos)) {
            int size = mImgInfos.size();
            for (int i = 0; i < size; i++) {
                View view = mInflater.inflate(R.layout.item_nine_grid, null);
                SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id
                        .iv_nine_grid);

                ImageLoader.showWithSize(getPath(mImgInfos.get(i)), imageView, ScalingUtils.ScaleType.CENTER_CROP,
                        R.color.black_10,
                        wid, wid, false);

                mLayouts.add(view);
                // Example: seven items build cells 0 to 2, and the third shows +(7 - 2 - 1) = +4;
                // exactly three items show all three with no badge.
                if (i == 2 && size > 3) {
                    view.findViewById(R.id.rLayout_nine_grid).setVisibility(VISIBLE);
                    TextView textView = (TextView) view.findViewById(R.id.tv_nine_grid);
                    textView.setText("+" + (size - i - 1));
                    textView.setVisibility(VISIBLE);
                    break;
                }
            }
            // No add cell is built here whatever the mode; drawImages still counts the full list,
            // so clicking the badge cell reports position 2 as an image.
            drawImages();
        } else {
            removeAllViews();
        }
    }

    /*---------------------------------------
     *      监听设置
     *---------------------------------------*/
    private OnImageClickListener mClickListener;


    /**
     * Stores the callback that every cell's click handler reads at click time; passing null stops
     * reports without a redraw.
     */
    public void setOnImageClickListener(OnImageClickListener listener) {
        this.mClickListener = listener;
    }

    /**
     * The interface On image click listener.
     */
    public interface OnImageClickListener {
        /**
         * Passed as mode: MODE_IMG comes with the image position and media, MODE_ADD with position
         * -1 and a null media.
         */
        int MODE_IMG = 0x00;
        int MODE_ADD = 0x01;

        /**
         * 0-图片 1-添加按钮
         *
         * @param mode     the mode
         * @param position the position  位置
         * @param media    the media  图片信息
         */
        void onImageClick(int mode, int position, LocalMedia media);
    }

    /**
     * 清空图片和控件
     */
    public void clearItem() {
        // map is kept, so cells cached before can be reused by the next set pass; because
        // mImgInfos may be the caller's list, clearing it empties that list too.
        if (mLayouts != null) {
            mLayouts.clear();
        }

        if (mImgInfos != null) {
            mImgInfos.clear();
        }
        removeAllViews();
    }

    /**
     * Gets img infos.
     *
     * @return the img infos
     */
    public ArrayList<LocalMedia> getImgInfos() {
        // Returns the live list rather than a copy; a null or empty list is swapped for a new
        // empty one first, so the result is never null.
        if (ValidateUtil.isEmpty(mImgInfos)) {
            mImgInfos = new ArrayList<>();
        }
        return mImgInfos;
    }
}
