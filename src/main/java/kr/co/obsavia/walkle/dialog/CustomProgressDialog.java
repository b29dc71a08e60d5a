/*
 * Shows a full-screen progress indicator that the user cannot cancel; its frame animation starts
 * as soon as the dialog is constructed.
 */
package kr.co.obsavia.walkle.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import kr.co.obsavia.walkle.R;

public class CustomProgressDialog extends Dialog {
	private Context 							m_context;
	private View								m_vCircle;
	
	public CustomProgressDialog(Context a_context) {
		super(a_context, R.style.FullScreenDialog);
		m_context = a_context;
		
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
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_progress);
		
		m_vCircle = findViewById(R.id.ProgressDialog_Circle);
		// The circle view's background must be an AnimationDrawable or this cast throws; the
		// animation runs from construction, even before show().
		AnimationDrawable ad = (AnimationDrawable) m_vCircle.getBackground();
		ad.start();
	}
}
