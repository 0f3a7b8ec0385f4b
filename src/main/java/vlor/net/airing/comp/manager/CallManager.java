/*
 * Places phone calls from a Context. callNumber validates the number, obtains CALL_PHONE through
 * Dexter when needed, and then dialNumber fires a direct call intent.
 */
package vlor.net.airing.comp.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import net.elvinia.app.library.util.PermissionUtil;
import net.elvinia.app.library.util.ToastUtil;
import vlor.net.airing.utils.PhoneUtils;
import vlor.net.airing.R;

public class CallManager {
    private String TAG = "CallManager";
    private Context mContext;

    public CallManager(Context con) {
        this.mContext = con;
    }

    public void callNumber(final String phoneNumber) {
        // An invalid number stops here with a toast and no permission prompt.
        if (!PhoneUtils.isValidPhone(phoneNumber)) {
            ToastUtil.showToast(this.mContext, "号码有误");
        } else if (PermissionUtil.hasPermission("android.permission.CALL_PHONE")) {
            this.dialNumber(phoneNumber);
        } else if (!Dexter.isRequestOngoing()) {
            Dexter.checkPermission(new PermissionListener() {
                @Override
                public void onPermissionGranted(PermissionGrantedResponse response) {
                    CallManager.this.dialNumber(phoneNumber);
                }

                @Override
                public void onPermissionDenied(PermissionDeniedResponse response) {
                    // On denial a resource message is shown and the number is not dialled.
                    ToastUtil.showToastRes(CallManager.this.mContext, R.string.permiss_prompt_denied_call);
                }

                @Override
                public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                    token.continuePermissionRequest();
                }
            }, "android.permission.CALL_PHONE");
        }

    }

    /**
     * Starts the call immediately with ACTION_CALL and does no permission check of its own, so
     * callers must already hold CALL_PHONE.
     */
    public void dialNumber(String phoneNumber) {
        Intent it = new Intent("android.intent.action.CALL");
        // 268435456 is FLAG_ACTIVITY_NEW_TASK, which startActivity requires when mContext is not
        // an Activity.
        it.setFlags(268435456);
        it.setData(Uri.parse("tel:" + phoneNumber));
        this.mContext.startActivity(it);
    }
}
