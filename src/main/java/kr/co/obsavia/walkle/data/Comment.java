/*
 * One comment in a thread, mapped from JSON by Gson through the SerializedName keys, with its
 * replies nested as Comment objects of the same type. The three fields without a key have no
 * SerializedName, so Gson matches them by field name, and callers set them to track list state
 * such as the parent and the last or "more" row. clone rebuilds a comment from the ten constructor
 * values only.
 */
package kr.co.obsavia.walkle.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Comment extends BaseResponse {

    @SerializedName("seq")
    private String seq;

    @SerializedName("writer_id")
    private String writerId;

    @SerializedName("writer_name")
    private String writerName;

    @SerializedName("writer_img")
    private String writerImgUrl;

    @SerializedName("reg_date")
    private String regDate;

    @SerializedName("content")
    private String content;

    /**
     * An integer value stored with the comment under the "record" key.
     */
    @SerializedName("record")
    private int record;

    @SerializedName("is_footPrint")
    private boolean isFootPrint;

    @SerializedName("isComment")
    private boolean isComment;

    /**
     * Nested replies, each a full Comment that can itself hold replies.
     */
    @SerializedName("reply")
    private ArrayList<Comment> reply;

    /**
     * Kept apart from the reply list, and hasSubComment reads only this count.
     */
    @SerializedName("replySize")
    private int replySize;

    private boolean isLastComment;

    private boolean isMoreComment;

    private String parentSeq;


    /**
     * Gson uses a no-argument constructor when one exists, so strings missing from the JSON stay
     * empty rather than null and the reply list starts empty. Booleans default to false and
     * replySize to 0.
     */
    public Comment() {
        this.seq = "";
        this.writerId = "";
        this.writerName = "";
        this.writerImgUrl = "";
        this.regDate = "";
        this.content = "";
        this.record = 0;
        this.reply = new ArrayList<Comment>();
    }

    /**
     * Leaves replySize, isLastComment, isMoreComment and parentSeq at their defaults of 0, false,
     * false and null.
     */
    public Comment(String seq, String writerId, String writerName, String writerImgUrl, String regDate, String content, int record, ArrayList<Comment> reply, boolean isFootPrint, boolean isComment) {
        this.seq = seq;
        this.writerId = writerId;
        this.writerName = writerName;
        this.writerImgUrl = writerImgUrl;
        this.regDate = regDate;
        this.content = content;
        this.record = record;
        this.reply = reply;
        this.isFootPrint = isFootPrint;
        this.isComment = isComment;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getWriterId() {
        return writerId;
    }

    public void setWriterId(String writerId) {
        this.writerId = writerId;
    }

    public String getWriterName() {
        return writerName;
    }

    public void setWriterName(String writerName) {
        this.writerName = writerName;
    }

    public String getWriterImgUrl() {
        return writerImgUrl;
    }

    public void setWriterImgUrl(String writerImgUrl) {
        this.writerImgUrl = writerImgUrl;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getRecord() {
        return record;
    }

    public void setRecord(int record) {
        this.record = record;
    }

    public ArrayList<Comment> getReply() {
        return reply;
    }

    public void setReply(ArrayList<Comment> reply) {
        this.reply = reply;
    }

    public boolean isFootPrint() {
        return isFootPrint;
    }

    public void setFootPrint(boolean footPrint) {
        isFootPrint = footPrint;
    }

    public boolean isComment() {
        return isComment;
    }

    public void setComment(boolean comment) {
        isComment = comment;
    }

    public int getReplySize() {
        return replySize;
    }

    public void setReplySize(int replySize) {
        this.replySize = replySize;
    }

    /**
     * True only when replySize is positive. A comment whose reply list holds items but whose
     * replySize is 0 returns false.
     */
    public boolean hasSubComment() {
        return replySize > 0;
    }

    public boolean isLastComment() {
        return isLastComment;
    }

    public void setLastComment(boolean lastComment) {
        isLastComment = lastComment;
    }

    public String getParentSeq() {
        return parentSeq;
    }

    public void setParentSeq(String parentSeq) {
        this.parentSeq = parentSeq;
    }

    public boolean isMoreComment() {
        return isMoreComment;
    }

    public void setMoreComment(boolean moreComment) {
        isMoreComment = moreComment;
    }

    /**
     * Goes through the ten-value constructor, so the clone shares the same reply list object with
     * the original. replySize, parentSeq, isLastComment, isMoreComment and the BaseResponse fields
     * are not carried over, so a clone's hasSubComment is false.
     */
    @Override
    public Comment clone() {
        Comment clone = new Comment(seq, writerId, writerName, writerImgUrl, regDate, content, record, reply, isFootPrint, isComment);
        return clone;
    }
}
