/*
 * Lets the user write by finger on a white canvas and passes the drawing to text recognition.
 * PaintView collects every touch into one Path and redraws it after each event. The recognize
 * button renders the view into a bitmap and recognises its text. It then hands the result to
 * CaptureActivity.handleRecognisedText, which shows the text and, if the setting allows,
 * translates it.
 */
package com.fenbevan.ocr;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenbevan.android.translator.R;

import standin.ocr.TextRecognizer;

/**
 * Handwriting (extras langFrom, langTo): the user writes with a finger, the recognise button reads
 * the drawing and translates it like CaptureActivity.
 */
public class FingerPaint extends Activity {
	private PaintView paintView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finger_paint);
		paintView = new PaintView(this);
		((ViewGroup) findViewById(R.id.finger_paint_canvas)).addView(paintView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		findViewById(R.id.recognize_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CaptureActivity.handleRecognisedText(FingerPaint.this, TextRecognizer.recognise(paintView.getBitmap()));
			}
		});
	}

	static class PaintView extends View {
		private final Path path = new Path();
		private final Paint paint = new Paint();

		PaintView(Context context) {
			super(context);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(12);
			paint.setAntiAlias(true);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(Color.WHITE);
			canvas.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// ACTION_DOWN starts a new stroke without a connecting line, and every other action
			// extends the current stroke. The path is never reset, so strokes pile up on the
			// canvas.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				path.moveTo(event.getX(), event.getY());
			} else {
				path.lineTo(event.getX(), event.getY());
			}
			invalidate();
			// Returning true claims the gesture, so the following move events come to this view.
			return true;
		}

		Bitmap getBitmap() {
			// Width and height are raised to at least 1 because createBitmap rejects a zero size,
			// as it would get before layout.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
			draw(new Canvas(bitmap));
			return bitmap;
		}
	}
}
