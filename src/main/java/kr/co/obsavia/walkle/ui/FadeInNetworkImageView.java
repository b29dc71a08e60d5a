/*
 * A NetworkImageView that fades every bitmap it is given in over 250 ms from transparent.
 * setImageUrl(String) loads through the app-wide ImageLoader from IApplication, so callers need
 * not pass one.
 */
package kr.co.obsavia.walkle.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

import kr.co.obsavia.walkle.IApplication;

/**
 * 로딩된 이미지를 서서히 나타내는 NetworkImageView.
 */
public class FadeInNetworkImageView extends NetworkImageView {
	private static final int FADE_IN_TIME_MS = 250;

	public FadeInNetworkImageView(Context context) {
		super(context);
	}

	public FadeInNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 앱의 공유 ImageLoader 로 이미지를 불러온다. */
	public void setImageUrl(String url) {
		setImageUrl(url, IApplication.get_sharedImgLoader());
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// A null bitmap clears the image with no transition.
		if (bm == null) {
			super.setImageBitmap(null);
			return;
		}
		// The first layer is transparent, so the transition blends from nothing to the bitmap. A
		// new TransitionDrawable is built on each call, so a bitmap from a cache also fades in.
		TransitionDrawable drawable = new TransitionDrawable(new Drawable[] {
				new ColorDrawable(Color.TRANSPARENT),
				new BitmapDrawable(getContext().getResources(), bm)});
		setImageDrawable(drawable);
		drawable.startTransition(FADE_IN_TIME_MS);
	}
}
