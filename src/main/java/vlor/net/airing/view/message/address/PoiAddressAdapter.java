/*
 * Adapter that shows Baidu map POI search results as rows with the name and address. It marks at
 * most one row by comparing the stored position with each row's position, and -1 matches no row.
 * setPosition only stores the value, so the mark moves when rows are next bound. A tap on a row
 * reports the POI and its current position to the listener, if one is set.
 */
package vlor.net.airing.view.message.address;

import android.view.View;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

import vlor.net.airing.R;
import net.elvinia.app.library.widget.holder.HeaderAwareAdapter;
import net.elvinia.app.library.widget.holder.ViewHolderHelper;

/**
 * 位置适配器
 */
public class PoiAddressAdapter extends HeaderAwareAdapter<PoiInfo>
{
	private int position = -1;

	private OnAddressClickListener listener;

	@Override
	protected void convert(ViewHolderHelper helper, PoiInfo item)
	{
		bindAddress(helper, item);
	}

	public PoiAddressAdapter(int layoutId, List<PoiInfo> items)
	{
		super(layoutId, items);
	}

	protected void bindAddress(final ViewHolderHelper helper, final PoiInfo address)
	{
		helper.setText(R.id.tv_message_address_title, address.name);//标题
		helper.setText(R.id.tv_message_address_content, address.address);//内容
		// The icon shows only on the row whose position equals the stored one.
		helper.setVisible(R.id.iv_message_address_icon, position == helper.getPosition());//当前选择
		helper.setOnClickListener(R.id.lLayout_message_address, new View.OnClickListener()//点击
		{
			@Override
			public void onClick(View v)
			{
				// With no listener set, taps are ignored.
				if (listener != null)
				{
					// The position is read at click time, so it reflects where the row is now
					// rather than where it was bound.
					listener.onAddressClick(address, helper.getPosition());
				}
			}
		});
	}

	/* ************************************************************************************** */
	/* 设置器 */

	/**
	 * 设置选择位置
	 *
	 * @param position 选择位置
	 */
	public void setPosition(int position)
	{
		this.position = position;
	}

	/** 设置位置点击事件监听器 */
	public void setOnAddressClickListener(OnAddressClickListener listener)
	{
		this.listener = listener;
	}

	/**
	 * 位置点击事件监听器
	 */
	public interface OnAddressClickListener
	{
		void onAddressClick(PoiInfo address, int position);
	}
}
