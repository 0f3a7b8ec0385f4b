/*
 * Turns the emoticon and images attached to an arrangement or a message into LocalMedia lists, and
 * compares two such lists. An emoticon comes first, as an EMOTION entry whose path is its drawable
 * resource id written as a string. Each image follows as a URI entry carrying its image_id and
 * is_play. The comparison tells callers whether a media selection was edited.
 */
package vlor.net.airing.utils;

import android.content.Context;
import android.text.TextUtils;

import com.yongchun.library.model.LocalMedia;

import java.util.ArrayList;

import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.data.bean.ImageInfo;
import vlor.net.airing.data.bean.MessageInfo;
import net.elvinia.app.library.util.ResourceUtil;
import net.elvinia.app.library.util.ValidateUtil;

public class MediaUtils {

    /**
     * arrange must not be null; a null images field adds no URI entries, so an arrangement without
     * an emoticon yields an empty list.
     */
    public static ArrayList<LocalMedia> buildMediaList(Context context, ArrangeInfo arrange) {
        ArrayList<LocalMedia> mediaList = new ArrayList<>();
        if (!TextUtils.isEmpty(arrange.emoticon)) {
            int emoticonRes = ResourceUtil.getIdentifierId(context, "drawable", arrange.emoticon);
            mediaList.add(new LocalMedia(LocalMedia.ImgType.EMOTION, emoticonRes + ""));
        }
        if (arrange.images != null) {
            for (ImageInfo image : arrange.images) {
                mediaList.add(new LocalMedia(LocalMedia.ImgType.URI, image.image_id, image.is_play));
            }
        }
        return mediaList;
    }


    /**
     * A non-null images list wins even when it is empty; the single image field is read only when
     * images is null, so the two never both contribute.
     */
    public static ArrayList<LocalMedia> buildMessageMediaList(Context context, MessageInfo message) {
        ArrayList<LocalMedia> mediaList = new ArrayList<>();
        if (!TextUtils.isEmpty(message.emoticon)) {
            int emoticonRes = ResourceUtil.getIdentifierId(context, "drawable", message.emoticon);
            mediaList.add(new LocalMedia(LocalMedia.ImgType.EMOTION, emoticonRes + ""));
        }
        if (message.images != null) {
            for (ImageInfo image : message.images) {
                mediaList.add(new LocalMedia(LocalMedia.ImgType.URI, image.image_id, image.is_play));
            }
        } else if (message.image != null) {
            mediaList.add(new LocalMedia(LocalMedia.ImgType.URI, message.image.image_id, message.image.is_play));
        }

        return mediaList;
    }

    /**
     * Null and empty lists both count as size 0, so they compare as unchanged. Otherwise any
     * position holding non-equal items counts as a change, so [a, b] against [b, a] is changed.
     */
    public static boolean isMediaListChanged(ArrayList<LocalMedia> mediaList1, ArrayList<LocalMedia> mediaList2) {
        int size1 = !ValidateUtil.isEmpty(mediaList1) ? mediaList1.size() : 0;
        int size2 = !ValidateUtil.isEmpty(mediaList2) ? mediaList2.size() : 0;
        if (size1 != size2) {
            return true;
        }
        for (int i = 0; i < size1; i++) {
            if (!mediaList1.get(i).equals(mediaList2.get(i))) {
                return true;
            }
        }
        return false;
    }

}
