/*
 * Shows one comment with all of its replies, looked up on the server by the sequence passed in the
 * intent extras under KEY_SEQUENCE. The reply is flattened into one list, parent first and replies
 * after, with flags that the adapter reads to mark the final entries. The screen closes when the
 * extras are missing or the request fails.
 */
package kr.co.obsavia.walkle.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import kr.co.obsavia.walkle.R;
import kr.co.obsavia.walkle.adapter.CommentListAdapter;
import kr.co.obsavia.walkle.data.Comment;
import kr.co.obsavia.walkle.network.NetworkAPI;
import kr.co.obsavia.walkle.network.NetworkRequest;
import kr.co.obsavia.walkle.network.NetworkUtil;

public class MoreSubCommentActivity extends BaseActivity implements View.OnClickListener {

    public static final String KEY_SEQUENCE          = "key_sequence";
    private ViewGroup           m_vBackBtn;
    private ListView            m_vList;
    
    private CommentListAdapter  m_adapter;

    private ArrayList<Comment>  m_arrComments;

    private String              m_strSeq;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initControls();
        initListeners();
        checkBundle();
    }
    
    private void initControls() {
        setContentView(R.layout.activity_more_sub_comment);
        m_vBackBtn = (ViewGroup)findViewById(R.id.MoreSubCommentActivity_BackBtn);
        m_vList = (ListView)findViewById(R.id.MoreSubCommentActivity_ListView);
    }

    private void initListeners() {
        m_vBackBtn.setOnClickListener(this);
    }
    
    private void checkBundle() {
        Bundle bundle = getIntent().getExtras();
        // Without extras there is no sequence to request, so the screen closes.
        if (bundle == null) {
            finish();
        } else {
            m_strSeq = bundle.getString(KEY_SEQUENCE);
            requestMoreSubCommentList();
        }
    }
    

    private void requestMoreSubCommentList() {
        NetworkRequest req = new NetworkRequest(this);
        req.addParam("seq", m_strSeq);
        
        req.requestAPI_POST(NetworkAPI.API_MORE_COMMENT_LIST, new NetworkRequest.OnNetworkResponseListener() {
            @Override
            public void onSuccess(String jsonData) {
                Comment response = NetworkUtil.parse(jsonData, Comment.class);

                if(m_arrComments == null){
                    m_arrComments = new ArrayList<Comment>();
                }
                // Cleared so a repeated load replaces the list instead of appending to it.
                m_arrComments.clear();
                // The parent is flagged as having more comments. For example, with three replies
                // the list holds four entries, and only the reply at index 3 is marked as last.
                response.setMoreComment(true);
                m_arrComments.add(response);
                
                ArrayList<Comment> arrReply = response.getReply();
                for(int i= 0; i<arrReply.size(); i++){
                    Comment reply = arrReply.get(i);
                    if(arrReply.size()-1 == i){
                        reply.setLastComment(true);
                        reply.setMoreComment(true);
                    }
                    m_arrComments.add(reply);
                }
                updateCommentList();
            }
            
            @Override
            public void onFailure(VolleyError obj) {
                finish();
            }
        });
    }
    
    private void updateCommentList() {
        // A new adapter is built over the refreshed list on each load.
        m_adapter = new CommentListAdapter(this, m_arrComments, null);
        m_vList.setAdapter(m_adapter);
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.MoreSubCommentActivity_BackBtn) {
            finish();
        }
    }
    

}
