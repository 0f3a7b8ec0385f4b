/*
 * Imports the device calendar into the server. Once READ_CALENDAR is granted, it queries events
 * that start within a year either side of now, turns each one into a one-off ARRANGE entry and
 * uploads them all in one batch. The outcome is reported through CalendarCallback.onResult, which
 * is true only when the batch upload succeeds.
 */
package vlor.net.airing.comp.manager;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.ArrayList;

import net.elvinia.app.library.util.DeviceUtils;
import net.elvinia.app.library.util.PermissionUtil;
import vlor.net.airing.data.api.ArrangeApi;
import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.data.callback.ResultCallback;
import vlor.net.airing.data.service.ServiceFactory;
import vlor.net.airing.utils.AppLogger;

public class CalendarManager {
    private String TAG = "CalendarManager";
    static String calendarEventsUri = "content://com.android.calendar/events";
    private Context mContext;
    private ArrangeApi api;

    public CalendarManager(Context con) {
        this.mContext = con;
        this.api = ServiceFactory.create(ArrangeApi.class);
    }

    public void importCalendarEvents(final CalendarCallback callback) {
        if (PermissionUtil.hasPermission("android.permission.READ_CALENDAR")) {
            this.readCalendarEvents(callback);
        } else if (Dexter.isRequestOngoing()) {
            this.notifyResult(callback, false);
        } else {
            Dexter.checkPermission(new PermissionListener() {
                @Override
                public void onPermissionGranted(PermissionGrantedResponse response) {
                    CalendarManager.this.readCalendarEvents(callback);
                }

                @Override
                public void onPermissionDenied(PermissionDeniedResponse response) {
                    CalendarManager.this.notifyResult(callback, false);
                }

                @Override
                public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
                    // Proceeds straight to the system prompt without showing any rationale.
                    token.continuePermissionRequest();
                }
            }, "android.permission.READ_CALENDAR");
        }

    }

    private void readCalendarEvents(CalendarCallback callback) {
        String deviceId = DeviceUtils.getDeviceId(this.mContext);
        long currentTime = System.currentTimeMillis();
        // 31,536,000,000 ms is 365 days, so events that start up to a year before or after now are
        // selected.
        long start_time = currentTime - 31536000000L;
        long end_time = currentTime + 31536000000L;

        Cursor _cursor = null;
        try {
            String sortOrder = "dtstart" + " asc";
            // Strict bounds on dtstart, passed as millisecond strings. Ascending order means the
            // loop can stop at the first row that falls outside the range.
            String selection = "((" + "dtstart" + " > ?) AND (" + "dtstart" + " < ?))";
            String[] selectionArgs = new String[]{String.valueOf(start_time), String.valueOf(end_time)};
            Uri uri = Uri.parse(calendarEventsUri);
            _cursor = this.mContext.getContentResolver().query(uri, null, selection, selectionArgs, sortOrder);
            if (_cursor != null && _cursor.moveToFirst()) {
                ArrayList<ArrangeInfo> list = new ArrayList();
                int id_col = _cursor.getColumnIndex("_id");
                int title_col = _cursor.getColumnIndex("title");
                int time_col = _cursor.getColumnIndex("dtstart");
                do {
                    String _event_id = _cursor.getString(id_col);
                    String _title = _cursor.getString(title_col);
                    long _time = _cursor.getLong(time_col);
                    // Stops reading at the first out-of-range row. Rows collected up to that point
                    // are still uploaded.
                    if (_time < start_time || _time > end_time) {
                        AppLogger.info(this.TAG, "break");
                        break;
                    }

                    ArrangeInfo arrange = new ArrangeInfo();
                    arrange.source = "CAL";
                    arrange.type_mode = "ARRANGE";
                    arrange.recurrence_mode = "NO";
                    arrange.text = _title;
                    // Calendar times are in milliseconds, and dividing by 1000 stores seconds. For
                    // example, 1,700,000,000,123 becomes 1,700,000,000.
                    arrange.reminded_at = _time / 1000L;
                    // Prefixing the device id gives the same calendar row id from two devices
                    // distinct event ids.
                    arrange.event_id = deviceId + "_" + _event_id;
                    list.add(arrange);
                    AppLogger.info(this.TAG, "calendar--text=" + _title + "--event_id=" + arrange.event_id + "--reminded_at=" + arrange.reminded_at);
                } while(_cursor.moveToNext());

                // The cursor is closed before the network call. The isClosed check in the finally
                // block keeps it from being closed twice.
                if (!_cursor.isClosed()) {
                    _cursor.close();
                }

                this.uploadArranges(callback, list);
            } else {
                // No cursor, or a cursor with no rows, counts as a failed import.
                this.notifyResult(callback, false);
                AppLogger.info(this.TAG, "calendar =  null.");
            }
        } catch (Exception e) {
            // Any exception while querying or mapping reports failure, and the cursor is still
            // closed in finally.
            this.notifyResult(callback, false);
            AppLogger.info(this.TAG, "calendar =  ex.");
        } finally {
            if (_cursor != null && !_cursor.isClosed()) {
                _cursor.close();
            }
        }

    }

    private void uploadArranges(final CalendarCallback callback, ArrayList<ArrangeInfo> list) {
        // An empty list never reaches the API and is reported as a failure.
        if (list != null && list.size() > 0) {
            this.api.batchCreateArrangements(list).enqueue(new ResultCallback<Object>() {
                @Override
                public void onData(Object data) {
                    // The response body is ignored; reaching onData is itself the success signal.
                    CalendarManager.this.notifyResult(callback, true);
                }

                @Override
                public void showMessage(int code, Object data, String info) {
                    CalendarManager.this.notifyResult(callback, false);
                }
            });
        } else {
            this.notifyResult(callback, false);
        }

    }

    private void notifyResult(CalendarCallback callback, boolean success) {
        // A null callback is allowed, and the result is then dropped.
        if (callback != null) {
            callback.onResult(success);
        }
    }

    public interface CalendarCallback {
        void onResult(boolean success);
    }
}
