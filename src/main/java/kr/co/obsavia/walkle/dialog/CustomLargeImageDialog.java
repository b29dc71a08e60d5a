/*
 * Shows one network image in a full-screen dialog with a see-through background; back, an outside
 * touch or the dismiss button closes it. The image view is made square, each side the screen width
 * minus 100 pixels, and starts loading the given URL at construction.
 */
package kr.co.obsavia.walkle.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import kr.co.obsavia.walkle.R;
import kr.co.obsavia.walkle.ui.FadeInNetworkImageView;

public class CustomLargeImageDialog extends Dialog {
	/**
	 * Lets the anonymous click listener reach this dialog.
	 */
	private final Dialog thisDialog = this;
	private Context 							m_context;
	private FadeInNetworkImageView				m_largeImageView;
	private Button 								m_dismissImageBtn;
	private String								image_url;
	
	public CustomLargeImageDialog(Context a_context, String url) {
		super(a_context, R.style.FullScreenDialog);
		m_context = a_context;
		image_url = url;
		
		initLayout();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	
	private void initLayout() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.dialog_popup_large_image);
		m_largeImageView = (FadeInNetworkImageView) findViewById(R.id.Dialog_LargeImageView);
		m_dismissImageBtn = (Button) findViewById(R.id.Dialog_DismissImageBtn);
		
		ViewGroup.LayoutParams layoutParams = m_largeImageView.getLayoutParams();
		DisplayMetrics dm = m_context.getResources().getDisplayMetrics();
		layoutParams.width = dm.widthPixels - 100;
		// Height also uses the width so the view stays square; for example, a 1080-pixel-wide
		// screen gives 980 × 980 pixels.
		layoutParams.height = dm.widthPixels - 100;
		m_largeImageView.setLayoutParams(layoutParams);
		// Runs after sizing, so loading begins with the final view size in place.
		m_largeImageView.setImageUrl(image_url);
		
		m_dismissImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				thisDialog.dismiss();
			}
		});
	}
}
