/*
 * Overlays text on an image. The frame holds a TextImageView and an AbsoluteLayout, both filling
 * the frame. addText appends a StyledPositionedText to mText and calls updateText. updateText
 * hands the list to the image view for drawing and rebuilds the layout with one numbered Button
 * per entry, placed at that entry's location. Both children are inserted at index 0, so the
 * AbsoluteLayout ends up first in child order and is drawn beneath the image view.
 */
package be.melnenix.djmlibraries.ui.widget.imageview.TextInImageView;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build.VERSION_CODES;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;

import be.melnenix.djmlibraries.ui.widget.imageview.photoview.gestures.OnGestureListener;

import java.util.ArrayList;

public class TextInImageView extends FrameLayout implements OnGestureListener
{
	/**
	 * An inner, non-static class, so each instance is tied to a TextInImageView; addText is the
	 * only place instances are created.
	 */
	public class StyledPositionedText{
		public String text;
		public Point location;
		public Paint paint;
	}

	private ArrayList<StyledPositionedText> mText;
	private TextImageView mImageView;
	private AbsoluteLayout mAbsoluteLayout;
	private GestureDetector mGestureDetector;
	private be.melnenix.djmlibraries.ui.widget.imageview.photoview.gestures.GestureDetector mScaleDragDetector;

	public TextInImageView(Context context)
	{
		super(context);
		mImageView = new TextImageView(context);
		mAbsoluteLayout = new AbsoluteLayout(context);
		// addViewInLayout attaches the child without requesting a layout pass, which is enough
		// during construction.
		addViewInLayout(mImageView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addViewInLayout(mAbsoluteLayout, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mText = new ArrayList<>();
	}

	@TargetApi(VERSION_CODES.LOLLIPOP)
	public TextInImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		mImageView = new TextImageView(context, attrs, defStyleAttr, defStyleRes);
		mAbsoluteLayout = new AbsoluteLayout(context, attrs, defStyleAttr, defStyleRes);
		addViewInLayout(mImageView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addViewInLayout(mAbsoluteLayout, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mText = new ArrayList<>();
	}

	public TextInImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mImageView = new TextImageView(context, attrs);
		mAbsoluteLayout = new AbsoluteLayout(context, attrs);
		addViewInLayout(mImageView, 0, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addViewInLayout(mAbsoluteLayout, 0, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mText = new ArrayList<>();
	}



	public TextInImageView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		mImageView = new TextImageView(context, attrs, defStyleAttr);
		mAbsoluteLayout = new AbsoluteLayout(context, attrs, defStyleAttr);
		addViewInLayout(mImageView, 0, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addViewInLayout(mAbsoluteLayout, 0, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mText = new ArrayList<>();
	}

	public void addText(String text, Paint paint)
	{
		// Places the text at the origin (0,0) using a fresh Point, so no two entries share a
		// location object.
		addText(text, paint, new Point(0,0));
	}

	public TextImageView getImageView()
	{
		return mImageView;
	}

	public void updateText()
	{
		if(mText == null)
		{
			return;
		}

		// The image view receives the same list object, so it draws every entry added so far.
		mImageView.setTexts(mText);
		mAbsoluteLayout.removeAllViews();

		for(StyledPositionedText text : mText)
		{
			Button button = new Button(getContext());

			// indexOf compares by identity, since StyledPositionedText does not override equals,
			// so each label is the entry's list position, for example 0 for the first text added.
			button.setText("" + mText.indexOf(text));

			// The button's top-left corner sits at the text location, while the text itself is
			// drawn with its baseline at that point.
			mAbsoluteLayout.addView(button, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, text.location.x, text.location.y));
		}
	}

	public void addText(String text, Paint paint, Point location)
	{
		StyledPositionedText styledText = new StyledPositionedText();
		styledText.text = text;
		styledText.paint = paint;
		styledText.location = location;
		mText.add(styledText);
		updateText();
	}

	@Override
	public void onDrag(float dx, float dy) {

	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {

	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY)
	{

	}
}
