/*
 * Binds each HourInfo to a row showing its name and selection state, and flips that selection on
 * the item itself when the row is tapped, so the list data records which hours are picked.
 */
package vlor.net.airing.view.main.adapter;

import android.view.View;

import java.util.List;

import net.elvinia.app.library.widget.holder.HeaderAwareAdapter;
import net.elvinia.app.library.widget.holder.ViewHolderHelper;

import vlor.net.airing.R;
import vlor.net.airing.data.bean.HourInfo;

/**
 * 小时选择列表适配器
 */
public class HourAdapter extends HeaderAwareAdapter<HourInfo> {

    public HourAdapter(int layoutResId, List<HourInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(final ViewHolderHelper helper, final HourInfo hour) {
        helper.setText(R.id.text_hour, hour.name);
        helper.setSelected(R.id.text_hour, hour.isSelect);
        helper.setOnClickListener(R.id.layout_hour, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped on the bound HourInfo and the view is updated at once, so no
                // adapter refresh is needed; an unselected hour becomes selected on the first tap
                // and unselected again on the second.
                hour.isSelect = !hour.isSelect;
                helper.setSelected(R.id.text_hour, hour.isSelect);
            }
        });
    }
}
