package com.torsaria.watermarklite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * An ImageView that draws a stamp (resource bitmap, file image, QR code or text) over its image.
 * The user can move, scale and optionally rotate the stamp, and it can be rendered into a
 * full-resolution bitmap.
 */
public class StampImageView extends ImageView {
	private RectF bounds = null;
	private Paint paint = null;
	private Matrix matrix = null;
	private PointF lastTouch = null;
	private PointF offset = null;
	/**
	 * Package-private so StampScaleListener can multiply it directly; updateMatrix must follow
	 * every change.
	 */
	float scale = 1.0f;
	private float rotation = 0.0f;
	private boolean rotationEnabled = false;
	
	protected ScaleGestureDetector scaleDetector = null;
	protected GestureDetector gestureDetector = null;
	protected GestureDetector.OnGestureListener gestureListener = null;
	protected ScaleGestureDetector.OnScaleGestureListener scaleListener = null;
	
	private int alpha = 255;
	private int color = Color.RED;
	private StampResource stampResource = null;
	private String imagePath = null;
	private Bitmap stampBitmap = null;
	private String text = null;
	private StampMode stampMode = StampMode.STAMP;
	private Typeface typeface = null;
	
	public StampImageView(Context context) {
		super(context);
		initView();
	} // StampImageView()
	
	public StampImageView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		initView();
	} // StampImageView()
	
	public StampImageView(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		initView();
	} // StampImageView()
	
	@SuppressWarnings("deprecation")
	private void initView() {
		gestureListener = new StampGestureListener(this);
		scaleListener = new StampScaleListener(this);
		scaleDetector = new ScaleGestureDetector(getContext(), scaleListener);
		gestureDetector = new GestureDetector(getContext(), gestureListener, null, false);
		
		// Default 200x100 box in view pixels until centerStamp resizes it; bitmaps set before then
		// are fitted to this box.
		bounds = new RectF(0.0f, 0.0f, 200.0f, 100.0f);
		lastTouch = new PointF(0.0f, 0.0f);
		offset = new PointF(0.0f, 0.0f);
		rotation = 0.0f;
		scale = 1.0f;
		matrix = new Matrix();
		// updateMatrix reads bounds, offset, scale and rotation, so all of them must be set before
		// this call.
		updateMatrix();
				
		paint = new Paint();
		paint.setColor(color);
		paint.setAlpha(alpha);
		paint.setStrokeWidth(1.0f);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);		
	} // initView()
	
	/**
	 * Update the matrix.
	 */
	final void updateMatrix() {
		// Rebuilt from scratch on every call so transforms never accumulate. For a 200x100 box at
		// scale 2, corner (0,0) goes to (-100,-50), then (-200,-100), then (-100,-50), and finally
		// gets the offset added.
		matrix.reset();
		
		// Move the stamp to the left so that the stamps center is at point (0, 0)
		matrix.postTranslate(-bounds.width() / 2, -bounds.height() / 2);
		
		// Scale the stamp with the actual scale factor
		matrix.postScale(scale, scale);
		
		// Rotate by the rotation angle, respecting the (0, 0) point as rotation center
		matrix.postRotate(rotation);
		
		// Undo the translation of the center.
		matrix.postTranslate(bounds.width() / 2, bounds.height() / 2);
		// The offset is applied last, so it stays in plain view pixels and is unaffected by scale
		// or rotation.
		matrix.postTranslate(offset.x, offset.y);
	}
	
	public final int getStampColor() {
		return color;
	}
	
	/**
	 * Resize the bitmap to fill the view as much as possible. bm is recycled unless it is returned.
	 * @param bm bitmap to resize
	 * @param box box to fit the bitmap into
	 * @return resized bitmap (might be the same as bm)
	 */
	private static Bitmap scaleBitmapToFit(Bitmap bm, RectF box) {
        // Uses the smaller of the two ratios so the whole bitmap fits and keeps its aspect. A
        // 400x200 bitmap in a 200x200 box gives ratios 0.5 and 1.0, so 0.5 is used and the result
        // is 200x100. A smaller bitmap is scaled up.
        int width = bm.getWidth();
        int height = bm.getHeight();
		float scaleWidth = box.width() / width;
        float scaleHeight = box.height() / height; 
        scaleWidth = (scaleWidth <= scaleHeight) ? scaleWidth : scaleHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        if (resizedBitmap != bm) {
            bm.recycle();
        } // if
        return resizedBitmap;
	}
	
	/**
	 * Create a QR code bitmap out of the given text 
	 * @param text text to encode
	 * @param size width and height of the code in pixel
	 * @return QR code bitmap, or null if the text could not be encoded
	 */
	private static Bitmap createQrBitmap(String text, int size) {
		// Generate QR Code
		QRCodeWriter writer = new QRCodeWriter();
		BitMatrix bitMatrix = null;
		try {
	        // UTF-8 character set so non-ASCII text can be encoded.
	        Map<EncodeHintType,Object> hints = new EnumMap<EncodeHintType,Object>(EncodeHintType.class);
	        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			bitMatrix = writer.encode(text, BarcodeFormat.QR_CODE, size, size, hints);
		} catch (WriterException | IllegalArgumentException e) {
			// Do nothing because bitMatrix already is null (an empty text throws IllegalArgumentException)
		} // try
		
		Bitmap bitmap = null;
		if (bitMatrix != null) {
			// pixels array to store pixel data of the QR code image
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            // Row-major buffer: index y*width+x, matching the row stride of width passed to
            // setPixels.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int rowStart = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[rowStart + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                } // for
            } // for y

            // create a bitmap from array of pixels(int) array
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels (pixels, 0, width, 0, 0, width, height);
		} // if
		return bitmap;
	} // createQrBitmap()
	
	/**
	 * Try to fit the given text into a width/height bounding box.
	 * @param paint paint variable for which the text size will be fit
	 * @param text text to display
	 * @param maxWidth maximum width for that text in pixel
	 * @param maxHeight maximum height for that text in pixel
	 * @return the given paint with the adjusted text size
	 */
	private static Paint fitTextSize(Paint paint, String text, int maxWidth, int maxHeight) {
		if (text.length() == 0) {
			// An empty text has no width to fit by, so the size is kept for the next text.
			return paint;
		} // if
		// Scales the size by the ratio of allowed width to measured width. Text measuring 100 at
		// size 20 with maxWidth 200 becomes size 40. Sizes are truncated to whole numbers.
		paint.setTextSize((int)(maxWidth / paint.measureText(text) * paint.getTextSize()));
		// Second pass repeats the ratio using the width measured at the new size.
		float newTextSize = (int)(maxWidth / paint.measureText(text) * paint.getTextSize());
		paint.setTextSize(newTextSize);
		
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// ascent is negative, so this is the full line height.
		float totalHeight = fm.descent - fm.ascent;
		if (totalHeight > maxHeight) {
			// Shrinks proportionally when too tall: height 50 with maxHeight 40 turns size 40 into
			// 32.
			paint.setTextSize((int)(newTextSize * (maxHeight / totalHeight)) );
		} // if		
		return paint;
	} // fitTextSize()
	
	public final void setPaintAlpha(int a) {
		alpha = a;
		paint.setAlpha(alpha);
		invalidate();
	}
	
	/**
	 * Center the stamp on the given display
	 * @param display display to center the stamp on
	 */
	public final void centerStamp(Display display) {
		int location[] = new int[2];
		// Offset becomes screen-based: on a 1080x1920 display, size is 864 and offset is (108,
		// 528) plus the view's screen location.
		getLocationOnScreen(location); // caution: status bar is part of [0, 0]
		float size = Math.min(display.getWidth(), display.getHeight()) * 0.8f;
		// Square box of 80% of the shorter display side.
		bounds.set(0.0f, 0.0f, size, size);
		offset.x = (display.getWidth() - size) / 2 + location[0];
		offset.y = (display.getHeight() - size) / 2 + location[1];
		rotation = 0.0f;
		scale = 1.0f;
		updateMatrix();
		invalidate();
	}
	
	/**
	 * Set the stamps bitmap.
	 * @param stampResource stamp whose drawable resource is used as bitmap
	 */
	public final void setStampResource(StampResource stampResource) {
		stampMode = StampMode.STAMP;
		this.stampResource = stampResource;
		Bitmap bm = BitmapFactory.decodeResource(getResources(), this.stampResource.resourceId);
		// The previous bitmap is recycled before being replaced to release its pixel memory.
		if (stampBitmap != null) {
			stampBitmap.recycle();
			stampBitmap = null;
		} // if
		stampBitmap = scaleBitmapToFit(bm, bounds);
        
		invalidate();
	} // setStampResource()
	
	/**
	 * Set the QR Code text and create a new qr code.
	 * @param text the text to convert into a qr code and display
	 */
	public final void setQrCodeText(String text) {
		stampMode = StampMode.QR_CODE;
		this.text = text;
		if (stampBitmap != null) {
			stampBitmap.recycle();
			stampBitmap = null;
		} // if
		// The QR code is square, sized to the shorter side of the current box.
		stampBitmap = createQrBitmap(this.text, (int)Math.min(bounds.width(), bounds.height()));
		invalidate();
	}
	
	/**
	 * Determine whether rotation of the stamp is enabled by 2nd touch gesture
	 * @param isEnabled true -> rotation enabled, false -> rotation disabled
	 */
	public final void setRotationEnabled(boolean isEnabled) {
		rotationEnabled = isEnabled;
	} // setRotationEnabled()
	
	/**
	 * Sets the stamps color.
	 * @param stampColor color to draw the stamp with
	 */
	public final void setStampColor(int stampColor) {
		color = stampColor;
		paint.setColor(color);
		invalidate();
	} // setStampColor()
	
	/**
	 * Set the text to be displayed as a stamp.
	 * @param text text of the stamp
	 */
	public final void setTextStamp(String text) {
		stampMode = StampMode.TEXT;
		this.text = text;
		// The text size is fitted to the box as it is at the time of this call.
		paint = fitTextSize(paint, this.text, (int)bounds.width(), (int)bounds.height());
		invalidate();
	}
	
	/**
	 * Set a path of an image to be watermarked
	 * @param path path to image to load
	 */
	public final void setImagePath(String path) {
		stampMode = StampMode.CUSTOM_IMAGE;
		// Custom images are tracked by imagePath, so the resource reference is dropped.
		stampResource = null;
		imagePath = path;
		Bitmap bm = BitmapFactory.decodeFile(imagePath);
		if (stampBitmap != null) {
			stampBitmap.recycle();
			stampBitmap = null;
		} // if
		// An unreadable file leaves no stamp bitmap, so nothing is drawn.
		if (bm != null) {
			stampBitmap = scaleBitmapToFit(bm, bounds);
		} // if
        
		invalidate();		
	} // setImagePath
	
	/**
	 * Draw a stamp.
	 * @param canvas Canvas to draw to
	 * @param matrix Matrix to apply before drawing the stamp
	 * @param target Destination rectangle to draw the stamp into
	 * @param highRes true -> perform stamp render in high quality/resolution, false -> draw with view resolution
	 */
	private void drawStamp(Canvas canvas, Matrix matrix, RectF target, boolean highRes) {
		canvas.save();
		// setMatrix replaces the canvas transform instead of concatenating, so the matrix passed
		// in must be the complete transform.
		canvas.setMatrix(matrix);

		if (stampMode == StampMode.STAMP) {
			if (stampBitmap != null) {
				// High resolution re-decodes the source at the target size rather than enlarging
				// the view-sized bitmap. A view-sized bitmap must still exist for anything to be
				// drawn.
				if (highRes) {
					// Resize the stamp to fill the rendered image
					Bitmap bmUnscaled = BitmapFactory.decodeResource(this.getResources(), stampResource.resourceId);					
					Bitmap stamp = scaleBitmapToFit(bmUnscaled, target);
					// Centers the fitted bitmap in the target: a 1000x500 stamp in a 1000x1000
					// target is drawn 250 pixels down.
					canvas.drawBitmap(stamp, (target.width() - stamp.getWidth()) / 2, (target.height() - stamp.getHeight()) / 2, paint);
					stamp.recycle();
				} else {
					// Use low resolution image
					canvas.drawBitmap(stampBitmap, (bounds.width() - stampBitmap.getWidth()) / 2, (bounds.height() - stampBitmap.getHeight()) / 2, paint);
				}
			}
		} // if
		else if (stampMode == StampMode.CUSTOM_IMAGE) {
			if (stampBitmap != null) {
				if (highRes) {
					// Resize the stamp to fill the rendered image
					Bitmap bmUnscaled = BitmapFactory.decodeFile(imagePath);					
					Bitmap stamp = scaleBitmapToFit(bmUnscaled, target);
					canvas.drawBitmap(stamp, (target.width() - stamp.getWidth()) / 2, (target.height() - stamp.getHeight()) / 2, paint);
					stamp.recycle();
				} else {
					// Use low resolution image
					canvas.drawBitmap(stampBitmap, (bounds.width() - stampBitmap.getWidth()) / 2, (bounds.height() - stampBitmap.getHeight()) / 2, paint);
				}
			}			
		} // else if
		else if (stampMode == StampMode.QR_CODE) {
			if (stampBitmap != null) {
				if (highRes) {
					// Regenerated at the target size so the QR modules stay sharp.
					Bitmap b = createQrBitmap(text, (int)Math.min(target.width(), target.height()));
					canvas.drawBitmap(b, (target.width() - b.getWidth()) / 2, (target.height() - b.getHeight()) / 2, paint);
					b.recycle();
				} else {
					// Use low resolution image
					canvas.drawBitmap(stampBitmap, (bounds.width() - stampBitmap.getWidth()) / 2, (bounds.height() - stampBitmap.getHeight()) / 2, paint);
				}
			}			
		} // else if
		else if (stampMode == StampMode.TEXT) {
			if (highRes) {				
				// paint is shared with onDraw, so the text is fitted to the target, drawn, and
				// then refitted to the view box.
				paint = fitTextSize(paint, text, (int)target.width(), (int)target.height());
				canvas.drawText(text, 0, (target.height() - paint.ascent() - paint.descent()) / 2, paint);
				paint = fitTextSize(paint, text, (int)bounds.width(), (int)bounds.height());
			} else {
				// Draw with view resolution
				canvas.drawText(text, 0, (bounds.height() - paint.ascent() - paint.descent()) / 2, paint);
			}		
		} // else if
	} // drawStamp()
	
	/**
	 * Render the current view as a stamp to the given bitmap.
	 * @param image bitmap to draw the stamp on.
	 * @return returns a new bitmap with rendered stamp. The given bitmap is recycled. 
	 */
	public final Bitmap renderStampOnBitmap(Bitmap image) {
		// Same size and config as the source. The source is recycled right after being copied, so
		// callers must not touch it afterwards.
		Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), image.getConfig());
		Canvas canvas = new Canvas(result);
		
		// draw the given image into the new bitmap
		canvas.drawBitmap(image, 0.0f, 0.0f, null);
		image.recycle();
		
		// Get the matrix for the resized bitmap
		float ratio;
		// Matches how the drawable was fitted into the view: by width when it is landscape or
		// wider than the view, otherwise by height. A 4000x3000 drawable in a 1080x1600 view gives
		// 0.27.
		if ((getDrawable().getIntrinsicWidth() > getDrawable().getIntrinsicHeight()) ||
		    (((float)getDrawable().getIntrinsicWidth() / getDrawable().getIntrinsicHeight()) > ((float)this.getWidth() / this.getHeight()))) {
			ratio = (float)getWidth() / getDrawable().getIntrinsicWidth();
		} else {
			ratio = (float)getHeight() / getDrawable().getIntrinsicHeight();
		} // if..then..else
		// Converts view pixels to image pixels: a 4000-wide image shown 1080 wide gives about
		// 3.70.
		float bitmapToViewRatio = (image.getWidth() > image.getHeight()) ?
			image.getWidth() / (getDrawable().getIntrinsicWidth() * ratio) : 
				image.getHeight() / (getDrawable().getIntrinsicHeight() * ratio);
		
		// Create a matrix and bounds
		RectF renderBounds = new RectF(0.0f, 0.0f, bounds.width() * bitmapToViewRatio, bounds.height() * bitmapToViewRatio);
		Matrix renderMatrix = new Matrix();
		// Same center, scale and rotate order as updateMatrix; the offset is added later in image
		// pixels.
		renderMatrix.preTranslate(-renderBounds.width() / 2, -renderBounds.height() / 2);
		renderMatrix.postScale(scale, scale);
		renderMatrix.postRotate(rotation);
		renderMatrix.postTranslate(renderBounds.width() / 2, renderBounds.height() / 2);
		
		// Add the image offset at start of the view
		float yoffset = (getHeight() - (getDrawable().getIntrinsicHeight() * ratio)) / 2.0f;
		float xoffset = (getWidth() - (getDrawable().getIntrinsicWidth() * ratio)) / 2.0f;		
		
		// Add the offset of the stamp on rendered image, as onDraw places it in the view
		renderMatrix.postTranslate(bitmapToViewRatio * (offset.x - xoffset),
									 bitmapToViewRatio * (offset.y - yoffset));
		
		// Render the stamp on the new bitmap image
		drawStamp(canvas, renderMatrix, renderBounds, true);
		return result;
	} // renderStampOnBitmap()
	

	/**
	 * Draw the self
	 * @param canvas Canvas to draw to.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The view draw uses the low-resolution bitmap, the view box and the touch-driven matrix.
		drawStamp(canvas, matrix, bounds, false);
	} // onDraw()

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// For better interactivity the scale detector must always receive the data
		scaleDetector.onTouchEvent(event);
		int action = event.getAction();
		// Rotation needs two pointers while moving. Angle is from pointer 1 to pointer 0 in
		// degrees: dX 0 and dY 100 give 90.
		if (rotationEnabled && (event.getPointerCount() > 1) && (action == MotionEvent.ACTION_MOVE)) {
			// perform the rotation
			float dX = event.getX(0) - event.getX(1);
			float dY = event.getY(0) - event.getY(1);			
			rotation = (float)Math.toDegrees(Math.atan2(dY, dX));
			
			// Change the offset to keep the first pointer at the center of the stamp
			offset.x = event.getX() - (bounds.width()  / 2);
			offset.y = event.getY() - (bounds.height() / 2);
			
			updateMatrix();
			invalidate();
		} else if (!scaleDetector.isInProgress()) {
			// Handle gestures only if we are not scaling
			gestureDetector.onTouchEvent(event);
			// A single-pointer drag puts the box center under the finger: offset = touch minus
			// half the box.
			switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE: {
					offset.x = event.getX() - bounds.width() / 2;
					offset.y = event.getY() - bounds.height() / 2;
					lastTouch.set(event.getX(), event.getY());
					break;
				} // case ACTION_MOVE
			} // switch
			updateMatrix();
			invalidate();
		} // if
		// Consuming every event keeps the rest of each gesture coming to this view.
		return true;
	} // onTouchEvent()
}
