/*
 * Feeds an ExpandableListView where each group holds a list of user profiles. Group rows show a
 * label; only the first group can show an empty-favorites message and an add-Facebook-friends
 * button, whose clicks go to the caller's listener. Child rows show a profile image, a name,
 * today's steps and distance with the update time, and an icon marking the current user or a
 * Facebook friend. Rows are reused through convertView, with their subviews cached as tags keyed
 * by their own ids.
 */
package kr.co.obsavia.walkle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import kr.co.obsavia.walkle.R;
import kr.co.obsavia.walkle.data.MyProfile;
import kr.co.obsavia.walkle.data.Profile;
import kr.co.obsavia.walkle.data.RecordData;
import kr.co.obsavia.walkle.data.WorldWideListGroupData;
import kr.co.obsavia.walkle.sensor.StepService;
import kr.co.obsavia.walkle.ui.RoundImageView;
import kr.co.obsavia.walkle.util.StringUtil;

public class WorldWideExpandableAdapter extends BaseExpandableListAdapter{

    // Widgets
    private Context m_context;

    // Data source
    private ArrayList<WorldWideListGroupData> m_arrListData;

    // Button listener
    private View.OnClickListener m_objListener;


    public WorldWideExpandableAdapter(Context context, ArrayList<WorldWideListGroupData> arrListData, View.OnClickListener objListener) {
        this.m_context = context;
        // The list is held by reference, so changes made to it by the caller are what the adapter
        // reads.
        this.m_arrListData = arrListData;
        this.m_objListener = objListener;
    }


    // 자식 아이템 반환
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Indexes the group's user list directly; both positions must be in range.
        return m_arrListData.get(groupPosition).getArrUsers().get(childPosition);
    }


    // 자식 아이템 Id 반환
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // All ids are 0, which fits hasStableIds returning false.
        return 0;
    }


    // 자식 아이템 뷰 생성
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        View view = convertView;
        if(view == null) {
            // Subviews are stored as tags under their own ids, so findViewById runs only when a
            // row is first inflated.
            view = LayoutInflater.from(m_context).inflate(R.layout.item_world_wide_child, null);
            view.setTag(R.id.WorldWideChildItem_ProfileImg, view.findViewById(R.id.WorldWideChildItem_ProfileImg));
            view.setTag(R.id.WorldWideChildItem_UserName, view.findViewById(R.id.WorldWideChildItem_UserName));
            view.setTag(R.id.WorldWideChildItem_Record, view.findViewById(R.id.WorldWideChildItem_Record));
            view.setTag(R.id.WorldWideChildItem_Icon, view.findViewById(R.id.WorldWideChildItem_Icon));
        }

        // 새롭게 전개할 뷰 정보
        Profile userProfile = (Profile)getChild(groupPosition, childPosition);

        // 프로필 이미지 설정
        RoundImageView vProfileImg = (RoundImageView)view.getTag(R.id.WorldWideChildItem_ProfileImg);
        // Set on every bind, because a reused row would otherwise keep its previous image until
        // the new one loads.
        vProfileImg.setDefaultImageResId(android.R.color.transparent);       // 로딩되기 전까지 표시할 이미지 ( 투명 )
        vProfileImg.setImageUrl(userProfile.getProfileImgUrl());

        // 유저 이름 설정
        TextView vUserName = (TextView)view.getTag(R.id.WorldWideChildItem_UserName);
        vUserName.setText(userProfile.getUserName());

        // 기록 텍스트 설정   (  "걸음 수 / 거리 km (업데이트 시간)"  )
        TextView vRecord = (TextView)view.getTag(R.id.WorldWideChildItem_Record);
        RecordData recordData = userProfile.getRecordData();
        if(recordData == null) {
            // A missing record is replaced with a default RecordData so the text below can still
            // be built.
            recordData = new RecordData();
        }
        String stepCount = new DecimalFormat("#,##0").format(recordData.getToday());
        float distanceMeter = recordData.getToday() * StepService.STRIDE_METER;
        // Meters from steps times STRIDE_METER, divided by 1000 to show km with one decimal.
        String distance = String.format("%.1f km", distanceMeter/1000);
        vRecord.setText(stepCount + " / " + distance + " (" +  StringUtil.convertTimeInMonths(recordData.getUpdateDate()) + ")");

        // 아이콘 설정
        ImageView vIcon = (ImageView)view.getTag(R.id.WorldWideChildItem_Icon);

        // Me, Facebook friend, empty icon
        if (userProfile.getUserId().equalsIgnoreCase(MyProfile.getInstance().getUserId())) {
            // The current user is matched by a case-insensitive id comparison and takes precedence
            // over the friend icon.
            vIcon.setImageResource(R.drawable.ic_me);
        }
        else if(userProfile.isFacebookFriend()) {
            vIcon.setImageResource(R.drawable.ic_facebook_friend);
        }
        else {
            // Clears the icon so a reused row does not keep a previous user's icon.
            vIcon.setImageBitmap(null);
        }

        return view;
    }


    // 자식 아이템 개수 반환
    @Override
    public int getChildrenCount(int groupPosition) {
        // The group count and child counts come straight from the list's current contents.
        return m_arrListData.get(groupPosition).getArrUsers().size();
    }


    // 부모(그룹) 아이템 반환
    @Override
    public Object getGroup(int groupPosition) {
        return m_arrListData.get(groupPosition);
    }


    // 부모 아이템 개수 반환
    @Override
    public int getGroupCount() {
        return m_arrListData.size();
    }


    // 부모 아이템 Id 반환
    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }


    // 부모 아이템 뷰 생성
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        View view = convertView;
        if(view == null) {
            // Uses the same tag caching as child rows.
            view = LayoutInflater.from(m_context).inflate(R.layout.item_world_wide_group, null);
            view.setTag(R.id.WorldWideGroupItem_Label, view.findViewById(R.id.WorldWideGroupItem_Label));
            view.setTag(R.id.WorldWideGroupItem_NoFavoriteListMsg, view.findViewById(R.id.WorldWideGroupItem_NoFavoriteListMsg));
            view.setTag(R.id.WorldWideGroupItem_AddFacebookFriendBtn, view.findViewById(R.id.WorldWideGroupItem_AddFacebookFriendBtn));
        }

        // 그룹 데이터 불러오기
        WorldWideListGroupData group = (WorldWideListGroupData)getGroup(groupPosition);

        // 그룹 타이틀 설정
        TextView vLabel = (TextView)view.getTag(R.id.WorldWideGroupItem_Label);
        vLabel.setText(group.getLabel());

        // 즐겨찾기가 없을 때 출력하는 메세지
        TextView vNoFavorite = (TextView)view.getTag(R.id.WorldWideGroupItem_NoFavoriteListMsg);

        // Facebook 친구 데이터를 추가하는 버튼
        ViewGroup vAddFacebookFriendBtn = (ViewGroup)view.getTag(R.id.WorldWideGroupItem_AddFacebookFriendBtn);
        // The listener is attached on every bind, even when the button is hidden.
        vAddFacebookFriendBtn.setOnClickListener(m_objListener);

        // 첫번째 그룹일떄는 무조건 즐겨찾기
        if(groupPosition == 0) {
            // 즐겨찾기 유저 없을 때 보여주는 메세지
            if(getChildrenCount(groupPosition) > 0) {
                // The message shows only when the first group has no users.
                vNoFavorite.setVisibility(View.GONE);
            }
            else {
                vNoFavorite.setVisibility(View.VISIBLE);
            }

            // Facebook 친구데이터 추가버튼
            if(MyProfile.getInstance().isHasFid()) {
                // The button is hidden once MyProfile reports a Fid.
                vAddFacebookFriendBtn.setVisibility(View.GONE);
            }
            else {
                vAddFacebookFriendBtn.setVisibility(View.VISIBLE);
            }
        }

        // 그외에는 즐겨찾기 아닌 그룹이므로 안보이게
        else {
            // Both views are hidden explicitly, because a reused view may come from the first
            // group with them visible.
            vNoFavorite.setVisibility(View.GONE);
            vAddFacebookFriendBtn.setVisibility(View.GONE);
        }

        return view;
    }


    // Stable ID 반환 여부
    @Override
    public boolean hasStableIds() {
        // Ids are not stable, since every id is 0.
        return false;
    }


    // 지정한 위치의 자식이 선택가능 여부
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected.
        return true;
    }
}
