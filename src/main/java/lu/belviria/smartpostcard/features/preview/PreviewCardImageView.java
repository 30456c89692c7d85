/*
 * Thin holder for the picture face of the preview card; setters pass a bitmap or URI to its single
 * ImageView, found by id in the inflated layout or in the view it wraps.
 */
package lu.belviria.smartpostcard.features.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import be.melnenix.djmlibraries.ui.ViewHolder;

import lu.belviria.smartpostcard.R;

public class PreviewCardImageView extends ViewHolder {

	protected ImageView mImage;

	public PreviewCardImageView(Context context) {
		super(context, R.layout.mp_card_preview_image);
		initView();
	}

	public PreviewCardImageView(Context context, ViewGroup container) {
		super(context, R.layout.mp_card_preview_image, container);
		initView();
	}

	public PreviewCardImageView(View view) {
		super(view);
		initView();
	}

	public void initView() {
		mImage = (ImageView) findViewById(R.id.mp_card_preview_image);
	}

	public void setImageBitmap(Bitmap bm) {
		mImage.setImageBitmap(bm);
	}

	/**
	 * The ImageView loads the image from the URI itself, on the calling thread.
	 */
	public void setImageUri(Uri uri) {
		mImage.setImageURI(uri);
	}
}
