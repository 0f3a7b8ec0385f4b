/*
 * Builds two full-screen popups for editing a message: one picks a reminder time from keyed
 * epoch-second times, the other builds a location from tappable place labels plus a point chosen
 * on a map screen. Both report through a ChangeListener, calling onChanged(false, null) on cancel
 * and onChanged(true, value) on confirm, where value is epoch seconds or a LocationInfo. The
 * location popup keeps its state in a LocationViewHolder: label taps edit selectedLabels,
 * refreshLabel rebuilds the shown text, and the holder is registered on the default EventBus from
 * after the popup is shown until it is dismissed, so a posted LocationInfo replaces its location.
 * The time popup keeps the chosen key in one static field.
 */
package vlor.net.airing.view.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import vlor.net.airing.widget.pickerview.TimePickerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.elvinia.app.library.util.DisplayUtils;
import net.elvinia.app.library.util.ResourceUtil;
import net.elvinia.app.library.util.ToastUtil;
import net.elvinia.app.library.widget.holder.HeaderAwareAdapter;
import net.elvinia.app.library.widget.holder.ViewHolderHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import vlor.net.airing.AIRingApp;
import vlor.net.airing.R;
import vlor.net.airing.common.AppConstants2;
import vlor.net.airing.comp.manager.PopupManager;
import vlor.net.airing.data.bean.LocationInfo;
import vlor.net.airing.data.listener.ChangeListener;
import vlor.net.airing.utils.AnalyticsUtils;
import vlor.net.airing.view.message.intent.LocationIntents;
import vlor.net.airing.widget.keyboard.PopClockView;

public class MsgEditPopWindows implements Serializable {

    //EVENTBUS
    public static class LocationViewHolder {
        /**
         * Place labels toggled on, in tap order; refreshLabel joins them with single spaces into
         * location.custom_label.
         */
        public ArrayList<String> selectedLabels;
        /**
         * Location being edited; a posted LocationInfo replaces it whole, and refreshLabel
         * recreates it if it is null.
         */
        public LocationInfo location;

        @BindView(R.id.group_place)
        ViewGroup mGroupPlaces;

        @BindView(R.id.text_map_location)
        TextView mTextMapLocation;

        @BindView(R.id.img_map_location)
        ImageView mImgMapLocation;

        @BindView(R.id.scrollview)
        HorizontalScrollView mScrollView;

        /**
         * Views are bound first because refreshLabel and onMessageEvent write to them.
         */
        public LocationViewHolder(View rootView) {
            ButterKnife.bind(this, rootView);
            selectedLabels = new ArrayList<>();
            location = new LocationInfo();

        }

        /**
         * Called by EventBus for a LocationInfo posted while this holder is registered; the scroll
         * to the right end is posted to the view's queue, so it runs after this call has set the
         * new text.
         */
        @Subscribe
        public void onMessageEvent(LocationInfo event) {
            this.location = event;
            refreshLabel();
            mScrollView.post(new Runnable() {
                @Override
                public void run() {
                    mScrollView.fullScroll(View.FOCUS_RIGHT);
                }
            });
        }

        public void refreshLabel() {
            if (location == null) {
                location = new LocationInfo();
            }
            // custom_label is always rebuilt from selectedLabels, so a custom_label carried in by
            // an event is overwritten. Example: ["A", "B", "C"] gives "A B C"; an empty list
            // leaves "".
            location.custom_label = "";
            for (int i = 0; i < selectedLabels.size(); i++) {
                if (i == 0) {
                    location.custom_label = selectedLabels.get(i);
                } else {
                    location.custom_label = (location.custom_label + " " + selectedLabels.get(i));
                }
            }
            CharSequence text = location.custom_label;

            // A map label is appended in full-width parentheses, and the colour span starts at the
            // joined text's length so only that part is coloured. Example: "Home" and label "Park"
            // give "Home（Park）" with the span over 4 to 10. The icon also switches between the
            // delete and the location image.
            if (location.label != null) {

                int start = 0;
                if (text != null) {
                    start = text.length();
                }
                String label = text + "（" + location.label + "）";
                text = new SpannableStringBuilder(label);
                ((SpannableStringBuilder) text).setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.black_44)), start, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mImgMapLocation.setImageResource(R.drawable.icon_audio_delete);
            } else {
                mImgMapLocation.setImageResource(R.drawable.icon_location_purse2);

            }
            mTextMapLocation.setText(text);

        }
    }


    /**
     * Key chosen in the time popup; static, so all time popups share it, and the adapter's
     * selection highlight reads it.
     */
    private static String selectedRemindKey;
    /**
     * 日程/提醒/闹钟时间选择
     */
    public static void showSelectReminedTime(final Activity activity, View view, final HashMap<String, Long> map, final ChangeListener listener) {
        // Map values are epoch seconds. The map must be non-empty (ComposePresenter checks). HashMap
        // iteration order decides which key is selected first.
        View rootView = LayoutInflater.from(activity).inflate(R.layout.pop_msg_edit_time, null);
        // The clock view is made in code and added to group_remind_time; its time is what confirm
        // returns.
        ViewGroup groupTime = (ViewGroup) rootView.findViewById(R.id.group_remind_time);
        final RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        final PopClockView popClockView = new PopClockView(activity, TimePickerView.Type.ALL);
        groupTime.addView(popClockView);

        final ArrayList<String> datas = new ArrayList<>();
        datas.addAll(map.keySet());
        // The first key in the copied list becomes the default selection and seeds the clock;
        // seconds are multiplied by 1000 because Date takes milliseconds, so 60 becomes 60000.
        selectedRemindKey = datas.get(0);
        Date date = new Date(map.get(selectedRemindKey) * 1000);
        popClockView.setTime(date);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // Each item is laid out with no left margin in the first position and a fixed gap after
        // it, and is shown selected when its text equals selectedRemindKey.
        recyclerView.setAdapter(new HeaderAwareAdapter<String>(R.layout.item_msg_edit_time, datas) {
            @Override
            protected void convert(ViewHolderHelper helper, final String item) {
                if (helper.getAdapterPosition() == 0) {
                    helper.setMarginLeft(R.id.text_name, 0);
                } else {
                    helper.setMarginLeft(R.id.text_name, R.dimen.space_px_20);
                }
                helper.setText(R.id.text_name, item.toString());
                helper.findView(R.id.text_name).setSelected(item.equals(selectedRemindKey));
                // A tap loads that key's time into the clock and makes it the selection;
                // notifyDataSetChanged rebinds every item so the old highlight is cleared.
                helper.getContentView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popClockView.setTime(new Date(map.get(item) * 1000));
                        selectedRemindKey = item.toString();
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
            }
        });

        // Full-screen popup over a translucent dark background, shown centred, that does not close
        // on outside touches.
        final PopupWindow popupWindow = new PopupWindow(rootView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        PopupManager.prepareWindow(activity, view, rootView, popupWindow);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(false);
        popupWindow.setAnimationStyle(R.style.popup_anim);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x60000000));
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

        //点击弹窗关闭按钮
        rootView.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the popup, reports (false, null) and records the remind-time event
                // with type "no".
                popupWindow.dismiss();
                listener.onChanged(false, null);
                HashMap<String, String> segmentation = new HashMap<String, String>();
                segmentation.put("type", "no");
                AnalyticsUtils.recordEventWithSegmentation(AppConstants2.EVENT_REMIND_TIME, segmentation);
            }
        });
        //点击弹窗确认按钮
        rootView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择元素后
                HashMap<String, String> segmentation = new HashMap<String, String>();
                segmentation.put("type", "yes");
                AnalyticsUtils.recordEventWithSegmentation(AppConstants2.EVENT_REMIND_TIME, segmentation);

                popupWindow.dismiss();
                // Returns the clock's time in epoch seconds, the same unit as the map values; the
                // chosen key itself is not passed back.
                listener.onChanged(true, popClockView.getTime().getTime() / 1000);
            }
        });
    }


    /**
     * 位置修改
     */
    public static void showSelectLocation(final Activity activity, View view, List<String> places, final ChangeListener listener) {
        // The holder binds this popup's views and owns the location being edited for as long as
        // the popup is open.
        View rootView = LayoutInflater.from(activity).inflate(R.layout.pop_msg_edit_location, null);
        final LocationViewHolder holder = new LocationViewHolder(rootView);

        // places must be non-empty; the first place is selected before the label views are built,
        // so its view starts in the selected state.
        holder.selectedLabels.add(places.get(0));
        holder.refreshLabel();
        for (int i = 0; i < places.size(); i++) {
            // Every place becomes a toggleable label; only the first hides its text_add view.
            addLocationView(holder, places.get(i), i == 0);
        }

        // Same full-screen, dimmed, centred window setup as the time popup.
        final PopupWindow popupWindow = new PopupWindow(rootView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        PopupManager.prepareWindow(activity, view, rootView, popupWindow);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(false);
        popupWindow.setAnimationStyle(R.style.popup_anim);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x60000000));
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

        //点击图标清除
        rootView.findViewById(R.id.img_map_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With both coordinates non-zero the icon clears the map point and label;
                // otherwise it opens the location screen with the current location. A point with
                // one coordinate at zero counts as unset here.
                if (holder.location.longitude != 0 && holder.location.latitude != 0) {
                    holder.location.latitude = 0;
                    holder.location.longitude = 0;
                    holder.location.address = null;
                    holder.location.label = null;
                    holder.refreshLabel();
                } else {
                    activity.startActivity(LocationIntents.createLocationIntentWithNotify(activity, holder.location, true));
                }
            }
        });
        //点击标签转到地图
        rootView.findViewById(R.id.group_map_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label area always opens the location screen, whether or not a point
                // is set.
                activity.startActivity(LocationIntents.createLocationIntentWithNotify(activity, holder.location, true));
            }
        });

        //点击弹窗关闭按钮
        rootView.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                listener.onChanged(false, null);
            }
        });
        //点击弹窗确认按钮
        rootView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //无位置
                if (TextUtils.isEmpty(holder.location.custom_label) && holder.location.longitude == 0 && holder.location.latitude == 0) {
                    ToastUtil.showToast(AIRingApp.getContext(), "无位置信息");
                } else {
                    popupWindow.dismiss();
                    listener.onChanged(true, holder.location);
                }
            }
        });

        //Receive
        EventBus.getDefault().register(holder);

        // On dismiss the activity window's alpha goes back to 1 and the holder is unregistered;
        // both share one try block whose exceptions are ignored.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                try {
                    WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                    params.alpha = 1f;
                    activity.getWindow().setAttributes(params);
                    EventBus.getDefault().unregister(holder);
                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * 添加地点标签
     */
    private static void addLocationView(final LocationViewHolder holder, final String location, boolean position0) {
        Context context = holder.mGroupPlaces.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_pop_msg_edit_location, null);
        view.findViewById(R.id.text_add).setVisibility(position0 ? View.GONE : View.VISIBLE);
        final TextView locationText = (TextView) view.findViewById(R.id.text_lcoation);
        // A label starts selected if it is already in selectedLabels, which holds only the first
        // place when these views are built.
        if (holder.selectedLabels.contains(location)) {
            locationText.setSelected(true);
        }


        //添加view
        if (holder.mGroupPlaces.getChildCount() == 0) {
            // The first label always opens the first row.
            addToNewRow(holder.mGroupPlaces, view);
        } else {
            ViewGroup childAt = (ViewGroup) holder.mGroupPlaces.getChildAt(holder.mGroupPlaces.getChildCount() - 1);
            // A new row starts when the label's measured width plus the last row's width exceeds
            // the screen width less 100dp. Example: a 1080px screen at density 3 leaves 780px, so
            // a 300px label beside a 500px row goes to a new row.
            if (DisplayUtils.measureWidth(view) + DisplayUtils.measureWidth(childAt) > DisplayUtils.getScreenWidth(context) - DisplayUtils.dipToPixelsFromContext(context, 100f)) {
                addToNewRow(holder.mGroupPlaces, view);
            } else {
                childAt.addView(view);
            }
        }

        locationText.setText(location);
        locationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns true when the label was selected, so it is deselected; otherwise
                // it is appended, putting it last in the joined text. Example: tapping B then A
                // gives "B A".
                if (holder.selectedLabels.remove(location)) {
                    locationText.setSelected(false);
                } else {
                    holder.selectedLabels.add(location);
                    locationText.setSelected(true);
                }
                holder.refreshLabel();
            }
        });
    }

    /**
     * 创建新的一行
     */
    private static void addToNewRow(ViewGroup mGroupPlaces, View view) {
        // Each row is a horizontal LinearLayout, wrap-content wide and as tall as its parent, that
        // centres its labels; addLocationView measures these rows to decide where the next label
        // goes.
        LinearLayout linearLayout1 = new LinearLayout(mGroupPlaces.getContext());
        linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout1.setGravity(Gravity.CENTER);
        linearLayout1.addView(view);
        mGroupPlaces.addView(linearLayout1);
    }
}
