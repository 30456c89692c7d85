/*
 * Holds the text face of the preview card: a stamp image, the message text and five address lines.
 * Each setLine method shows a line with text or hides it, so callers can clear unused lines by
 * passing null, and the remaining lines close up. setText only sets the message and does not
 * change its visibility.
 */
package lu.belviria.smartpostcard.features.preview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import be.melnenix.djmlibraries.ui.ViewHolder;

import lu.belviria.smartpostcard.R;

public class PreviewCardTextView extends ViewHolder {

	protected ImageView mStamp;
	protected TextView mText;
	protected TextView mLine1;
	protected TextView mLine2;
	protected TextView mLine3;
	protected TextView mLine4;
	protected TextView mLine5;

	public PreviewCardTextView(Context context) {
		super(context, R.layout.mp_card_preview_text);
		initView();
	}

	public PreviewCardTextView(Context context, ViewGroup container) {
		super(context, R.layout.mp_card_preview_text, container);
		initView();
	}

	public PreviewCardTextView(View view) {
		super(view);
		initView();
	}

	/**
	 * Every id must exist in the layout being wrapped, or the field stays null and the setters
	 * fail.
	 */
	protected void initView() {
		mStamp = (ImageView) findViewById(R.id.mp_fragment_preview_stamp);
		mText = (TextView) findViewById(R.id.mp_fragment_preview_text);
		mLine1 = (TextView) findViewById(R.id.mp_fragment_preview_address_line1);
		mLine2 = (TextView) findViewById(R.id.mp_fragment_preview_address_line2);
		mLine3 = (TextView) findViewById(R.id.mp_fragment_preview_address_line3);
		mLine4 = (TextView) findViewById(R.id.mp_fragment_preview_address_line4);
		mLine5 = (TextView) findViewById(R.id.mp_fragment_preview_address_line5);
	}

	public void setLine1(String line1) {
		// Null or empty text hides the line with GONE so it takes no space; its old text stays but
		// is not shown. The other four line setters follow the same rule.
		if (line1 != null && !TextUtils.isEmpty(line1)) {
			mLine1.setText(line1);
			mLine1.setVisibility(View.VISIBLE);
		}
		else {
			mLine1.setVisibility(View.GONE);
		}
	}

	public void setLine2(String line2) {
		if (line2 != null && !TextUtils.isEmpty(line2)) {
			mLine2.setText(line2);
			mLine2.setVisibility(View.VISIBLE);
		}
		else {
			mLine2.setVisibility(View.GONE);
		}
	}

	public void setLine3(String line3) {
		if (line3 != null && !TextUtils.isEmpty(line3)) {
			mLine3.setText(line3);
			mLine3.setVisibility(View.VISIBLE);
		}
		else {
			mLine3.setVisibility(View.GONE);
		}
	}

	public void setLine4(String line4) {
		if (line4 != null && !TextUtils.isEmpty(line4)) {
			mLine4.setText(line4);
			mLine4.setVisibility(View.VISIBLE);
		}
		else {
			mLine4.setVisibility(View.GONE);
		}
	}

	public void setLine5(String line5) {
		if (line5 != null && !TextUtils.isEmpty(line5)) {
			mLine5.setText(line5);
			mLine5.setVisibility(View.VISIBLE);
		}
		else {
			mLine5.setVisibility(View.GONE);
		}
	}

	/**
	 * Unlike the address lines, the message keeps its visibility whether or not the text is empty.
	 */
	public void setText(String text) {
		mText.setText(text);
	}
}
