/*
 * Holds the upload progress bar and its percentage label and keeps them in step. Each constructor
 * looks up both widgets and starts them at 0.
 */
package lu.belviria.smartpostcard.features.upload;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import be.melnenix.djmlibraries.ui.ViewHolder;

import lu.belviria.smartpostcard.R;

public class UploadView extends ViewHolder {

	// Control
	protected ProgressBar	mProgressBar;
	protected TextView		mPercent;

	public UploadView(Context context) {
		super(context, R.layout.mp_fragment_upload);
		initView();
	}

	public UploadView(Context context, ViewGroup root) {
		super(context, R.layout.mp_fragment_upload, root);
		initView();
	}

	public UploadView(View view) {
		super(view);
		initView();
	}

	private void initView() {
		this.mProgressBar = (ProgressBar) findViewById(R.id.mp_fragment_upload_progressbar);
		this.mPercent = (TextView) findViewById(R.id.mp_fragment_upload_percent);

		setPercentage(0);
	}

	/**
	 * Clamps to 0..100 before showing, so 130 displays as 100% and -5 as 0%. The label is the
	 * number followed by a percent sign.
	 */
	public void setPercentage(int percent) {
		if (percent > 100) {
			percent = 100;
		}
		if (percent < 0) {
			percent = 0;
		}

		this.mProgressBar.setProgress(percent);
		this.mPercent.setText(percent + "%");
	}

}
