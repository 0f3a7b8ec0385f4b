/*
 * Uploads the recording when there is one, then always uploads the analysis record, so the text
 * and analysis reach the server even without audio. Both uploads are queued and fire-and-forget:
 * results are only logged, nothing is retried and the caller hears nothing back.
 */
package vlor.net.airing.comp.manager;

import android.text.TextUtils;

import java.io.File;

import vlor.net.airing.data.api.DataUploadApi;
import vlor.net.airing.data.api.FileApi;
import vlor.net.airing.data.bean.SemanticCollectInfo;
import vlor.net.airing.data.callback.ResultCallback;
import vlor.net.airing.data.service.ServiceFactory;
import vlor.net.airing.utils.AppLogger;
import vlor.net.airing.utils.Md5Util;

/**
 * Hands a spoken request and its semantic analysis to the server's analysis data: the recording
 * is uploaded first and its file id goes with the text and the analysis.
 */
public class AIAnalysisManager {
    private static final String TAG = "AIAnalysisManager";

    /**
     * A null or empty path, or a file that does not exist, skips the voice upload and sends the
     * record with whatever voice value it already holds.
     */
    public static void analyzeVoice(String audioPath, final SemanticCollectInfo collectInfo) {
        final File file = TextUtils.isEmpty(audioPath) ? null : new File(audioPath);
        if (file == null || !file.exists()) {
            uploadAnalysis(collectInfo);
            return;
        }
        // The file's MD5 is computed on the calling thread, before the request is queued.
        ServiceFactory.create(FileApi.class).uploadVoiceFile(Md5Util.fileMd5(file), file)
                .enqueue(new ResultCallback<String>() {
                    @Override
                    public void onData(String fileId) {
                        // This writes into the caller's collectInfo, so the caller's object gets
                        // the file id as well.
                        collectInfo.voice = fileId;
                        uploadAnalysis(collectInfo);
                    }

                    @Override
                    public void showMessage(int code, String data, String msg) {
                        // A failed voice upload still sends the record, with voice left unchanged.
                        AppLogger.info(TAG, "voice upload failed: " + code + " " + msg);
                        uploadAnalysis(collectInfo);
                    }
                });
    }

    private static void uploadAnalysis(SemanticCollectInfo collectInfo) {
        ServiceFactory.create(DataUploadApi.class).uploadSemanticData(collectInfo)
                .enqueue(new ResultCallback<Object>() {
                    @Override
                    public void onData(Object data) {
                        AppLogger.info(TAG, "analysis data uploaded");
                    }

                    @Override
                    public void showMessage(int code, Object data, String msg) {
                        AppLogger.info(TAG, "analysis data upload failed: " + code + " " + msg);
                    }
                });
    }
}
