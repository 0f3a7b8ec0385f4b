/*
 * Declares contracts for previewing media while choosing some of it, and builds an Intent to
 * PreviewSelectActivity. The view receives the selected list and the full list together, and the
 * presenter reports each add or remove along with the maximum selection size.
 */
package vlor.net.airing.view.main.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yongchun.library.model.LocalMedia;

import java.util.ArrayList;

import vlor.net.airing.view.base.contract.BaseContract.ActivityView;
import vlor.net.airing.view.base.contract.BaseContract.BaseDialogView;
import vlor.net.airing.view.main.activity.PreviewSelectActivity;

public class PreviewSelectIntents {
    @SuppressWarnings("all")
    public interface PreviewSelectView extends BaseDialogView {
        /**
         * selectlist and medias share a type, so passing them in the wrong order still compiles.
         */
        void showSelection(ArrayList<LocalMedia> selectlist, ArrayList<LocalMedia> medias, int position);
        void showSelectToast(String message);
        void setSendButtonEnabled(boolean enabled);
    }
    @SuppressWarnings("all")
    public interface PreviewSelectPresenter extends ActivityView {
        void onSelectConfirmed();
        void onItemSelected(int position);
        void onSelectionChanged(boolean isAdd, int maxSelectSize);
    }
    public static Intent buildPreviewSelectIntent(Context context, ArrayList<LocalMedia> imgInfos, int curPosition) {
        Intent intent = new Intent(context, PreviewSelectActivity.class);
        Bundle bundle = new Bundle();
        // The list goes under "selectInfo", not under the "imgInfos" key that the other preview
        // builders use, so the reader must ask for this key.
        bundle.putSerializable("selectInfo", imgInfos);
        bundle.putInt("position", curPosition);
        intent.putExtras(bundle);
        return intent;
    }
}
