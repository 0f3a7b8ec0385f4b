/*
 * Declares contracts for a media preview screen that allows deletion, and builds an Intent to
 * PreviewDeleteActivity with a LocalMedia list and a start position. The presenter handles
 * removing an item by position separately from confirming the deletion.
 */
package vlor.net.airing.view.main.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yongchun.library.model.LocalMedia;

import java.util.ArrayList;

import vlor.net.airing.view.base.contract.BaseContract.ActivityView;
import vlor.net.airing.view.base.contract.BaseContract.BaseDialogView;
import vlor.net.airing.view.main.activity.PreviewDeleteActivity;

public class PreviewDeleteIntents {
    @SuppressWarnings("all")
    public interface PreviewDeleteView extends BaseDialogView {
        /**
         * This takes the same list-and-position pair that the builder below packs into the bundle.
         */
        void showDeletableMedia(ArrayList<LocalMedia> medias, int position);
        void showPageIndex(int position);
    }
    @SuppressWarnings("all")
    public interface PreviewDeletePresenter extends ActivityView {
        void onItemDeleted(int position);
        void onDeleteConfirmed();
    }
    public static Intent buildPreviewDeleteIntent(Context context, ArrayList<LocalMedia> imgInfos, int curPosition) {
        Intent intent = new Intent(context, PreviewDeleteActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("imgInfos", imgInfos);
        // The keys match ImgPreviewIntents: "imgInfos" holds the list and "position" holds the
        // index, and nothing checks the index against the list size.
        bundle.putInt("position", curPosition);
        intent.putExtras(bundle);
        return intent;
    }
}
