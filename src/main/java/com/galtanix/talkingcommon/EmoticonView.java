/*
 * Renders an emoticon face as a square custom view, lets the user swipe to change face parts or
 * draw freehand strokes, and saves or restores that state. Mouth layers and finished strokes are
 * cached in three bitmaps. onMeasure sizes them, renderStrokes rebuilds them, and drawFace
 * composites them with the drawable's back, front and overlay layers, for both onDraw and
 * off-screen rendering. Touches go to a gesture detector in face mode and to the stroke methods in
 * draw mode. setDrawable must be called before measuring, drawing or loading state, and
 * setAudioThread before draw-mode moves, flings or saveData.
 */
package com.galtanix.talkingcommon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.galtanix.commons.io.StreamUtils;
import com.galtanix.commons.util.DensityUtils;
import com.galtanix.talkingcommon.sound.SettingsHelper;
import com.galtanix.talkingcommon.sound.SoundPlayer;
import com.galtanix.talkingcommon.dsp.AudioThread;
import com.galtanix.talkingcommon.graphics.DrawStep;
import com.galtanix.talkingcommon.graphics.PaintEffects;
import com.galtanix.talkingcommon.graphics.SerializablePath;
import com.galtanix.talkingpanda.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

public class EmoticonView extends View {
	private EmoticonDrawable drawable;
	private AudioThread audioThread;
	private int backgroundColor = Color.WHITE;
	/**
	 * Finished strokes in drawing order, replayed by renderStrokes; applyData and loadState swap
	 * in the loaded list object itself rather than filling this one.
	 */
	private ArrayList<DrawStep> drawSteps = new ArrayList<DrawStep>(10);
	private boolean attached;
	/**
	 * Full-size cached mouth layers for the closed and open states; null until onMeasure first
	 * accepts a side over 48 pixels, and drawFace draws nothing while closedMouthBitmap is null.
	 */
	private Bitmap closedMouthBitmap, openMouthBitmap;
	/**
	 * Cache of every finished stroke, each stored with its own rotation undone; the in-progress
	 * stroke is drawn separately by drawFace.
	 */
	private Bitmap strokeBitmap;
	/**
	 * Cleared by loadState so the next drawFace refreshes the drawable and rebuilds the bitmaps;
	 * set again at the end of renderStrokes.
	 */
	private boolean cacheValid;

	/**
	 * Half the side length, used as both the x and y rotation pivot because the view is square.
	 */
	private float centerX;
	private GestureDetector gestureDetector;
	private boolean mouthOpen;
	private int drawColor = Color.RED;
	private int drawEffect = 0;
	private float drawWidth;
	/**
	 * Last accepted stroke point, which becomes the control point of the next quadratic segment.
	 */
	private float lastX;
	private float lastY;

	// Current state
	private final SerializablePath currentPath = new SerializablePath();
	// 1 = face mode, 2 = draw mode
	private int mode = MODE_FACE;
	private final RotatingGuide faceParts;
	/**
	 * Current head rotation in degrees, set through setRotateDegrees; stored with each stroke and
	 * used by flings to decide which swipe axis counts.
	 */
	private float rotation;
	// Size of emoticon
	private int size = -1;

	// Sound player
	private final SoundPlayer soundPlayer = new SoundPlayer();

	public static final int MODE_FACE = 0x1;
	public static final int MODE_DRAW = 0x2;

	// drawing
	private final Paint facePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
	/**
	 * Paint for the in-progress stroke, carrying the current color, width and effect;
	 * renderStrokes copies it so per-step settings do not change it.
	 */
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

	public EmoticonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		faceParts = new RotatingGuide(getContext());
	}

	public EmoticonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		faceParts = new RotatingGuide(getContext());
	}

	public EmoticonView(Context context) {
		super(context);
		faceParts = new RotatingGuide(getContext());
	}

	/**
	 * Apply changes to emoticon from data.
	 */
	public synchronized void applyData(EmoticonData data) {
		// Part combinations the drawable cannot show are rejected before any field changes, so a
		// failed call leaves the view as it was.
		if (!drawable.isValid(data.f, data.e, data.m)) {
			throw new IllegalArgumentException();
		}

		backgroundColor = data.b;
		// The caller's list is adopted directly, so strokes finished later are appended to it.
		drawSteps = data.dh;
		drawable.setEyePart(data.e);
		drawable.setFacePart(data.f);
		drawable.setMouthPart(data.m);

		// Normalize the strokes' size.
		if (size != data.s) {
			// Strokes were saved at side s, so scaling by size/s maps them to the current side,
			// e.g. strokes saved at 600 and shown at 300 are scaled by 0.5.
			float scale = size / (float) data.s;
			if (!drawSteps.isEmpty()) {
				for (final DrawStep ds : drawSteps) {
					ds.path.rescale(scale);
				}
			}
		}

		// Rebuilds the mouth and stroke caches for the new parts and strokes; no invalidate is
		// issued here, so the screen changes on the next draw.
		renderStrokes();
	}

	/**
	 * Save data to a file.
	 */
	public synchronized void saveData(File dataFile, int pitch) throws IOException {
		// copy samples
		int offset = audioThread.getSampleCount();
		// Keeps only the first getSampleCount samples, so the saved buffer holds exactly the
		// recorded audio.
		short[] trimmedBuffer = new short[offset];
		System.arraycopy(audioThread.getSamples(), 0, trimmedBuffer, 0, offset);

		// save data
		ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(
				dataFile), 8192)));
		try {

			// Packs the view state, the pitch argument, the analyzer's pitch result and the
			// trimmed audio into one object written through a gzip stream, unlike the uncompressed
			// file used by saveState.
			EmoticonData data = new EmoticonData();
			data.b = backgroundColor;
			data.dh = drawSteps;
			data.e = drawable.eyePart;
			data.f = drawable.facePart;
			data.m = drawable.mouthPart;
			data.p = pitch;
			data.qa = audioThread.getAnalyzer().getPitchResult();
			// Records the side the stroke paths were captured at so a reader can rescale them.
			data.s = size;
			data.vb = trimmedBuffer;
			out.writeObject(data);
		} finally {
			StreamUtils.closeQuietly(out);
		}

	}

	/**
	 * Build bitmap using current data and a new mouth state.
	 */
	public synchronized boolean drawToBitmap(Bitmap bitmap, boolean isMouthOpen, int degree) {
		// The cached layers are size by size pixels, so only a bitmap of matching width is drawn
		// into.
		if (bitmap.getWidth() != size) {
			return false;
		}
		// Uses the given mouth state and rotation without touching the on-screen mouthOpen or
		// rotation fields.
		drawFace(new Canvas(bitmap), isMouthOpen, degree);
		return true;
	}

	private void startStroke(float x, float y) {
		// Begins a new path at the touch-down point; any unfinished path is discarded.
		currentPath.reset();
		currentPath.moveTo(x, y);
		lastX = x;
		lastY = y;
	}

	private void continueStroke(float x, float y) {
		if (lastX == -1 || lastY == -1) {
			return;
		}

		// Check if the point is too close to the last point, then ignore it.
		float dx = Math.abs(x - lastX);
		float dy = Math.abs(y - lastY);
		// Moves under 4 pixels on both axes are dropped, e.g. a move of (3, 3) is ignored but (3,
		// 5) is kept, which thins out points and avoids tiny segments.
		if (dx < 4 && dy < 4) {
			return;
		}

		// Curves through the previous point to the midpoint between it and the new one, e.g. last
		// (10,10) and new (20,30) give control (10,10) and end (15,20).
		currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);

		lastX = x;
		lastY = y;
	}

	private synchronized void finishStroke() {
		if (!currentPath.isEmpty()) {
			// Stores the current color, width, effect and rotation with the stroke so
			// renderStrokes can replay it the same way after those settings change.
			drawSteps.add(new DrawStep(currentPath, drawColor, drawWidth, drawEffect, rotation));
			currentPath.reset();
			// Bakes the new stroke into strokeBitmap; after the reset, drawFace no longer draws it
			// as the live path.
			renderStrokes();
		}
	}

	/**
	 * @return the audio thread.
	 */
	public AudioThread getAudioThread() {
		return audioThread;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public int getDrawColor() {
		return drawColor;
	}

	public int getDrawEffect() {
		return drawEffect;
	}

	public float getDrawWidth() {
		return drawWidth;
	}

	public int getSize() {
		return size;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The flag limits the detector and paint setup to one run per attachment; detach clears
		// it, so reattaching repeats the setup.
		if (!attached) {
			attached = true;
			gestureDetector = new GestureDetector(new GestureListener());
			facePaint.setFilterBitmap(true);

			strokePaint.setFilterBitmap(true);
			strokePaint.setStrokeCap(Paint.Cap.ROUND);
			strokePaint.setStrokeJoin(Paint.Join.ROUND);
			// Round caps, round joins and stroke style apply to the live stroke and, through the
			// copy in renderStrokes, to every finished one.
			strokePaint.setStyle(Paint.Style.STROKE);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (attached) {
			attached = false;
		}
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// Draws with the live mouth state and rotation set by updateFrame; the face-part guide is
		// overlaid only in face mode.
		drawFace(canvas, mouthOpen, rotation);

		// draw face part overlay in face mode
		if (mode == MODE_FACE) {
			faceParts.draw(canvas);
		}
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The smaller spec size gives a square view, e.g. 720 by 1000 becomes 720 by 720.
		int side = Math.min(width, height);
		setMeasuredDimension(side, side);

		// Bitmaps are rebuilt when the side changes or none exist yet; a side of 48 or less is
		// still measured but leaves size and the caches unchanged.
		if (size != side || closedMouthBitmap == null) {
			if (side <= 48) {
				return;
			}

			// Rebuild bitmaps
			float scale = side / (float) size;
			// scale was taken before size is overwritten, e.g. growing from 300 to 600 doubles
			// every stored path.
			size = side;
			centerX = side / 2.0f;

			drawable.setBounds(new Rect(0, 0, side, side));
			faceParts.setSize(side);
			faceParts.setRotation(rotation);

			// Three ARGB_8888 bitmaps of side squared pixels each, e.g. 3 × 720 × 720 × 4 bytes,
			// about 6.2 MB.
			closedMouthBitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
			openMouthBitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
			strokeBitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);

			// Rescale draw steps as well
			if (!drawSteps.isEmpty()) {
				for (final DrawStep ds : drawSteps) {
					ds.path.rescale(scale);
				}
			}

			renderStrokes();
		}
	}

	/**
	 * Releases sounds, then writes the persistent state; restoreDefaults is the matching call that
	 * reloads both.
	 */
	public void commitChanges() {
		soundPlayer.release();
		saveState();
	}

	/**
	 * Rotation, guide and draw settings are reset from preferences before loadState, so saved
	 * strokes and parts win while draw color and effect come from preferences.
	 */
	public void restoreDefaults() {
		soundPlayer.load(getContext());

		// Reset settings.
		setRotateDegrees(0);
		faceParts.setSwipeIndicator(SettingsHelper.isSwipeArrowsEnabled(getContext()));
		faceParts.setDashedLineVisible(SettingsHelper.isGuideLinesEnabled(getContext()));
		setDrawColor(SettingsHelper.getDrawColor(getContext()));
		setDrawEffect(SettingsHelper.getDrawEffect(getContext()));

		loadState();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Draw mode reports every event as handled, and so does an unknown mode; face mode reports
		// whatever the detector returns.
		boolean handled = true;
		if (mode == MODE_FACE) {
			handled = gestureDetector.onTouchEvent(event);
		} else if (mode == MODE_DRAW) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startStroke(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_UP:
				finishStroke();
				break;
			case MotionEvent.ACTION_MOVE:
				// Only moves are reported as interaction to the audio thread, not downs or ups.
				audioThread.markInteraction();
				continueStroke(event.getX(), event.getY());
				break;
			}

			// Redraws after each draw-mode event so the live stroke follows the finger.
			invalidate();
		}

		return handled;
	}

	private void drawFace(Canvas canvas, boolean isMouthOpen, float degree) {
		if (closedMouthBitmap == null) {
			return;
		}

		// rebuild cache bitmap if invalid
		if (!cacheValid) {
			// A stale cache, as left by loadState, is rebuilt lazily on the next draw.
			drawable.refresh();
			renderStrokes();
		}

		// clear canvas
		canvas.drawColor(backgroundColor);
		// draw back layer
		drawable.drawBack(canvas, facePaint);
		// draw mouth
		canvas.rotate(degree, centerX, centerX);
		// The mouth bitmap is drawn rotated, then the rotation is undone so the front layer stays
		// upright; the overlay and stroke cache are rotated again, and the live stroke is drawn
		// unrotated to match the finger.
		if (isMouthOpen) {
			canvas.drawBitmap(openMouthBitmap, 0, 0, facePaint);
		} else {
			canvas.drawBitmap(closedMouthBitmap, 0, 0, facePaint);
		}
		canvas.rotate(-degree, centerX, centerX);
		// draw face layer
		drawable.drawFront(canvas, facePaint);
		// Each rotate is paired with an opposite one, so the canvas ends with no net rotation for
		// a caller that reuses it.
		canvas.rotate(degree, centerX, centerX);
		// draw overlay
		drawable.drawOverlay(canvas, facePaint, isMouthOpen);
		// draw drawings
		canvas.drawBitmap(strokeBitmap, 0, 0, facePaint);
		// draw current stroke
		canvas.rotate(-degree, centerX, centerX);
		// The live path is in screen coordinates; renderStrokes later undoes the step's saved
		// rotation, so the stroke keeps its place once finished.
		canvas.drawPath(currentPath, strokePaint);
	}

	/**
	 * Rebuilds all three caches from scratch: clears the mouth bitmaps and has the drawable paint
	 * the closed and open layers, then replays every finished stroke. It needs the bitmaps created
	 * by onMeasure.
	 */
	private synchronized void renderStrokes() {
		Canvas closedMouthCanvas = new Canvas(closedMouthBitmap);
		Canvas openMouthCanvas = new Canvas(openMouthBitmap);

		// Clear mouth bitmaps
		closedMouthCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		openMouthCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		// Draw to mouth bitmaps
		drawable.drawLayer(closedMouthCanvas, false);
		drawable.drawLayer(openMouthCanvas, true);

		// rebuild cache bitmap
		Canvas strokeCanvas = new Canvas(strokeBitmap);
		// clear canvas
		strokeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		// Draw finished steps.
		Paint paint = new Paint(strokePaint);
		for (final DrawStep ds : drawSteps) {
			strokeCanvas.save();
			// Undoing the stroke's own rotation stores it in the head's upright frame; drawFace
			// rotates the cache by the current angle, so a stroke made at 20° shows unrotated
			// while the head is at 20° and turns with it afterwards.
			strokeCanvas.rotate(-ds.degrees, centerX, centerX);
			paint.setColor(ds.color);
			paint.setStrokeWidth(ds.width);
			// Color, width and effect are set again for each step, since steps can differ in all
			// three.
			PaintEffects.applyEffect(paint, ds.effect);
			strokeCanvas.drawPath(ds.path, paint);
			strokeCanvas.restore();
		}

		cacheValid = true;
	}

	public synchronized void resetAll() {
		// Passing false skips a render here, since renderStrokes runs below after strokes and
		// parts are cleared.
		setBackgroundColor(Color.WHITE, false);
		setDrawColor(Color.RED);
		// 8 dp is converted to pixels for this screen's density.
		setDrawWidthByDp(8);
		setDrawEffect(0);
		drawSteps.clear();
		drawable.clear();
		renderStrokes();
		setMode(MODE_FACE);
	}

	/**
	 * Save thumbnail to a file.
	 */
	public synchronized void saveThumbnail(File thmFile) throws IOException {
		FileOutputStream out = new FileOutputStream(thmFile);
		try {
			// Renders an unrotated, closed-mouth face at full size, then scales it to a third,
			// e.g. 720 pixels becomes 240, and writes it as PNG.
			Bitmap thumbnail = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			drawToBitmap(thumbnail, false, 0);

			int thumbnailSize = size / 3;
			thumbnail = Bitmap.createScaledBitmap(thumbnail, thumbnailSize, thumbnailSize, true);
			thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			StreamUtils.closeQuietly(out);
		}
	}

	public void setAudioThread(AudioThread audioThread) {
		this.audioThread = audioThread;
	}

	public synchronized void setBackgroundColor(int c, boolean invalidate) {
		backgroundColor = c;
		// With invalidate false only the field changes; the new color is painted by drawFace on
		// the next draw.
		if (invalidate) {
			renderStrokes();
			invalidate();
		}
	}

	public void setDrawable(EmoticonDrawable emoticonDrawable) {
		drawable = emoticonDrawable;
	}

	public void setDrawColor(int color) {
		drawColor = color;
		strokePaint.setColor(drawColor);
	}

	public void setDrawEffect(int effect) {
		drawEffect = effect;
		PaintEffects.applyEffect(strokePaint, drawEffect);
	}

	public void setDrawWidthByDp(int dp) {
		// Values below 1 dp are clamped to 1, e.g. 0 or -5 become 1.
		if (dp < 1) {
			dp = 1;
		}
		drawWidth = DensityUtils.dpToPx(getContext(), dp);
		strokePaint.setStrokeWidth(drawWidth);
		PaintEffects.applyEffect(strokePaint, drawEffect);
	}

	public void setMode(int newMode) {
		// The toast appears only on a real change, so repeated calls with the same mode just
		// redraw.
		boolean modeChanged = mode != newMode;
		mode = newMode;

		invalidate();

		// Display a short message.
		if (modeChanged) {
			if (mode == MODE_FACE) {
				Toast.makeText(getContext(), R.string.face_mode, Toast.LENGTH_SHORT).show();
			} else if (mode == MODE_DRAW) {
				Toast.makeText(getContext(), R.string.draw_mode, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void setRotateDegrees(int degree) {
		rotation = degree;
		faceParts.setRotation(degree);
	}

	public synchronized void updateFrame(boolean mouthOpened, int degree) {
		mouthOpen = mouthOpened;
		setRotateDegrees(degree);
		// postInvalidate rather than invalidate lets frame updates come from a thread other than
		// the UI thread.
		postInvalidate();
	}

	public synchronized void deleteSavedData() {
		try {
			// Removes the state file that saveState writes and loadState reads; any failure is
			// ignored.
			getContext().deleteFile("emoticon.dat");
		} catch (Exception e) {
		}
	}

	private synchronized void loadState() {
		ObjectInputStream in = null;

		try {
			in = new ObjectInputStream(new BufferedInputStream(getContext().openFileInput("emoticon.dat"), 8192));
			// Reads the uncompressed file written by saveState; a missing or unreadable file is
			// swallowed by the catch below.
			EmoticonData data = (EmoticonData) in.readObject();

			// Ignore data that the drawable can't show.
			if (!drawable.isValid(data.f, data.e, data.m)) {
				return;
			}

			// Reloading is skipped when the background, parts and stroke list hash all match, so
			// the current caches stay in use.
			boolean needRefresh = backgroundColor != data.b;
			if (drawSteps.hashCode() != data.dh.hashCode()) {
				needRefresh = true;
			}
			if (drawable.eyePart != data.e || drawable.facePart != data.f || drawable.mouthPart != data.m) {
				needRefresh = true;
			}
			if (!needRefresh) {
				return;
			}

			// Marks the caches stale so drawFace rebuilds them on the next draw instead of here.
			cacheValid = false;
			backgroundColor = data.b;
			drawSteps = data.dh;
			drawable.eyePart = data.e;
			drawable.facePart = data.f;
			drawable.mouthPart = data.m;

			// Once measured, saved strokes are scaled to the current side. Otherwise size takes
			// the saved side and onMeasure rescales later, e.g. saved at 600 and measured at 300
			// halves them there.
			if (size != -1) {
				// Normalize the strokes' size.
				float scale = size / (float) data.s;
				if (!drawSteps.isEmpty()) {
					for (final DrawStep ds : drawSteps) {
						ds.path.rescale(scale);
					}
				}
			} else {
				size = data.s;
			}
		} catch (Exception e) {
		} finally {
			StreamUtils.closeQuietly(in);
		}
	}

	private synchronized void saveState() {
		ObjectOutputStream out = null;

		try {
			// Same view fields as saveData, without pitch or audio, written uncompressed to
			// private app storage; errors are swallowed.
			EmoticonData data = new EmoticonData();
			data.b = backgroundColor;
			data.dh = drawSteps;
			data.e = drawable.eyePart;
			data.f = drawable.facePart;
			data.m = drawable.mouthPart;
			data.s = size;

			out = new ObjectOutputStream(new BufferedOutputStream(getContext().openFileOutput("emoticon.dat",
					Context.MODE_PRIVATE), 8192));
			out.writeObject(data);
		} catch (Exception e) {
		} finally {
			StreamUtils.closeQuietly(out);
		}
	}

	public synchronized void undo() {
		// Removes only the last finished stroke; with none, nothing happens and no sound plays.
		if (!drawSteps.isEmpty()) {
			soundPlayer.playUndo();

			drawSteps.remove(drawSteps.size() - 1);
			renderStrokes();
			invalidate();
		}
	}

	/**
	 * Turns face-mode flings into part changes: the guide hit-tests the swipe and its direction
	 * picks the next or previous part.
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true from onDown lets the detector go on to report the fling.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
			int startX = (int) e1.getX();
			int startY = (int) e1.getY();
			int endX = (int) e2.getX();
			int endY = (int) e2.getY();
			// Coordinates are truncated to int before the straight-line length; flings shorter
			// than a quarter of the side are ignored, e.g. under 180 pixels on a 720-pixel face.
			int distance = (int) Math.sqrt(Math.pow(startX - endX, 2) + Math.pow(startY - endY, 2));

			// Ignore invalid flings
			if (distance < size * 0.25) {
				return false;
			}

			// Fling speed under 200 pixels per second is ignored.
			int velocity = (int) Math.sqrt(Math.pow(vX, 2) + Math.pow(vY, 2));
			if (velocity < 200) {
				return false;
			}

			// Who is being affected?
			int hit = faceParts.hitTest(startX, startY, endX, endY);
			// -1 from hitTest means the swipe touched no face part.
			if (hit == -1) {
				// Nothing happens.
				return false;
			}

			audioThread.markInteraction();
			soundPlayer.playSwipe();

			// Past 45 degrees either way, vertical movement decides: downward means next at +45
			// and upward means next at -45; otherwise rightward means next.
			if (rotation > 45) {
				if (startY < endY) {
					drawable.nextPart(hit);
				} else {
					drawable.previousPart(hit);
				}
			} else if (rotation < -45) {
				if (startY > endY) {
					drawable.nextPart(hit);
				} else {
					drawable.previousPart(hit);
				}
			} else if (startX < endX) {
				drawable.nextPart(hit);
			} else {
				drawable.previousPart(hit);
			}

			// Part changes alter the mouth layers, so the caches are rebuilt before the redraw.
			renderStrokes();
			invalidate();

			return true;
		}
	}
}
