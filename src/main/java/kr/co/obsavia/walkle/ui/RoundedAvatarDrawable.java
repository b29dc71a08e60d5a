/*
 * Draws a bitmap as a filled circle: a BitmapShader on the paint fills drawCircle with the
 * bitmap's pixels. onBoundsChange rescales the shader whenever the bounds change, so draw only
 * places the circle. Once the given view has a size, the intrinsic size comes from that view.
 * setAlpha and setColorFilter change the shared paint and redraw.
 */
package kr.co.obsavia.walkle.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 비트맵을 원형으로 잘라 그리는 아바타 Drawable.
 * 크기는 그려질 뷰가 배치된 뒤에는 뷰의 크기, 그 전에는 비트맵의 크기를 따른다.
 */
public class RoundedAvatarDrawable extends Drawable {
	private final Bitmap m_bitmap;
	private final View m_view;
	private final Paint m_paint;
	private final BitmapShader m_shader;

	public RoundedAvatarDrawable(Bitmap bitmap, View view) {
		m_bitmap = bitmap;
		m_view = view;
		m_shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_paint.setShader(m_shader);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		// The bitmap is scaled to fill the bounds, then clipped by the circle in draw.
		Matrix matrix = new Matrix();
		// Each axis scales on its own, so a 200x100 bitmap in 100x100 bounds is squeezed to half
		// its width, not cropped. The translate moves the scaled bitmap to the bounds' corner.
		matrix.setScale(bounds.width() / (float) m_bitmap.getWidth(), bounds.height() / (float) m_bitmap.getHeight());
		matrix.postTranslate(bounds.left, bounds.top);
		m_shader.setLocalMatrix(matrix);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		// The circle fits the shorter side. For example, 120x80 bounds give radius 40 at the
		// centre, and the rest stays transparent.
		float radius = Math.min(bounds.width(), bounds.height()) / 2f;
		canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, m_paint);
	}

	@Override
	public int getIntrinsicWidth() {
		// Before layout the view's width is 0, so the bitmap's width is used; the same holds for
		// the height below.
		return m_view.getWidth() > 0 ? m_view.getWidth() : m_bitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return m_view.getHeight() > 0 ? m_view.getHeight() : m_bitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		m_paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		m_paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Translucent because the corners outside the circle are always left transparent.
		return PixelFormat.TRANSLUCENT;
	}
}
