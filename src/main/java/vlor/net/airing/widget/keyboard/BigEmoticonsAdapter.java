/*
 * Builds the grid cells for one page of big emoticons. The adapter reuses each cell's ImageView
 * through the view tag and loads the icon from a resource id stored as text. It highlights the
 * cell whose entity equals the selected one and forwards taps to the click listener.
 */
package vlor.net.airing.widget.keyboard;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import sj.keyboard.adpater.EmoticonsAdapter;
import sj.keyboard.data.EmoticonEntity;
import sj.keyboard.data.EmoticonPageEntity;
import sj.keyboard.interfaces.EmoticonClickListener;

import vlor.net.airing.widget.custom.SquareRelativeLayout;

/**
 * One page of big emoticons (square cells, the icon is a drawable id as text). A tap goes to the
 * click listener; the selected emoticon is drawn with a highlight.
 */
public class BigEmoticonsAdapter extends EmoticonsAdapter<EmoticonEntity> {

    /**
     * Compared with equals against each entity, so the highlight depends on EmoticonEntity's
     * equality.
     */
    private EmoticonEntity selected;

    public BigEmoticonsAdapter(Context context, EmoticonPageEntity emoticonPageEntity, EmoticonClickListener onEmoticonClickListener) {
        super(context, emoticonPageEntity, onEmoticonClickListener);
    }

    /** null clears the highlight. */
    public void setSelected(EmoticonEntity entity) {
        this.selected = entity;
        // Rebinds every cell so that the previously highlighted cell loses its background too.
        notifyDataSetChanged();
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView icon;
        if (convertView == null) {
            SquareRelativeLayout cell = new SquareRelativeLayout(mContext);
            // The padding is 6 dp converted to pixels; at density 2.0 that is 12 px.
            int pad = (int) (6 * mContext.getResources().getDisplayMetrics().density);
            cell.setPadding(pad, pad, pad, pad);
            icon = new ImageView(mContext);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            cell.addView(icon, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The tag stores the ImageView so a recycled cell can find it without searching.
            cell.setTag(icon);
            convertView = cell;
        } else {
            icon = (ImageView) convertView.getTag();
        }
        final EmoticonEntity entity = getItem(position);
        // getIconUri must hold a decimal resource id, because Integer.parseInt throws for any
        // other text.
        icon.setImageResource(Integer.parseInt(entity.getIconUri()));
        if (entity.equals(selected)) {
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(8 * mContext.getResources().getDisplayMetrics().density);
            // A translucent tint with an alpha of 0x22, which is 34 out of 255.
            bg.setColor(0x223bc8ca);
            convertView.setBackground(bg);
        } else {
            // Cells are reused, so a cell that is not selected must have its earlier highlight
            // cleared.
            convertView.setBackground(null);
        }
        // The listener is set again on every bind so that it captures this position's entity
        // rather than the one the recycled cell showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnEmoticonClickListener != null) {
                    mOnEmoticonClickListener.onEmoticonClick(entity, 0, false);
                }
            }
        });
        return convertView;
    }
}
