/*
 * Span that draws its text in the given color with no underline; clicking it does nothing.
 * updateDrawState lets ClickableSpan apply its link styling first, then overrides the color and
 * underline.
 */
package vlor.net.airing.widget.custom;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

@SuppressWarnings("unused")
public class ClickText extends ClickableSpan {

	private Context context;
	private int color;

	public ClickText(Context context, int color) {
		this.context =  context;
		this.color = color;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
	    super.updateDrawState(ds);
		ds.setColor(color);
		ds.setUnderlineText(false);
	}

	@Override
	public void onClick(View widget) {
	    
	}

}
