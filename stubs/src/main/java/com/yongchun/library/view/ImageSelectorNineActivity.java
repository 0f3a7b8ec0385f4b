// Stand-in for the image selector's nine-image picker (com.yongchun.library, not on Maven Central):
// multiple selection of up to maxSelectNum pictures starting from the given selection. Chosen items
// that are not device pictures (emoticons, server images) are kept and count towards the limit. The
// result (request 66) is the new selection as ArrayList<LocalMedia> under "outputList".
package com.yongchun.library.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.yongchun.library.model.LocalMedia;

import java.util.ArrayList;

public class ImageSelectorNineActivity extends ImageSelectorActivity {
    public static final String EXTRA_SELECTED = "SelectedMedias";
    private final ArrayList<LocalMedia> kept = new ArrayList<>();

    public static void start(Activity activity, int maxSelectNum, boolean enablePreview, ArrayList<LocalMedia> selected) {
        Intent intent = new Intent(activity, ImageSelectorNineActivity.class);
        intent.putExtra(EXTRA_MAX_SELECT_NUM, maxSelectNum);
        intent.putExtra(EXTRA_SELECT_MODE, MODE_MULTIPLE);
        intent.putExtra(EXTRA_ENABLE_PREVIEW, enablePreview);
        intent.putExtra(EXTRA_SELECTED, selected == null ? new ArrayList<LocalMedia>() : selected);
        activity.startActivityForResult(intent, REQUEST_IMAGE);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ArrayList<LocalMedia> selected = (ArrayList<LocalMedia>) getIntent().getSerializableExtra(EXTRA_SELECTED);
        if (selected != null) {
            for (LocalMedia m : selected) {
                if (m.type == LocalMedia.ImgType.LOCAL || m.type == LocalMedia.ImgType.CAMERA) selectedPaths.add(m.getPath());
                else kept.add(m);
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int keptCount() {
        return kept.size();
    }

    @Override
    protected void finishWithResult() {
        ArrayList<LocalMedia> result = new ArrayList<>(kept);
        for (String path : selectedPaths) result.add(new LocalMedia(LocalMedia.ImgType.LOCAL, path));
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, result));
        finish();
    }
}
