/*
 * Builds a full-screen dialog with a see-through background. Its DialogType, fixed once in the
 * constructor, picks which parts are visible: a message with one or two buttons, a spinning
 * progress image with text, or a list with zero, one or two buttons. The title view is never
 * hidden. The setters for message, progress text and buttons first check that their view is
 * visible and do nothing otherwise, so calls that don't fit the type are silently dropped. The
 * list methods work on the inner ListView and expect setListView to have installed an adapter
 * first.
 */
package kr.co.obsavia.walkle.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.obsavia.walkle.R;

public class CustomDialog extends Dialog {
	/**
	 * Holds a reference to this dialog so the anonymous listeners below can pass it to callbacks
	 * that take a Dialog.
	 */
	private final Dialog thisDialog = this;
	private Context 							m_context;
	private DialogType							m_eType;
	
	private TextView 							m_vTitle;
	private TextView							m_vContentMsg;
	private ViewGroup							m_vButtonArea;
	private View								m_vButtonDivider;
	private Button								m_vPositiveBtn;
	private Button								m_vNegativeBtn;
	
	private RelativeLayout						m_vProgressContainer;
	private View								m_vProgressImage;
	private TextView							m_vProgressMessage;
	
	private ListView							m_vListView;
		
	/**
	 * Row height in dp, not pixels; setListView converts it to pixels with the screen density.
	 */
	private int									m_iItemHeight;
	
	/**
	 * Each value selects which sections initLayout shows; only LIST_NO_BUTTON lets back or an
	 * outside touch cancel the dialog.
	 */
	public enum DialogType {
		MESSAGE_ONE_BUTTON,
		MESSAGE_TWO_BUTTON,
		PROGRESS,
		LIST_NO_BUTTON,
		LIST_ONE_BUTTON,
		LIST_TWO_BUTTON,
	}
	
	/**
	 * Reports a list row click with the dialog and its adapter, so the caller can read the row or
	 * close the dialog; the dialog stays open unless the listener closes it.
	 */
	public interface OnItemClickListener
	{
		void onItemClick(Dialog a_dialog, BaseAdapter a_adapter, int a_iPosition);
	}
	
	
	
	/**
	 * All views are found and shown or hidden here rather than in onCreate, so the setters can be
	 * called right after construction, before show().
	 */
	public CustomDialog(Context a_context, DialogType a_eType) {
		super(a_context, R.style.FullScreenDialog);
		m_context = a_context;
		m_eType   = a_eType;
		
		initLayout();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate so the window fills the screen in both directions.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	
	private void initLayout() {
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Default for every type; only the LIST_NO_BUTTON case below turns cancelling back on.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_custom);
		
		m_vTitle 				    = (TextView) 		findViewById(R.id.CustomDialog_Title);
		m_vContentMsg 				= (TextView) 		findViewById(R.id.CustomDialog_ContentMessage);
		m_vButtonArea 				= (ViewGroup) 		findViewById(R.id.CustomDialog_ButtonArea);
		m_vButtonDivider 			= 					findViewById(R.id.CustomDialog_ButtonDivider);
		m_vPositiveBtn 				= (Button) 			findViewById(R.id.CustomDialog_ButtonPositive);
		m_vNegativeBtn 				= (Button) 			findViewById(R.id.CustomDialog_ButtonNegative);
		m_vProgressContainer        = (RelativeLayout)  findViewById(R.id.CustomDialog_ProgressContainer);
		m_vProgressImage            =                   findViewById(R.id.CustomDialog_ProgressImage);
		m_vProgressMessage          = (TextView)        findViewById(R.id.CustomDialog_ProgressMessage);
		m_vListView                 = (ListView)        findViewById(R.id.CustomDialog_ListView);
		
		// 기본적으로 모두 안보이게 설정하고 DialogType에 따라서 선별적으로 보여준다.
		m_vButtonArea.setVisibility(View.GONE);
		m_vContentMsg.setVisibility(View.GONE);
		m_vPositiveBtn.setVisibility(View.GONE);
		m_vButtonDivider.setVisibility(View.GONE);
		m_vNegativeBtn.setVisibility(View.GONE);
		m_vProgressContainer.setVisibility(View.GONE);
        m_vProgressMessage.setVisibility(View.GONE);
        m_vListView.setVisibility(View.GONE);
		
		// 다이얼로그 타입에 따라서 현재 필요한 부분만 보여줌
		switch (m_eType) {
		case MESSAGE_ONE_BUTTON:
			m_vButtonArea.setVisibility(View.VISIBLE);
			m_vContentMsg.setVisibility(View.VISIBLE);
			m_vPositiveBtn.setVisibility(View.VISIBLE);
			break;
		case MESSAGE_TWO_BUTTON:
			m_vButtonArea.setVisibility(View.VISIBLE);
			m_vContentMsg.setVisibility(View.VISIBLE);
			m_vPositiveBtn.setVisibility(View.VISIBLE);
			m_vButtonDivider.setVisibility(View.VISIBLE);
			m_vNegativeBtn.setVisibility(View.VISIBLE);
			break;
		case PROGRESS:
			m_vProgressContainer.setVisibility(View.VISIBLE);
			m_vProgressMessage.setVisibility(View.VISIBLE);
			
			// The spinner starts rotating at construction, not when the dialog is shown.
			Animation anim = AnimationUtils.loadAnimation(m_context,R.anim.rotate_progress); 
			m_vProgressImage.startAnimation(anim);
			break;
		case LIST_NO_BUTTON:
		    m_vListView.setVisibility(View.VISIBLE);
		    setCancelable(true);
            setCanceledOnTouchOutside(true);
		    break;
		case LIST_ONE_BUTTON:
		    m_vListView.setVisibility(View.VISIBLE);
		    m_vButtonArea.setVisibility(View.VISIBLE);
		    m_vPositiveBtn.setVisibility(View.VISIBLE);
		    break;
		case LIST_TWO_BUTTON:
            m_vListView.setVisibility(View.VISIBLE);
            m_vButtonArea.setVisibility(View.VISIBLE);
            m_vPositiveBtn.setVisibility(View.VISIBLE);
            m_vButtonDivider.setVisibility(View.VISIBLE);
            m_vNegativeBtn.setVisibility(View.VISIBLE);
		    break;
		default:
			break;
		}
	}
	
	/**
	 * The title view is never hidden, so this works for every type.
	 */
	public void setTitle(String title) {
		m_vTitle.setText(title);
	}
	
	@Override
	public void setTitle(int resId) {
		m_vTitle.setText(m_context.getString(resId));
	}
	
	/**
	 * Ignored for PROGRESS and the list types, whose message view stays hidden.
	 */
	public void setContentMessage(String message) {
		if (m_vContentMsg.getVisibility() == View.VISIBLE) {
			m_vContentMsg.setText(message);
		}
	}
	
	public void setContentMessage(int resId) {
		if (m_vContentMsg.getVisibility() == View.VISIBLE) {
			m_vContentMsg.setText(m_context.getString(resId));
		}
	}
	
	/**
	 * Takes effect only for types that show the positive button; a null listener makes the button
	 * simply dismiss the dialog.
	 */
	public void setPositiveButton(String label, final OnClickListener listener) {
		setButton(label, listener, DialogInterface.BUTTON_POSITIVE);
	}
	
	public void setPositiveButton(int resId, final OnClickListener listener) {
		setButton(m_context.getString(resId), listener, DialogInterface.BUTTON_POSITIVE);
	}
	
	/**
	 * Only MESSAGE_TWO_BUTTON and LIST_TWO_BUTTON show the negative button; for other types this
	 * does nothing.
	 */
	public void setNegativeButton(String label, final OnClickListener listener) {
		setButton(label, listener, DialogInterface.BUTTON_NEGATIVE);
	}
	
	public void setNegativeButton(int resId, final OnClickListener listener) {
		setButton(m_context.getString(resId), listener, DialogInterface.BUTTON_NEGATIVE);
	}
	
	/**
	 * Only PROGRESS shows this text, so other types ignore the call.
	 */
	public void setProgressMessage(String message)
	{
	    if( m_vProgressMessage.getVisibility() == View.VISIBLE)
	    {
	        m_vProgressMessage.setText(message);
	    }
	}
	
	public void setProgressMessage( int resId )
	{
	    if( m_vProgressMessage.getVisibility() == View.VISIBLE)
        {
            m_vProgressMessage.setText(m_context.getString(resId));
        }
	}
	
	public void setListView(BaseAdapter a_adapter, int a_iChoiceMode)
	{
	    // Default row height of 48 dp.
	    setListView(a_adapter, a_iChoiceMode, 48);
	}
	
	/**
	 * Sizes the list to fit up to five rows, and beyond that the list scrolls; the list's layout
	 * params must be LinearLayout.LayoutParams or the cast below throws.
	 */
	public void setListView(BaseAdapter a_adapter, int a_iChoiceMode, int a_iItemHeight)
    {
	    // 아이템의 사이즈
	    m_iItemHeight = a_iItemHeight;
	    
	    // 어댑터 설정
	    m_vListView.setAdapter(a_adapter);
	    m_vListView.setChoiceMode(a_iChoiceMode);
	    
	    // 일단 MAX를 5로 지정하자
	    int iCount = a_adapter.getCount();
	    float fDensity = getContext().getResources().getDisplayMetrics().density;
	    // Converts the dp row height to pixels and truncates.
	    int iHeight = (int) (m_iItemHeight * fDensity);
	    
	    if( iCount <= 5 )
	    {
	        iHeight *= iCount; 
	        if( iCount > 0 )
	        {
	            // Adds one dp for each gap between rows, and the compound assignment truncates the
	            // float back to int. With density 2, 48 dp rows and 3 items: 96*3 + 2*2 = 292 px.
	            // With 0 items the height stays 0 and this step is skipped.
	            iHeight += (iCount-1) * fDensity;
	        }
	    }
	    else
	    {
	        // More than five items keeps the height at five rows with no gap pixels, so 7 items at
	        // density 2 give 96*5 = 480 px.
	        iHeight *= 5;
	    }
	    
	    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)m_vListView.getLayoutParams();
	    layoutParams.height = iHeight;
	    
	    m_vListView.setLayoutParams(layoutParams);
    }
	
	public void setOnItemClickListener(final OnItemClickListener listener)
	{
	    // Each call replaces the previous handler; with a null listener, clicks are accepted but
	    // do nothing.
	    m_vListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a_parent, View a_view, int a_iPosition, long a_iID)
            {
                if( listener != null )
                {
                    listener.onItemClick(thisDialog, (BaseAdapter)a_parent.getAdapter(), a_iPosition);
                }
            }
            
        });
	}
	
	/**
	 * Only checks a row, never unchecks it. In single-choice mode this clears the previous choice,
	 * and with CHOICE_MODE_NONE it has no effect.
	 */
	public void setCheckedItemAtPosition(int a_iPos)
	{
        m_vListView.setItemChecked(a_iPos, true);
	}
	
	public int getCheckedItemPosition()
	{
	    // Returns ListView.INVALID_POSITION when nothing is checked or the choice mode is not
	    // single choice.
	    return m_vListView.getCheckedItemPosition();
	}
	
	public boolean[] getCheckedItemList()
	{
	    // Needs an adapter from setListView, or getAdapter() returns null; the array has one entry
	    // per adapter row.
	    int iCount = m_vListView.getAdapter().getCount();
	    boolean[] arrCheck = new boolean[iCount];
	    
	    for( int i = 0; i < iCount; ++i )
	    {
	        arrCheck[i] = m_vListView.isItemChecked(i);
	    }
	    
	    return arrCheck;
	}
	
	public void setCheckedItem(boolean[] arrCheck)
	{
	    int iCount = m_vListView.getAdapter().getCount();
	    
	    for( int i = 0; i < iCount; ++i )
        {
	        // A shorter array leaves the later rows unchanged, and extra array entries are
	        // ignored.
	        if( i < arrCheck.length )
	        {
	            m_vListView.setItemChecked(i, arrCheck[i]);
	        }
        }
	}
	
	/**
	 * Each branch needs its button visible, so labels and listeners for hidden buttons are
	 * dropped. A non-null listener replaces the default dismiss and must close the dialog itself
	 * if that is wanted.
	 */
	private void setButton(String label, final OnClickListener listener, int button_id) {
		if (button_id == DialogInterface.BUTTON_POSITIVE && m_vPositiveBtn.getVisibility() == View.VISIBLE) {
			m_vPositiveBtn.setText(label);
			m_vPositiveBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				    if( listener == null )
				    {
				        CustomDialog.this.dismiss();
				    }
				    else
				    {
					    listener.onClick(thisDialog, DialogInterface.BUTTON_POSITIVE);
				    }
				}
			});
		} else if (button_id == DialogInterface.BUTTON_NEGATIVE && m_vNegativeBtn.getVisibility() == View.VISIBLE) {
			m_vNegativeBtn.setText(label);
			m_vNegativeBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				    if( listener == null )
                    {
                        CustomDialog.this.dismiss();
                    }
                    else
                    {
                        listener.onClick(thisDialog, DialogInterface.BUTTON_NEGATIVE);
                    }
				}
			});
		}
	}
}
