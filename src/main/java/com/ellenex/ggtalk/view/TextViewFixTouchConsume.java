package com.ellenex.ggtalk.view;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView whose links stay clickable inside a list row while any other touch is left to the
 * row: it consumes a touch only when LocalLinkMovementMethod finds a link under it.
 */
public class TextViewFixTouchConsume extends TextView {

	private boolean mLinkHit;

	public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The flag is cleared before each event. Only LocalLinkMovementMethod sets it, during
		// super.onTouchEvent. Returning false leaves off-link touches to the parent row.
		mLinkHit = false;
		super.onTouchEvent(event);
		return mLinkHit;
	}

	/**
	 * LinkMovementMethod that clicks the ClickableSpan under the finger and tells the
	 * TextViewFixTouchConsume it was hit; touches off any link are not consumed.
	 */
	public static class LocalLinkMovementMethod extends LinkMovementMethod {

		private static LocalLinkMovementMethod sInstance;

		/**
		 * One instance is shared by every view and created on first use.
		 */
		public static LocalLinkMovementMethod getInstance() {
			if (sInstance == null) {
				sInstance = new LocalLinkMovementMethod();
			}
			return sInstance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
				// Moves and cancels go to plain Touch handling, with no link lookup.
				return Touch.onTouchEvent(widget, buffer, event);
			}

			// This converts touch coordinates to text-layout coordinates: padding is removed and
			// the view's scroll is added.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int offset = layout.getOffsetForHorizontal(line, x);
			ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);

			// With no link under the finger, the highlight is cleared and the touch is not
			// consumed.
			if (links.length == 0) {
				Selection.removeSelection(buffer);
				Touch.onTouchEvent(widget, buffer, event);
				return false;
			}
			// Only the first span found at the offset is used.
			if (action == MotionEvent.ACTION_UP) {
				links[0].onClick(widget);
			} else {
				// 按下时高亮链接
				Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
			}
			if (widget instanceof TextViewFixTouchConsume) {
				((TextViewFixTouchConsume) widget).mLinkHit = true;
			}
			return true;
		}
	}
}
