/*
 * Shows a looping spinner with a message, starting the animation on construction, and displays the
 * default loading text until setMessage replaces it.
 */
package kr.co.obsavia.walkle.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.obsavia.walkle.R;

public class FooterProgressView extends LinearLayout
{
	private Context 	m_context;
	private View 		m_vRoot;
	private String		m_strMessage;
	
	private View		m_vCircle;
	private TextView	m_vMessage;
	
	public FooterProgressView(Context context)
	{
		super(context);
		m_context = context;
		
		// Inflated with attachToRoot true, so m_vRoot is this view itself and the layout's
		// children become its children.
		m_vRoot = LayoutInflater.from(m_context).inflate(R.layout.layout_footer_progress, this, true);
		
		m_strMessage = m_context.getString(R.string.Progress_Msg_Loading);
		initLayout();
	}
	
	private void initLayout()
	{
		m_vCircle = m_vRoot.findViewById(R.id.FooterProgressView_Circle);
		m_vMessage = (TextView)m_vRoot.findViewById(R.id.FooterProgressView_Message);
		m_vMessage.setText(m_strMessage);
		
		// The circle's background must be an AnimationDrawable; the animation is started once and
		// never stopped here.
		AnimationDrawable ad = (AnimationDrawable)m_vCircle.getBackground();
		ad.start();
	}
	
	public void setMessage(String message)
	{
		m_vMessage.setText(message);
	}
}
