package vlor.net.airing.widget.alertview;

/**
 * A click on an AlertView / ImgSheet item: position is the item's index, -1 the cancel button.
 */
public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
