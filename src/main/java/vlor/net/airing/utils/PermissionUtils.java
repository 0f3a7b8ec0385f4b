/*
 * Requests one runtime permission at a time through Dexter and reports the outcome to a
 * ResultListener. The two entry points only choose the prompt text or the dialog host, then
 * delegate to requestPermissionWithDialog. On denial the user sees the prompt, either as an alert
 * offering the system permission settings when a dialog view is available or as a toast when not.
 */
package vlor.net.airing.utils;

import android.Manifest;
import android.content.DialogInterface;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import vlor.net.airing.AIRingApp;
import vlor.net.airing.R;
import vlor.net.airing.data.listener.ResultListener;
import vlor.net.airing.view.base.contract.BaseContract;
import net.elvinia.app.library.util.PermissionUtil;
import net.elvinia.app.library.util.ResourceUtil;
import net.elvinia.app.library.util.ToastUtil;

public class PermissionUtils {

    /**
     * Takes both the dialog title and the body from the record-audio prompt strings in resources.
     */
    public static void requestRecordAudioPermission(BaseContract.BaseDialogView view, ResultListener listener) {
        String title = ResourceUtil.getString(R.string.permiss_prompt_record_title);
        String txt = ResourceUtil.getString(R.string.permiss_prompt_record_content);
        requestPermissionWithDialog(view, title, txt, Manifest.permission.RECORD_AUDIO, listener);
    }

    public static void requestPermissionFromCurrentActivity(String title, String txt, String permission, ResultListener listener) {
        // Only a current activity that implements BaseDialogView can host the alert; any other
        // activity, or none, yields null and a toast on denial.
        BaseContract.BaseDialogView view = AIRingApp.getCurrentActivity() instanceof BaseContract.BaseDialogView ? (BaseContract.BaseDialogView) AIRingApp.getCurrentActivity() : null;
        requestPermissionWithDialog(view, title, txt, permission, listener);
    }

    /**
     * listener must not be null. When Dexter.isRequestOngoing() returns true, the listener gets false and no
     * request is made. Otherwise it gets exactly one result, on grant or on denial.
     */
    public static void requestPermissionWithDialog(final BaseContract.BaseDialogView view, final String title, final String txt,
                                                   String permission, final ResultListener listener) {
        if (Dexter.isRequestOngoing()) {
            listener.onResult(false);
        } else {
            // Request Permission
            Dexter.checkPermission(new PermissionListener() {
                @Override
                public void onPermissionGranted(PermissionGrantedResponse response) {
                    // Permission granted
                    listener.onResult(true);
                }

                @Override
                public void onPermissionDenied(PermissionDeniedResponse response) {
                    // Permission is denied
                    listener.onResult(false);

                    // The listener has already been told false before any prompt appears, so it
                    // never waits on the user's choice in the alert.
                    if (view == null) {
                        ToastUtil.showToast(AIRingApp.getContext(), txt);
                    } else {
                        // The alert's positive button calls PermissionUtil.openPermissionPage with
                        // the application context; cancelling runs the empty listener below and
                        // does nothing more.
                        view.showAlertWithCancel(title, txt,
                                ResourceUtil.getString(R.string.permiss_prompt_btn_cancel),
                                new DialogInterface.OnCancelListener() {

                                    @Override
                                    public void onCancel(DialogInterface dialog) {

                                    }
                                }, ResourceUtil.getString(R.string.permiss_prompt_btn_setting),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        PermissionUtil.openPermissionPage(AIRingApp.getContext());
                                    }
                                });
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                    // No rationale is shown; the request continues straight to the system prompt.
                    token.continuePermissionRequest();
                }
            }, permission);
        }
    }
}
