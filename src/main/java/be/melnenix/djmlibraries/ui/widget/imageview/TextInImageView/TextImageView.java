/*
 * Draws text labels over the image: onDraw paints the image first, then each entry's text at its
 * location with that entry's own paint. setTexts keeps a reference to the caller's list rather
 * than a copy and invalidates the view, so later changes to that list appear on the next redraw.
 */
package be.melnenix.djmlibraries.ui.widget.imageview.TextInImageView;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build.VERSION_CODES;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;

public class TextImageView extends ImageView
{
	public ArrayList<TextInImageView.StyledPositionedText> mText;

	public TextImageView(Context context)
	{
		super(context);
	}

	@TargetApi(VERSION_CODES.LOLLIPOP)
	public TextImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public TextImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public TextImageView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if(mText != null && canvas != null)
		{
			for(TextInImageView.StyledPositionedText text : mText)
			{
				Point location = text.location;
				// The location is handed to Canvas.drawText as x and the baseline y, so y marks
				// the text baseline, not its top.
				canvas.drawText(text.text, location.x, location.y, text.paint);
			}
		}
	}

	public void setTexts(ArrayList<TextInImageView.StyledPositionedText> texts)
	{
		mText = texts;
		invalidate();
	}
}
