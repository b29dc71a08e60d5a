/*
 * Gson reads the JSON array commentList into commentList. When the answer has no such key the
 * field stays null, so getCommentList can return null.
 */
package kr.co.obsavia.walkle.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of a comment board: each comment followed by its shown replies.
 */
public class CommentResponse extends BaseResponse {

    @SerializedName("commentList")
    private ArrayList<Comment> commentList;

    public ArrayList<Comment> getCommentList() {
        return commentList;
    }
}
