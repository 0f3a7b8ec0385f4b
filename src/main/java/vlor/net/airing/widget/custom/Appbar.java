package vlor.net.airing.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vlor.net.airing.R;

/**
 * The screens' title bar: left image / text, centred title, right text / image (with an unread
 * dot). Its layout attributes (appbarTitle, appbarLeftText, appbarLeftImage, appbarRightText,
 * appbarRightImage) say which parts show. A click on a part is reported with its slot:
 * 0 left text, 1 left image, 2 title, 4 right text, 5 right image.
 */
public class Appbar extends RelativeLayout implements View.OnClickListener {

    public static final int LEFT_TEXT = 0;
    public static final int LEFT_IMAGE = 1;
    public static final int TITLE = 2;
    public static final int RIGHT_TEXT = 4;
    public static final int RIGHT_IMAGE = 5;

    private final TextView leftText;
    private final ImageView leftImage;
    private final TextView titleText;
    private final TextView rightText;
    private final ImageView rightImage;
    private final View rightTag;
    private OnAppbarClickListener onAppbarClickListener;

    public Appbar(Context context) {
        this(context, null);
    }

    public Appbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = dp(12);
        leftImage = new ImageView(context);
        leftImage.setPadding(pad, 0, pad, 0);
        leftImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(leftImage, rule(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), ALIGN_PARENT_LEFT));

        leftText = text(16);
        addView(leftText, rule(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), ALIGN_PARENT_LEFT));

        titleText = text(18);
        titleText.setMaxLines(1);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setMaxWidth(getResources().getDisplayMetrics().widthPixels * 3 / 5);
        addView(titleText, rule(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), CENTER_IN_PARENT));

        // The right image and its unread dot share one corner cell.
        FrameLayout rightCell = new FrameLayout(context);
        rightImage = new ImageView(context);
        rightImage.setPadding(pad, 0, pad, 0);
        rightImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        rightCell.addView(rightImage, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        rightTag = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xffff4444);
        rightTag.setBackground(dot);
        FrameLayout.LayoutParams tagParams = new FrameLayout.LayoutParams(dp(8), dp(8), Gravity.TOP | Gravity.RIGHT);
        tagParams.topMargin = dp(10);
        tagParams.rightMargin = dp(8);
        rightCell.addView(rightTag, tagParams);
        rightTag.setVisibility(GONE);
        addView(rightCell, rule(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), ALIGN_PARENT_RIGHT));

        rightText = text(16);
        addView(rightText, rule(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), ALIGN_PARENT_RIGHT));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Appbar);
        titleText.setText(a.getString(R.styleable.Appbar_appbarTitle));
        setPart(leftText, a.getString(R.styleable.Appbar_appbarLeftText));
        setPart(rightText, a.getString(R.styleable.Appbar_appbarRightText));
        setImage(leftImage, a.getResourceId(R.styleable.Appbar_appbarLeftImage, 0));
        setImage(rightImage, a.getResourceId(R.styleable.Appbar_appbarRightImage, 0));
        a.recycle();

        leftText.setOnClickListener(this);
        leftImage.setOnClickListener(this);
        rightText.setOnClickListener(this);
        rightImage.setOnClickListener(this);
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private static LayoutParams rule(LayoutParams lp, int verb) {
        lp.addRule(verb);
        return lp;
    }

    private TextView text(float sp) {
        TextView view = new TextView(getContext());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(0xffffffff);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(12), 0, dp(12), 0);
        return view;
    }

    private static void setPart(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    private static void setImage(ImageView view, int resId) {
        if (resId != 0) view.setImageResource(resId);
        view.setVisibility(resId != 0 ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        if (onAppbarClickListener == null) return;
        int slot = v == leftText ? LEFT_TEXT : v == leftImage ? LEFT_IMAGE : v == titleText ? TITLE
                : v == rightText ? RIGHT_TEXT : RIGHT_IMAGE;
        onAppbarClickListener.onAppbarClick(v, slot);
    }

    public void setOnAppbarClickListener(OnAppbarClickListener listener) {
        this.onAppbarClickListener = listener;
    }

    /**
     * titleClickable: the title reports clicks too (slot 2).
     */
    public void setOnAppbarClickListener(OnAppbarClickListener listener, boolean titleClickable) {
        this.onAppbarClickListener = listener;
        titleText.setOnClickListener(titleClickable ? this : null);
        titleText.setClickable(titleClickable);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setTitleTextVisibility(int visibility) {
        titleText.setVisibility(visibility);
    }

    public TextView getRightTextView() {
        return rightText;
    }

    public void setRightText(String text) {
        setPart(rightText, text);
    }

    public void setRightTextClickable(boolean clickable) {
        rightText.setClickable(clickable);
        rightText.setEnabled(clickable);
    }

    /** Shows or hides the whole right side (text and image). */
    public void setRightVisibility(int visibility) {
        rightText.setVisibility(TextUtils.isEmpty(rightText.getText()) ? GONE : visibility);
        rightImage.setVisibility(rightImage.getDrawable() == null ? GONE : visibility);
    }

    public ImageView getRightImageView() {
        return rightImage;
    }

    public void setRightImageRes(int resId) {
        setImage(rightImage, resId);
    }

    public void setRightImageVisibility(int visibility) {
        rightImage.setVisibility(visibility);
    }

    public View getRightTagView() {
        return rightTag;
    }

    public void setRightImageTagVisibility(int visibility) {
        rightTag.setVisibility(visibility);
    }

    public ImageView getLeftImageView() {
        return leftImage;
    }

    public void setLeftImageVisible(int visibility) {
        leftImage.setVisibility(visibility);
    }

    public interface OnAppbarClickListener {
        void onAppbarClick(View view, int id);
    }
}
