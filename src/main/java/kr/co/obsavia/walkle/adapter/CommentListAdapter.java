/*
 * Binds a flat list of comments to a list view, drawing each item with one of two layouts: a
 * top-level comment row or a reply row, chosen by isComment(). Dividers are drawn per group: a
 * comment with replies hides its own divider, and the reply flagged as last shows one, along with
 * a button to load more replies. Each row caches its child views as keyed tags on its root, so a
 * recycled row is rebound without searching again. All taps go to one caller-supplied listener,
 * and each tappable view carries an identifying value in its plain tag.
 */
package kr.co.obsavia.walkle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import kr.co.obsavia.walkle.R;
import kr.co.obsavia.walkle.data.Comment;
import kr.co.obsavia.walkle.ui.RoundImageView;
import kr.co.obsavia.walkle.util.StringUtil;

/**
 * 기능 : 댓글 아이템 어댑터
 */
public class CommentListAdapter extends BaseAdapter {
	
	private Context m_context;
	/**
	 * Held by reference, not copied, so the caller's changes appear once the list is notified.
	 */
	private ArrayList<Comment> m_arrComment;
	/**
	 * One listener serves every tappable view in both layouts. Avatar and name carry the writer
	 * id, the reply button carries the comment seq, and the more button carries the parent seq.
	 */
	private OnClickListener m_objListener;
	
	/**
	 * 기능 : Constructor
	 * @param context - Context
	 * @param arrComment - ArrayList<Comment>
	 * @param listener - OnClickListener
	 */
	public CommentListAdapter(Context context, ArrayList<Comment> arrComment, OnClickListener listener) {
		this.m_context = context;
		this.m_arrComment = arrComment;
		this.m_objListener = listener;
	}

	@Override
	public int getCount() {
		return m_arrComment.size();
	}

	@Override
	public Object getItem(int position) {
		return m_arrComment.get(position);
	}

	/**
	 * Every row reports id 0, so rows are identified only by position.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The item decides the layout. A comment row and a reply row can each receive a recycled
		// view of the other kind, and each builder swaps that view out.
		Comment comment = (Comment) getItem(position);
		
		View view;
		if (comment.isComment()) {
			view = getMainCommentView(position, convertView, parent, comment);
		} else {
			view = getSubCommentView(position, convertView, parent, comment);
		}
		
		// Only the final row gets extra space below it. It is 15 dp turned into pixels, so at
		// density 2.0 it is 30 px. Other rows are reset to 0 because a recycled view may still
		// carry that padding.
		if (position == getCount() - 1) {
			view.setPadding(0, 0, 0, (int)(15 * m_context.getResources().getDisplayMetrics().density));
		} else {
			view.setPadding(0, 0, 0, 0);
		}
		
		return view;
	}

	@SuppressWarnings("deprecation")
	private View getMainCommentView(int position, View convertView, ViewGroup parent, Comment comment) {
		View view = convertView;
		
		// A view whose root id is the reply layout's id cannot be rebound as a comment row, so a
		// fresh comment layout is inflated in its place.
		if (view == null || view.getId() == R.id.SubCommentItem) {
			view = LayoutInflater.from(m_context).inflate(R.layout.item_main_comment, null);
			
			// Each child is stored under its own id as the tag key. Later binds read the tags
			// instead of calling findViewById.
			view.setTag(R.id.MainCommentItem_ProfileImg, view.findViewById(R.id.MainCommentItem_ProfileImg));
			view.setTag(R.id.MainCommentItem_UserName, view.findViewById(R.id.MainCommentItem_UserName));
			view.setTag(R.id.MainCommentItem_RegDate, view.findViewById(R.id.MainCommentItem_RegDate));
			view.setTag(R.id.MainCommentItem_Content, view.findViewById(R.id.MainCommentItem_Content));
			view.setTag(R.id.MainCommentItem_SubCommentBtn, view.findViewById(R.id.MainCommentItem_SubCommentBtn));
			view.setTag(R.id.MainCommentItem_SubCommentCount, view.findViewById(R.id.MainCommentItem_SubCommentCount));
		}
		
		RoundImageView vProfile = (RoundImageView)view.getTag(R.id.MainCommentItem_ProfileImg);
		vProfile.setDefaultImageResId(android.R.color.transparent);
		vProfile.setImageUrl(comment.getWriterImgUrl());
		vProfile.setTag(comment.getWriterId());
		vProfile.setOnClickListener(m_objListener);
		
		TextView vUserName = (TextView)view.getTag(R.id.MainCommentItem_UserName);
		vUserName.setText(comment.getWriterName());
		vUserName.setTag(comment.getWriterId());
		vUserName.setOnClickListener(m_objListener);
		
		TextView vRegDate = (TextView)view.getTag(R.id.MainCommentItem_RegDate);
		vRegDate.setText(StringUtil.calculateTime(comment.getRegDate()));
		
		TextView vContent = (TextView)view.getTag(R.id.MainCommentItem_Content);
		// Footprint items show a generated sentence instead of user text. The record is grouped
		// with commas, so 12345 becomes "12,345", and the resource string must hold one
		// placeholder that accepts a String.
		if (comment.isFootPrint()) {
			String strFootprint = m_context.getString(R.string.UserProfileFragment_Comment_Footprint);
			String strRecord = new DecimalFormat("#,##0").format(comment.getRecord());
			String strContent = String.format(strFootprint, strRecord);
			vContent.setText(strContent);
		} else {
			vContent.setText(comment.getContent());
		}
		
		ViewGroup vSubCommentBtn = (ViewGroup)view.getTag(R.id.MainCommentItem_SubCommentBtn);
		vSubCommentBtn.setOnClickListener(m_objListener);
		// The reply button's tag is this comment's seq, which tells the listener which thread to
		// open.
		vSubCommentBtn.setTag(comment.getSeq());
		
		// The reply button is hidden on items flagged isMoreComment.
		if (comment.isMoreComment()) {
			vSubCommentBtn.setVisibility(View.GONE);
		} else {
			vSubCommentBtn.setVisibility(View.VISIBLE);
		}
		
		TextView vSubCommentCount = (TextView)view.getTag(R.id.MainCommentItem_SubCommentCount);
		// The count badge appears only for a positive reply count, so a comment with 0 replies
		// shows no badge.
		if (comment.getReplySize() > 0) {
			vSubCommentCount.setText(String.valueOf(comment.getReplySize()));
			vSubCommentCount.setVisibility(View.VISIBLE);
		} else {
			vSubCommentCount.setVisibility(View.GONE);
		}
		
		// The divider is not among the cached tags, so it is looked up on every bind.
		View vBottomLine = view.findViewById(R.id.MainCommentItem_BottomLine);
		if (comment.hasSubComment()) {
			vBottomLine.setVisibility(View.GONE);
		} else {
			vBottomLine.setVisibility(View.VISIBLE);
		}
		
		return view;
	}

	private View getSubCommentView(int position, View convertView, ViewGroup parent, Comment comment) {
		View view = convertView;
		
		// The mirror of the comment-row check: a recycled comment-row view is replaced by a
		// freshly inflated reply layout.
		if (view == null || view.getId() == R.id.MainCommentItem) {
			
			view = LayoutInflater.from(m_context).inflate(R.layout.item_sub_comment, null);
			
			view.setTag(R.id.SubCommentItem_ProfileImg, view.findViewById(R.id.SubCommentItem_ProfileImg));
			view.setTag(R.id.SubCommentItem_UserName, view.findViewById(R.id.SubCommentItem_UserName));
			view.setTag(R.id.SubCommentItem_RegDate, view.findViewById(R.id.SubCommentItem_RegDate));
			view.setTag(R.id.SubCommentItem_Content, view.findViewById(R.id.SubCommentItem_Content));
			view.setTag(R.id.SubCommentItem_MoreSubCommentBtn, view.findViewById(R.id.SubCommentItem_MoreSubCommentBtn));
		}
		
		RoundImageView vProfile = (RoundImageView)view.getTag(R.id.SubCommentItem_ProfileImg);
		vProfile.setDefaultImageResourceId(R.drawable.default_picture);
		vProfile.setImageUrl(comment.getWriterImgUrl());
		vProfile.setTag(comment.getWriterId());
		vProfile.setOnClickListener(m_objListener);
		
		TextView vUserName = (TextView)view.getTag(R.id.SubCommentItem_UserName);
		vUserName.setText(comment.getWriterName());
		vUserName.setTag(comment.getWriterId());
		vUserName.setOnClickListener(m_objListener);
		
		TextView vRegDate = (TextView)view.getTag(R.id.SubCommentItem_RegDate);
		vRegDate.setText(StringUtil.calculateTime(comment.getRegDate()));
		
		TextView vContent = (TextView)view.getTag(R.id.SubCommentItem_Content);
		vContent.setText(comment.getContent());
		
		View vBottomLine = view.findViewById(R.id.SubCommentItem_BottomLine);
		View vMoreBtn = view.findViewById(R.id.SubCommentItem_MoreSubCommentBtn);
		// Only the last reply in a group draws the divider and may show the more button. Every
		// other reply hides both.
		if (comment.isLastComment()) {
			
			// The button needs more than five replies and no isMoreComment flag. With 8 replies it
			// shows and carries the parent seq. With exactly 5 it stays hidden.
			if (comment.getReplySize() > 5 && !comment.isMoreComment()) {
				vMoreBtn.setVisibility(View.VISIBLE);
				vMoreBtn.setTag(comment.getParentSeq());
				vMoreBtn.setOnClickListener(m_objListener);
			} else {
				vMoreBtn.setVisibility(View.GONE);
			}
			vBottomLine.setVisibility(View.VISIBLE);
		} else {
			vMoreBtn.setVisibility(View.GONE);
			vBottomLine.setVisibility(View.GONE);
		}
		
		return view;
	}
	
}
