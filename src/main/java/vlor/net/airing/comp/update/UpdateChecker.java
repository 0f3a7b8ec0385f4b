/*
 * Checks the server for a newer app version and prompts the user to update. checkUpdate builds a
 * request carrying the current version code and passes an UpdateClient builder a parser, an empty
 * error handler and a prompt callback. VersionResponseParser turns the JSON body into UpdateData,
 * which reaches UpdatePromptListener inside an UpdateInfo. There a forced update shows a dialog
 * with only a confirm button, and an optional one adds a cancel button. Confirming calls
 * UpdateInfo.update.
 */
package vlor.net.airing.comp.update;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;

import com.fasterxml.jackson.core.type.TypeReference;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import net.elvinia.app.library.util.AppStateUtils;
import net.elvinia.app.library.util.ResourceUtil;

import vlor.net.airing.AppPaths;
import vlor.net.airing.R;
import vlor.net.airing.comp.update.listener.UpdateErrorListener;
import vlor.net.airing.comp.update.listener.UpdatePromptCallback;
import vlor.net.airing.comp.update.listener.UpdateStateListener;
import vlor.net.airing.comp.update.listener.VersionResponseParserInterface;
import vlor.net.airing.data.bean.Result;
import vlor.net.airing.data.bean.VersionInfo;
import vlor.net.airing.utils.AppLogger;
import vlor.net.airing.utils.JsonUtils;
import vlor.net.airing.utils.Md5Util;
import vlor.net.airing.view.base.contract.BaseContract;
import vlor.net.airing.view.main.navigation.HomeIntents;

/**
 * APP升级检测工具类
 */
public class UpdateChecker {

    /**
     * The view must also be a Context; anything else throws ClassCastException, which is caught
     * and only printed, so no check runs.
     */
    public static void checkUpdate(HomeIntents.HomeView view) {
        try {
            Context context = (Context) view;

            // device_type=1 and the installed version code are sent as query parameters.
            String url = AppPaths.API_BASE_URL + "o/check-upgrade?device_type=1&version_code="
                    + AppStateUtils.getVersionCode(context);

            UpdateClient.UpdateClientBuilder updateBuilder = new UpdateClient.UpdateClientBuilder(context);
            updateBuilder.setUrl(url)
                    .setManual(true).setOnErrorListener(new UpdateErrorListener() {
                @Override
                public void onError(UpdateError updateError) {
                }
            }).setParser(new VersionResponseParser())
                    .setOnPromptListener(new UpdatePromptListener(view)).check();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class UpdatePromptListener implements UpdatePromptCallback {

        private BaseContract.BaseDialogView dialog;

        public UpdatePromptListener(BaseContract.BaseDialogView dialogView) {
            dialog = dialogView;
        }

        @Override
        public void onPrompt(final UpdateInfo updateInfo) {
            AppLogger.info("AIRingUpdate", "onPrompt: " + updateInfo);

            // Each missing piece (dialog view, info or data) ends the prompt silently.
            if (dialog == null) {
                return;
            }

            if (updateInfo == null) {
                return;
            }
            if (updateInfo.getData() == null) {
                return;
            }

            if (updateInfo.getData().isForce) {
                showForceUpdateDialog(updateInfo);
            } else {
                showUpdateDialog(updateInfo);
            }
        }

        private void showUpdateDialog(final UpdateInfo updateInfo) {
            // Only the optional path sets a state listener, and its callbacks do nothing.
            updateInfo.setStateListener(new UpdateStateListenerAdapter());

            // The cancel button has no listener, so only the confirm button starts update().
            dialog.showAlertWithGravityAndCancel(ResourceUtil.getString(R.string.alert_version_title), updateInfo.getData().updateContent, Gravity
                            .LEFT, ResourceUtil.getString
                            (R.string.alert_version_normal_cancel),
                    null, ResourceUtil
                            .getString(R.string.alert_version_normal_confirm),
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            updateInfo.update();
                        }
                    });
        }

        private void showForceUpdateDialog(final UpdateInfo updateInfo) {
            // The dialog offers a single confirm button, leaving no cancel option.
            dialog.showAlertWithGravity(ResourceUtil.getString(R.string.alert_version_title), updateInfo.getData().updateContent, Gravity
                    .LEFT, ResourceUtil.getString(R
                    .string.alert_version_normal_confirm), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    updateInfo.update();
                }
            });
        }
    }

    public static class VersionResponseParser implements VersionResponseParserInterface {

        @Override
        public UpdateData parse(String responseBodyString) throws Exception {
            AppLogger.info("AIRingUpdate", responseBodyString);

            // An empty or null body yields null.
            if (TextUtils.isEmpty(responseBodyString)) {
                return null;
            }

            // getType is overridden with a hand-built Result<VersionInfo> type, so Jackson is
            // given both the raw class and its type argument.
            Result<VersionInfo> result = (Result<VersionInfo>) JsonUtils.fromJsonType(responseBodyString, new TypeReference<Result<VersionInfo>>() {
                @Override
                public Type getType() {
                    return createParameterizedType(Result.class, VersionInfo.class);
                }

                private ParameterizedType createParameterizedType(final Class<?> rawType, final Type... typeArguments) {
                    return new ParameterizedType() {
                        @Override
                        public Type getRawType() {
                            return rawType;
                        }

                        @Override
                        public Type[] getActualTypeArguments() {
                            return typeArguments;
                        }

                        @Override
                        public Type getOwnerType() {
                            // The built type reports no owner type.
                            return null;
                        }
                    };
                }
            });

            // Anything but code 200 with non-null data yields null.
            if (result == null || result.code != 200 || result.data == null) {
                return null;
            }

            UpdateData rsp = new UpdateData();
            // Any type other than TYPE_NONE counts as an update, and only TYPE_FORCE makes it
            // forced.
            rsp.hasUpdate = result.data.type == VersionInfo.TYPE_NONE ? false : true;
            rsp.isForce = result.data.type == VersionInfo.TYPE_FORCE;
            // These three flags are fixed here, whatever the server sends.
            rsp.isSilent = false;
            rsp.isAutoInstall = true;
            rsp.isIgnorable = false;
            rsp.url = result.data.apk_url;
            rsp.versionCode = result.data.version_code;
            rsp.versionName = result.data.version_name;
            rsp.updateContent = result.data.description;
            // The hash is taken from the version name and code, not from the file; name "1.2" with
            // code 5 hashes "AIRing_1.2_5".
            rsp.md5 = Md5Util.md5("AIRing_" + rsp.versionName + "_" + rsp.versionCode);
            return rsp;
        }
    }

    /**
     * No-op listener; the optional update path attaches it with nothing to report.
     */
    public static class UpdateStateListenerAdapter implements UpdateStateListener {

        @Override
        public void onStart() {

        }

        @Override
        public void onProgress(int percent) {

        }

        @Override
        public void onFinish() {

        }
    }
}
