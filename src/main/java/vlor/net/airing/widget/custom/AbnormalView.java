/*
 * Shows one inflated image-and-text placeholder for empty, logged-out, offline or failed-request
 * states. Callers store per-state images and texts through the chained setters, then call
 * setErrorType with one of the constants; it records the state, makes the view visible and fills
 * the image and text from the getters, each of which may substitute a built-in resource when
 * nothing was set. dismiss and HIDE_LAYOUT hide it again, and getErrorState reports the last state
 * chosen.
 */
package vlor.net.airing.widget.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import vlor.net.airing.R;

public class AbnormalView extends LinearLayout {

	/**
	 * State codes for setErrorType and getErrorState. The switch has no case for NETWORK_LOADING,
	 * so that code only records the state and makes the view visible, leaving the image and text
	 * as they were.
	 */
	public static final int NO_DATA = 0x01;
	public static final int NO_LOGIN = 0x02;
	public static final int NO_NETWORK = 0x03;
	public static final int HIDE_LAYOUT = 0x04;
	public static final int NETWORK_ERROR = 0x05;
	public static final int NETWORK_LOADING = 0x06;

	/**
	 * An empty description counts as unset, and each description getter then returns a string
	 * resource instead.
	 */
	private String noDataDesc = "";
	private String noLoginDesc = "";
	private String noNetworkDesc = "";
	private String networkErrorDesc = "";
	private String networkLoadingDesc = "";

	/**
	 * Zero counts as unset: the no-data, no-network and network-error getters map it to a built-in
	 * drawable, while the no-login and loading getters return it unchanged.
	 */
	private int noDataImageResId;
	private int noLoginImageResId;
	private int noNetworkImageResId;
	private int networkErrorImageResId;
	private int networkLoadingImageResId;

	/**
	 * init does not apply this value, so the text keeps the layout's color until setTextColorId is
	 * called.
	 */
	private int textColorId = R.color.black_44;

	private final Context context;
	private ImageView mImgAbnormal;
	private TextView mTextAbnormal;
	/**
	 * Last state given to setErrorType or dismiss; it stays 0, which matches no constant, until
	 * one of them runs.
	 */
	private int mErrorState;

	public AbnormalView(Context context) {
		this(context, null);
	}

	public AbnormalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		// Inflating with a null root drops the layout root's XML layout params, so addView gives
		// it default LinearLayout params.
		View view = View.inflate(context, R.layout.view_abnormal, null);
		mImgAbnormal = (ImageView) view.findViewById(R.id.img_abnormal);
		mTextAbnormal = (TextView) view.findViewById(R.id.text_abnormal);
		addView(view);
	}

	/**
	 * Unlike setErrorType(HIDE_LAYOUT), this hides only the container and leaves the image and
	 * text views' visibility and content as they were.
	 */
	public void dismiss() {
		mErrorState = HIDE_LAYOUT;
		setVisibility(View.GONE);
	}

	public int getErrorState(){
	    return mErrorState;
    }
	
	public void setErrorType(int errorState) {
		this.mErrorState = errorState;
		// Visibility is set before the switch, so an unmatched code still shows the view; only the
		// HIDE_LAYOUT case hides it again.
		setVisibility(View.VISIBLE);
		switch (errorState) {
		case NO_DATA:
			displayErrorView(getNoDataImageResId(), getNoDataDesc());
			break;
		case NO_LOGIN:
			displayErrorView(getNoLoginImageResId(), getNoLoginDesc());
			break;
		case NO_NETWORK:
			displayErrorView(getNoNetworkImageResId(), getNoNetworkDesc());
			break;
		case HIDE_LAYOUT:
			mImgAbnormal.setVisibility(GONE);
			mTextAbnormal.setVisibility(GONE);
			setVisibility(GONE);
			break;
		case NETWORK_ERROR:
			displayErrorView(getNetworkErrorImageResId(),
					getNetworkErrorDesc());
			break;

		default:
			break;
		}
	}

	/**
	 * Both children are made visible here because a HIDE_LAYOUT call may have left them GONE.
	 */
	private void displayErrorView(int imageResId, String desc) {
		mTextAbnormal.setText(desc);
		mTextAbnormal.setVisibility(View.VISIBLE);
		mImgAbnormal.setImageResource(imageResId);
		mImgAbnormal.setVisibility(View.VISIBLE);
	}
	
	public String getNoDataDesc() {
		// isEmpty is true for null as well as for an empty string, so setNoDataDesc(null) also
		// brings back the default text.
		if(TextUtils.isEmpty(noDataDesc)){
			return context.getResources().getString(R.string.abnormal_no_message);
		}
		return noDataDesc;
	}

	public void setNoDataDesc(String noDataDesc) {
		this.noDataDesc = noDataDesc;
	}

	public String getNoLoginDesc() {
		if(TextUtils.isEmpty(noLoginDesc)){
			// With no custom text, the no-login state shows the app name string.
			return context.getResources().getString(R.string.app_name);
		}
		return noLoginDesc;
	}

	public void setNoLoginDesc(String noLoginDesc) {
		this.noLoginDesc = noLoginDesc;
	}

	public String getNoNetworkDesc() {
		if(TextUtils.isEmpty(noNetworkDesc)){
			return context.getResources().getString(R.string.abnormal_no_network);
		}
		return noNetworkDesc;
	}

	public void setNoNetworkDesc(String noNetworkDesc) {
		this.noNetworkDesc = noNetworkDesc;
	}

	public String getNetworkErrorDesc() {
		if(TextUtils.isEmpty(networkErrorDesc)){
			return context.getResources().getString(R.string.abnormal_network_error);
		}
		return networkErrorDesc;
	}

	public void setNetworkErrorDesc(String networkErrorDesc) {
		this.networkErrorDesc = networkErrorDesc;
	}

	public String getNetworkLoadingDesc() {
		if(TextUtils.isEmpty(networkLoadingDesc)){
			return context.getResources().getString(R.string.app_name);
		}
		return networkLoadingDesc;
	}

	public void setNetworkLoadingDesc(String networkLoadingDesc) {
		this.networkLoadingDesc = networkLoadingDesc;
	}

	public int getNoDataImageResId() {
		return noDataImageResId == 0 ? R.drawable.icon_no_data : noDataImageResId;
	}

	public void setNoDataImageResId(int noDataImageResId) {
		this.noDataImageResId = noDataImageResId;
	}

	public int getNoLoginImageResId() {
		// No fallback here: this returns 0 until an image is set.
		return noLoginImageResId;
	}

	public void setNoLoginImageResId(int noLoginImageResId) {
		this.noLoginImageResId = noLoginImageResId;
	}

	public int getNoNetworkImageResId() {
		return noNetworkImageResId == 0 ? R.drawable.icon_no_net : noNetworkImageResId;
	}

	public void setNoNetworkImageResId(int noNetworkImageResId) {
		this.noNetworkImageResId = noNetworkImageResId;
	}

	public int getNetworkErrorImageResId() {
		return networkErrorImageResId == 0 ? R.drawable.icon_no_updata : networkErrorImageResId;
	}

	public void setNetworkErrorImageResId(int networkErrorImageResId) {
		this.networkErrorImageResId = networkErrorImageResId;
	}

	public int getNetworkLoadingImageResId() {
		return networkLoadingImageResId;
	}

	public void setNetworkLoadingImageResId(int networkLoadingImageResId) {
	}

	private int getTextColorId() {
		return textColorId;
	}

	/**
	 * This writes straight to the text view, so the color shows at once, while the other setters
	 * only take effect at the next setErrorType call.
	 */
	public void setTextColorId(int textColorId) {
		this.textColorId = textColorId;
		mTextAbnormal.setTextColor(getResources().getColor(textColorId));
	}

	/**
	 * -1 keeps the current image, and null or empty text keeps the current description. For
	 * example, setNoData(-1, "Nothing here") changes only the text, while passing 0 as img makes
	 * the getter fall back to icon_no_data. Returns this for chaining.
	 */
	public AbnormalView setNoData(int img, String text) {
		if(img != -1) {
		    noDataImageResId = img;
        }
		if (!TextUtils.isEmpty(text)) {
			noDataDesc = text;
		}
		return this;
	}
	
	public AbnormalView setNoLogin(int img, String text) {
		if(img != -1) {
		    noLoginImageResId = img;
        }
		if (!TextUtils.isEmpty(text)) {
			noLoginDesc = text;
		}
		return this;
	}
	
	public AbnormalView setNoNetwork(int img, String text) {
		if(img != -1) {
		    noNetworkImageResId = img;
        }
		if (!TextUtils.isEmpty(text)) {
			noNetworkDesc = text;
		}
		return this;
	}
	
	public AbnormalView setNetworkError(int img, String text) {
        if(img != -1) {
		    networkErrorImageResId = img;
        }
		if (!TextUtils.isEmpty(text)) {
			networkErrorDesc = text;
		}
		return this;
	}
	
	/**
	 * Only the text is stored; img is not read.
	 */
	public AbnormalView setNetworkLoading(int img, String text) {
		if (!TextUtils.isEmpty(text)) {
			networkLoadingDesc = text;
		}
		return this;
	}
	
	/** 设置图片, -1 表示不修改 ***/
	public AbnormalView setErrorImageResIds(int noDataImageResId, int noLoginImageResId, int noNetworkImageResId,
			int networkErrorImageResId) {
		// Each argument is checked on its own, so passing -1, -1, an image id and -1 changes only
		// the no-network image. There is no parameter for the loading image.
		if(noDataImageResId != -1){
		    this.noDataImageResId = noDataImageResId;
        }
		if(noLoginImageResId != -1){
            this.noLoginImageResId = noLoginImageResId;
        }
		if(noNetworkImageResId != -1){
            this.noNetworkImageResId = noNetworkImageResId;
        }
		if(networkErrorImageResId != -1){
            this.networkErrorImageResId = networkErrorImageResId;
        }
		return this;
	}
	
	/** 设置文字, 空文字表示不修改 ***/
	public AbnormalView setErrorDescs(String noDataDesc, String noLoginDesc, String noNetworkDesc,
			String networkErrorDesc, String networkLoadingDesc) {
		// A null argument also leaves its description unchanged, since isEmpty treats null as
		// empty.
		if(!TextUtils.isEmpty(noDataDesc)){
			this.noDataDesc = noDataDesc;
		}
		if(!TextUtils.isEmpty(noLoginDesc)){
			this.noLoginDesc = noLoginDesc;
		}
		if(!TextUtils.isEmpty(noNetworkDesc)){
			this.noNetworkDesc = noNetworkDesc;
		}
		if(!TextUtils.isEmpty(networkErrorDesc)){
			this.networkErrorDesc = networkErrorDesc;
		}
		if(!TextUtils.isEmpty(networkLoadingDesc)){
			this.networkLoadingDesc = networkLoadingDesc;
		}
		return this;
	}
}
