/*
 * A Volley NetworkImageView that turns every image it gets, whether from a URL, a file path, a
 * bitmap or a drawable, into a RoundedAvatarDrawable before showing it. setImageBitmap uses the
 * default resource when given a null bitmap. setImageDrawable rasterizes and wraps any other
 * drawable. A registered listener receives loaded bitmaps through notifyOnImageBitmapReady.
 */
package kr.co.obsavia.walkle.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

import kr.co.obsavia.walkle.IApplication;

@SuppressLint("NewApi")
public class RoundImageView extends NetworkImageView
{
	/**
	 * Layout width and height in pixels read from XML, or -1 when the attribute is absent; they
	 * are only set by the constructors that take attributes.
	 */
	private float m_fAttrWidth;
	private float m_fAttrHeight;
	
	/**
	 * 0 means there is no default, and setImageBitmap then clears the image for a null bitmap.
	 */
	private int m_iDefaultResId;
	
	private OnImageBitmapReady m_objOnImageBitmapReady;
	
	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initImageViewSize(context, attrs);
	}
	
	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
			
		initImageViewSize(context, attrs);
	}
	
	private void initImageViewSize(Context context, AttributeSet attrs)
	{
		 TypedArray ta = context.obtainStyledAttributes(attrs, 
				 	new int[] {android.R.attr.layout_width, android.R.attr.layout_height});
		 
		 m_fAttrWidth 
		 	= ta.getDimensionPixelSize(0, -1);

		 m_fAttrHeight = ta.getDimensionPixelSize(1, -1);
				
		 ta.recycle();
	}

	public void setDefaultImageResourceId(int resId)
	{
		m_iDefaultResId = resId;
	}
	
	public void setImageFilePath(String path)
	{
		// decodeFile gives null for a missing or unreadable file, which falls back to the default
		// resource.
		Bitmap bm = BitmapFactory.decodeFile(path);
		if(bm == null)
			setImageResource(m_iDefaultResId);
		else
			setImageBitmap(bm);
	}
	
	public void setImageUrl(String url){
		// Uses the app's shared ImageLoader, so callers pass only the URL.
		super.setImageUrl(url, IApplication.get_sharedImgLoader());
	}
	
	@Override
	public void setImageBitmap(Bitmap bm)
	{
		if(bm == null && m_iDefaultResId != 0)
			bm = BitmapFactory.decodeResource(getContext().getResources(), 
												m_iDefaultResId);
		if(bm != null)
		{
			// A drawable already wrapped here passes straight through setImageDrawable without
			// being converted again.
			RoundedAvatarDrawable raDrawable = new RoundedAvatarDrawable(bm, this);		
			setImageDrawable(raDrawable);
		}
		else
			super.setImageDrawable(null); // no picture: the previous one goes
	}
	
	@Override
	public void setImageDrawable(Drawable drawable)
	{
		// Drawables from setImageResource or the base class are rasterized and wrapped, so the
		// view always shows the rounded form.
		if (!(drawable instanceof RoundedAvatarDrawable))
		{
		 Bitmap bm = drawableToBitmap(drawable);
		 drawable = new RoundedAvatarDrawable(bm, this);
		}
		
		super.setImageDrawable(drawable);
	}
	
	public static Bitmap drawableToBitmap (Drawable drawable)
	{
		Bitmap bitmap;

		// A BitmapDrawable's own bitmap is returned as is; any other drawable is drawn into a new
		// ARGB_8888 bitmap at its intrinsic size.
		if(drawable instanceof BitmapDrawable)
		{
			bitmap = ((BitmapDrawable)drawable).getBitmap();
		}
		else
		{
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), 
					drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
		    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		    drawable.draw(canvas);
		}
		
		return bitmap;
	}
	
	/**
	 * 이미지 비트맵 로딩이 끝난 경우의 Listener 설정, 
	 * 이것은 로딩이 정상적으로 되었을 경우에만 Bitmap 을 전달한다
	 * @param a_objListener
	 */
	public void setOnImageBitmapReady(OnImageBitmapReady a_objListener)
	{
		m_objOnImageBitmapReady 
			= a_objListener;
	}
	

	/**
	 * 이미지를 전달 받을 리스너에 전달한다
	 * @param bitmap
	 */
	public void notifyOnImageBitmapReady(Bitmap bitmap) {
		// Nothing is delivered when there is no listener or the bitmap is null.
		if (m_objOnImageBitmapReady != null && bitmap != null) {
			m_objOnImageBitmapReady
				.onImageBitmapReady(bitmap);
		}
	}

	
	/**
	 * 이미지 로딩이 끝난 경우에 전달받는 Listener
	 */
	public interface OnImageBitmapReady {
		/**
		 * 이미지를 잘 받을 경우의 Callback
		 * @param bitmap
		 */
		void onImageBitmapReady(Bitmap bitmap);
	}
}
