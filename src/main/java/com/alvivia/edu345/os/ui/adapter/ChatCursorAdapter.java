/*
 * Binds rows of a chat-message cursor to one list-item layout that holds both a sent bubble and a
 * received bubble. newView inflates that layout and caches its child views in a ChatViewHolder.
 * bindView first hides every content view, then shows the side chosen by comparing the sender with
 * the current user id and loads the avatar. It then dispatches on message_type to a handler that
 * reveals and fills only its own views, sets the timestamp by peeking at the previous row, and for
 * sent rows sets the send-status views. Images load through AsyncImageLoader and attachments
 * through FileUtils, while voice playback goes through the shared CustomMediaPlayer. The id of the
 * playing voice message is kept in a static field so a rebound row can restore its animation.
 */
package com.alvivia.edu345.os.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.text.Spannable;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.ChatCommonBiz;
import com.alvivia.edu345.os.data.MsgBiz;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.entity.msg.FileBody;
import com.alvivia.edu345.os.entity.msg.LocationBody;
import com.alvivia.edu345.os.entity.msg.NoticeBody;
import com.alvivia.edu345.os.entity.msg.VoiceBody;
import com.alvivia.edu345.os.ui.BaiduMapActivity;
import com.alvivia.edu345.os.ui.ContextMenu;
import com.alvivia.edu345.os.ui.FriendDetailActivity;
import com.alvivia.edu345.os.ui.service.CustomMediaPlayer;
import com.alvivia.edu345.os.util.ActivityUtils;
import com.alvivia.edu345.os.util.AsyncImageLoader;
import com.alvivia.edu345.os.util.DateUtils;
import com.alvivia.edu345.os.util.JsonUtil;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.SmileUtil;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.ThreadPoolFactory;
import com.alvivia.edu345.os.util.UI;
import com.alvivia.edu345.os.util.file.FileUtils;

import java.util.Locale;

/**
 * Cursor adapter<br>
 * 
 * 
 */
public class ChatCursorAdapter extends CursorAdapter {

    /**
     * Base prefixed to relative server paths of message images, files and voice clips; taken from
     * the stored user's msgUploadUrl, or a fixed default when no user entity is stored.
     */
    private String mImagePathHost;
    /**
     * The list this adapter feeds; voice callbacks search it by tag to find the icon of a message,
     * because the row bound earlier may since have been recycled.
     */
    private ListView mListView;

    /**
     * Used to start activities; image, text and file long presses cast it to Activity, so those
     * need an Activity context.
     */
    private Context mContext;
    /**
     * Rows whose message_from equals this id are drawn on the sent side, all others (including a
     * null sender) on the received side.
     */
    private String curUserId;
    private LayoutInflater inflater;
    private AsyncImageLoader mImageLoader;
    /**
     * Process-wide player singleton, shared by every row and every adapter instance.
     */
    private CustomMediaPlayer mediaPlayer;

    /**
     * Passing true to the base constructor makes CursorAdapter watch the cursor for content
     * changes and refresh itself, so new or updated messages show without the caller swapping
     * cursors.
     */
    public ChatCursorAdapter(Context context, ListView listView, Cursor c, String userId) {
        super(context, c, true);
        // When no user entity is stored, the fixed default host below is used for every image,
        // file and voice path.
        UserEntity userEntity = PreferencesUtil.getUserEntity(context);
        if (userEntity == null) {
            mImagePathHost = "http://chat.example:345";
        } else {
            mImagePathHost = userEntity.msgUploadUrl;

        }
        mListView = listView;
        mContext = context;
        this.inflater = LayoutInflater.from(context);
        curUserId = userId;
        mImageLoader = new AsyncImageLoader(context);
        mediaPlayer = CustomMediaPlayer.getInstance();
    }

    @Override
    public void bindView(View view, Context context, final Cursor cursor) {
        // The holder was attached in newView, and a recycled view keeps it, so any child view may
        // still show state from another message; hideOpView resets that before anything is drawn.
        final ChatViewHolder holder = (ChatViewHolder) view.getTag();
        // This is the row's _id column value, not its list position; only an _id of 0 makes the
        // timestamp show without comparing against the previous row.
        int pos = cursor.getInt(cursor.getColumnIndex("_id"));
        final int type = cursor.getInt(cursor.getColumnIndex("message_type"));
        final String msgid = cursor.getString(cursor.getColumnIndex("message_id"));
        final int status = cursor.getInt(cursor.getColumnIndex("msg_send_sta"));
        final String from = cursor.getString(cursor.getColumnIndex("message_from"));
        String photo = cursor.getString(cursor.getColumnIndex("message_fromphoto"));
        String headImage = StringHelper.disposeImg(photo);
        // The lower-cased string is used both as the cache key and as the avatar view's tag that
        // the load callback checks.
        headImage = headImage.toLowerCase(Locale.getDefault());

        boolean isSent = from != null && from.equals(curUserId);

        // 1 means sent and 0 means received; every handler uses it to choose between the sent and
        // received copies of its views.
        final int direct = isSent ? 1 : 0;
        // 隐藏所有显示
        hideOpView(holder);
        // 显示公共布局
        if (direct == 0) {
            UI.hideView(holder.relSent);
            UI.showView(holder.relReceiver);
        } else {
            UI.hideView(holder.relReceiver);
            UI.showView(holder.relSent);
        }

        TextView tvName;
        if (direct == 0)
            tvName = holder.tvRecvName;
        else
            tvName = holder.tvSentName;
        String name = cursor.getString(cursor.getColumnIndex("message_fromname"));
        tvName.setText(name);

        // Avatars are cached under the ".header" namespace, separate from the ".message" namespace
        // used for message images and files.
        Bitmap bitmap = mImageLoader.getBitmapFromCache(headImage, ".header");
        ImageView ivHead;
        if (direct == 1)
            ivHead = holder.ivSentHead;
        else
            ivHead = holder.ivRecvHead;
        // Clicking either avatar opens the sender's detail screen, passing message_from as
        // _item_id.
        ivHead.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("_item_id", from);
                intent.setClass(mContext, FriendDetailActivity.class);
                mContext.startActivity(intent);

            }
        });
        // The tag is set even on a cache hit so that a load still pending from an earlier bind of
        // this recycled view finds a different tag and is dropped.
        ivHead.setTag(headImage);
        // On a cache miss the header is loaded in the background and set on the captured view
        // while that view still shows this header.
        if (bitmap == null) {
            final ImageView headView = ivHead;
            final String headKey = headImage;
            mImageLoader.loadImage(".header", headImage, new AsyncImageLoader.OnImageLoadListener() {

                @Override
                public void onImageLoad(String imageUrl, Bitmap bm, String loadType) {
                    if (bm != null && headKey.equals(headView.getTag())) {
                        headView.setImageBitmap(bm);
                    }
                }

                @Override
                public void onError(String imageUrl, String loadType) {
                }
            });
        } else
            ivHead.setImageBitmap(bitmap);

        // Types 1 to 5 and 13 go to their own handlers, 7 to 11 to the notice handler, and every
        // other value falls back to text; for example a type 12 row is drawn as text with
        // message_body as its content.
        switch (type) {
            case 1:
                handleTextMessage(cursor, holder, direct);
                break;
            case 2:
                handleImageMessage(cursor, holder, direct);
                break;
            case 3:
                handleVoiceMessage(cursor, holder, view);
                break;
            case 4:
                handleVideoMessage(cursor, holder, direct);
                break;
            case 5:
                handleFileMessage(cursor, holder, direct);
                break;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                // 通知总是显示在接收方
                UI.hideView(holder.relSent);
                // This overrides the side chosen above, so a notice from the current user still
                // appears on the received side; the status block at the end of bindView still uses
                // direct, not this override.
                UI.showView(holder.relReceiver);
                handleNoticeMessage(cursor, holder, direct);
                break;
            case 13:
                handleLocationMessage(cursor, holder, direct);
                break;
            default:
                handleTextMessage(cursor, holder, direct);
                break;
        }

        // Looked up directly rather than through the holder; the timestamp is shown or hidden on
        // every bind, so recycled state does not carry over.
        TextView timestamp = (TextView) view.findViewById(R.id.timestamp);

        String curTime = cursor.getString(cursor.getColumnIndex("message_lastdate"));

        if (pos == 0) {
            String timeString = DateUtils.formatToSortDate(context, curTime);
            timestamp.setText(timeString);
            timestamp.setVisibility(View.VISIBLE);
        } else {
            // Peeking at the previous row moves the shared cursor, so it is moved forward again to
            // point back at this row before bindView returns; on the first row moveToPrevious
            // returns false and the time is always shown.
            if (cursor.moveToPrevious()) {
                String prveTime = cursor.getString(cursor.getColumnIndex("message_lastdate"));
                // Consecutive messages that DateUtils judges close enough share one visible time:
                // the later row hides its timestamp and only the earlier one shows it.
                if (DateUtils.isCloseEnough(curTime, prveTime)) {
                    timestamp.setVisibility(View.GONE);
                } else {
                    String timeString = DateUtils.formatToSortDate(context, curTime);
                    timestamp.setText(timeString);
                    timestamp.setVisibility(View.VISIBLE);
                }
                cursor.moveToNext();
            } else {
                String timeString = DateUtils.formatToSortDate(context, curTime);
                timestamp.setText(timeString);
                timestamp.setVisibility(View.VISIBLE);
            }
        }
        // Received rows keep the status icon and spinner hidden by hideOpView; only sent rows get
        // a retry click and status-driven visibility.
        if (direct == 1) {
            final Context ctx = context;
            holder.msgStatus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Re-sends the stored message by its id; the click only matters while the icon
                    // is visible, which here means status 2.
                    ChatCommonBiz.sendMsgToServById(ctx, msgid);
                }
            });
            // Status 0 shows the spinner, 1 hides both views, 2 shows the status icon; any other
            // value leaves both hidden as hideOpView left them.
            switch (status) {
                case 0:
                    holder.sentProgressBar.setVisibility(View.VISIBLE);
                    holder.msgStatus.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.sentProgressBar.setVisibility(View.GONE);
                    holder.msgStatus.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.sentProgressBar.setVisibility(View.GONE);
                    holder.msgStatus.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        // Runs only when the list has no view to recycle; each inflated view gets one holder, so
        // bindView reads children from the tag instead of searching the view tree on every bind.
        ChatViewHolder holder = new ChatViewHolder();

        View view = inflater.inflate(R.layout.chat_item, parent, false);

        holder.tvRecvName = (TextView) view.findViewById(R.id.tv_recv_name);
        holder.tvSentName = (TextView) view.findViewById(R.id.tv_sent_name);

        holder.tvRecvText = (TextView) view.findViewById(R.id.tv_recv_content);
        holder.tvSentText = (TextView) view.findViewById(R.id.tv_sent_content);

        holder.relReceiver = (RelativeLayout) view.findViewById(R.id.relative_receiver);
        holder.relSent = (RelativeLayout) view.findViewById(R.id.relative_sent);
        holder.rowRecvContent = (FrameLayout) view.findViewById(R.id.row_recv_content);

        holder.ivRecvHead = (ImageView) view.findViewById(R.id.iv_recv_head);
        holder.ivSentHead = (ImageView) view.findViewById(R.id.iv_sent_head);

        holder.frameRecvImg = (FrameLayout) view.findViewById(R.id.frame_recv_img);
        holder.ivRecvImg = (ImageView) view.findViewById(R.id.iv_recv);

        holder.frameSentImg = (FrameLayout) view.findViewById(R.id.frame_sent_img);
        holder.ivSentImg = (ImageView) view.findViewById(R.id.iv_sent);

        holder.frameRecvLoc = (FrameLayout) view.findViewById(R.id.frame_recv_location);
        holder.tvRecvLoc = (TextView) view.findViewById(R.id.tv_recv_location);

        holder.frameSentLoc = (FrameLayout) view.findViewById(R.id.frame_sent_location);
        holder.tvSentLoc = (TextView) view.findViewById(R.id.tv_sent_location);

        holder.relRecvVoice = (RelativeLayout) view.findViewById(R.id.rel_recv_voice);
        // The sent voice container is a LinearLayout while the received one is a RelativeLayout;
        // each cast must match the type in chat_item or inflation-time binding throws.
        holder.relSentVoice = (LinearLayout) view.findViewById(R.id.rel_sent_voice);
        holder.frameRecvVoice = (FrameLayout) view.findViewById(R.id.frame_recv_voice);
        holder.frameSentVoice = (FrameLayout) view.findViewById(R.id.frame_sent_voice);
        holder.ivRecvVoice = (ImageView) view.findViewById(R.id.iv_recv_voice);
        holder.ivSentVoice = (ImageView) view.findViewById(R.id.iv_sent_voice);
        holder.ivUnreadVoice = (ImageView) view.findViewById(R.id.iv_unread_voice);

        holder.tvRecvLen = (TextView) view.findViewById(R.id.tv_recv_length);
        holder.tvSentLen = (TextView) view.findViewById(R.id.tv_sent_length);

        holder.llRecvFile = (LinearLayout) view.findViewById(R.id.ll_recv_file);
        holder.tvRecvFileName = (TextView) view.findViewById(R.id.tv_recv_file_name);
        holder.tvRecvSize = (TextView) view.findViewById(R.id.tv_recv_file_size);
        holder.tvRecvState = (TextView) view.findViewById(R.id.tv_recv_file_state);

        holder.llSentFile = (LinearLayout) view.findViewById(R.id.ll_sent_file);
        holder.tvSentFileName = (TextView) view.findViewById(R.id.tv_sent_file_name);
        holder.tvSentSize = (TextView) view.findViewById(R.id.tv_sent_file_size);
        holder.tvSentState = (TextView) view.findViewById(R.id.tv_sent_file_state);

        holder.layoutNotice = (LinearLayout) view.findViewById(R.id.layout_notice);
        holder.tvHeader = (TextView) view.findViewById(R.id.tv_header);
        holder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
        holder.tvContent = (TextView) view.findViewById(R.id.tv_content);
        holder.imgNotice = (ImageView) view.findViewById(R.id.img_notice);
        holder.tvTime = (TextView) view.findViewById(R.id.tv_time);

        holder.recvProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        holder.tvPercentage = (TextView) view.findViewById(R.id.percentage);
        holder.msgStatus = (ImageView) view.findViewById(R.id.msg_status);
        holder.tvAck = (TextView) view.findViewById(R.id.tv_ack);
        holder.tvDelivered = (TextView) view.findViewById(R.id.tv_delivered);

        holder.sentProgressBar = (ProgressBar) view.findViewById(R.id.pb_sending);
        // bindView reads this tag back and casts it without a null check, so every view bound by
        // this adapter must come from this method.
        view.setTag(holder);
        return view;
    }

    /**
     * 处理图片信息
     * 
     * @param cursor
     * @param holder
     * @param direct
     */
    private void handleImageMessage(Cursor cursor, final ChatViewHolder holder, final int direct) {

        // Both image frames are shown, but only the one inside the side made visible by bindView
        // is seen, because its parent layout hides the other.
        UI.showView(holder.frameRecvImg);
        UI.showView(holder.frameSentImg);

        // message_body holds the server path of the full image, message_ext a thumbnail path, and
        // msg_local_path a local file path that may be empty.
        String servPath = cursor.getString(cursor.getColumnIndex("message_body"));
        // 本地路径
        String filePath = cursor.getString(cursor.getColumnIndex("msg_local_path"));
        String thumUrl = cursor.getString(cursor.getColumnIndex("message_ext"));
        final String msgId = cursor.getString(cursor.getColumnIndex("message_id"));
        // 加载原始图片的路径

        final String loadPath;
        // loadPath is what a click opens: the local file when one is recorded, otherwise the full
        // image path joined to mImagePathHost.
        if (StringHelper.isEmpty(filePath)) {
            loadPath = StringHelper.disposeImg(mImagePathHost, servPath);
        } else {
            loadPath = filePath;
        }
        // 加载缩符图
        if (StringHelper.isEmpty(filePath)) {
            filePath = StringHelper.disposeImg(mImagePathHost, thumUrl);
            if (StringHelper.isEmpty(filePath)) {
                filePath = StringHelper.disposeImg(mImagePathHost, servPath);
            }
        }
        ImageView picture;
        if (direct == 0)
            picture = holder.ivRecvImg;
        else
            picture = holder.ivSentImg;

        // The placeholder is set first so a recycled view does not keep showing another message's
        // picture while this one loads.
        picture.setImageResource(R.mipmap.default_annex_image);
        // The click handler below only acts when this tag is non-null, so a row whose display path
        // stays null does not react to clicks.
        picture.setTag(filePath);

        if (!StringHelper.isEmpty(filePath)) {
            Bitmap bmp = mImageLoader.getBitmapFromCache(filePath, ".message");
            if (bmp == null) {
                final ImageView pictureView = picture;
                // On a cache miss the bitmap is set when it arrives and notifyDataSetChanged then
                // rebinds the visible rows, which look the image up again.
                mImageLoader.loadImage(".message", filePath, new AsyncImageLoader.OnImageLoadListener() {

                    @Override
                    public void onImageLoad(String imageUrl, Bitmap bm, String loadType) {
                        if (bm != null) {
                            pictureView.setImageBitmap(bm);
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(String imageUrl, String loadType) {
                    }
                });
            } else {
                picture.setImageBitmap(bmp);
            }
        }

        picture.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 长按消息处理
                Intent intent = new Intent();
                intent.setClass(mContext, ContextMenu.class);
                intent.putExtra("_item_id", msgId);
                // Type 2 and request code 3 identify an image-message menu to the activity's
                // result handling.
                intent.putExtra("_type", 2);
                ((Activity) mContext).startActivityForResult(intent, 3);

                // Returning true consumes the long press, so the click listener does not also
                // fire when the finger lifts.
                return true;
            }
        });
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object obj = v.getTag();
                if (obj != null) {
                    // The overlay is sized from the received image frame's measured size and shown
                    // while the file is being resolved.
                    int width = holder.frameRecvImg.getMeasuredWidth();
                    int height = holder.frameRecvImg.getMeasuredHeight();
                    showProgress(holder, width, height);
                    // An existing file at loadPath opens immediately; otherwise the file is
                    // downloaded into the ".message" folder and the local copy, named from the
                    // URL, is opened.
                    if (FileUtils.isExist(loadPath)) {
                        hideProgress(holder);
                        ActivityUtils.openFileActivity(mContext, loadPath);
                    } else {
                        FileUtils.asyncLoadServFile(loadPath, ".message", new FileUtils.FileLoadCallback() {
                            @Override
                            public void success(String actionUrl) {
                                hideProgress(holder);
                                String localPath = FileUtils.getFullName(".message", FileUtils.toFileName(actionUrl));
                                ActivityUtils.openFileActivity(mContext, localPath);
                            }

                            @Override
                            public void progress(String filePath, long max, long curLen) {
                                // Multiplying before dividing keeps precision: with max 2000 and
                                // curLen 500 this gives 100 * 500 / 2000 = 25, whereas 500 / 2000
                                // alone would truncate to 0.
                                String progressText = "" + 100L * curLen / max;
                                holder.tvPercentage.setText(progressText);
                            }

                            @Override
                            public void fail(String filePath, int errorCode) {
                                // On failure the overlay is hidden and nothing is opened.
                                hideProgress(holder);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 处理地址信息
     * 
     * @param cursor
     * @param holder
     * @param direct
     */
    private void handleLocationMessage(Cursor cursor, ChatViewHolder holder, int direct) {

        // Both location frames are shown; which one is seen depends on the side bindView made
        // visible.
        UI.showView(holder.frameRecvLoc);
        UI.showView(holder.frameSentLoc);
        final String address = cursor.getString(cursor.getColumnIndex("message_body"));
        // message_body is JSON; its parsed address is shown, while the click passes the raw JSON
        // on as _data.
        LocationBody locBody = JsonUtil.fromJson(address, LocationBody.class);
        TextView tvRecvLoc;
        if (direct == 0)
            tvRecvLoc = holder.tvRecvLoc;
        else
            tvRecvLoc = holder.tvSentLoc;
        tvRecvLoc.setText(locBody.getAddress());
        tvRecvLoc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, BaiduMapActivity.class);
                intent.putExtra("_data", address);
                mContext.startActivity(intent);

            }
        });
    }

    /**
     * 语音消息.
     * 
     * @param cursor
     * @param holder
     */
    private void handleVoiceMessage(Cursor cursor, final ChatViewHolder holder, View view) {
        // Both voice containers are shown and the parent side hides the unused one; the body is
        // JSON parsed into VoiceBody.
        UI.showView(holder.relRecvVoice);
        UI.showView(holder.relSentVoice);

        String body = cursor.getString(cursor.getColumnIndex("message_body"));
        final String msgId = cursor.getString(cursor.getColumnIndex("message_id"));
        final VoiceBody vBody = JsonUtil.fromJson(body, VoiceBody.class);
        int playTime = vBody.playTime;

        String from = cursor.getString(cursor.getColumnIndex("message_from"));

        // Recomputes the direction with the same rule as bindView, since this handler does not
        // receive it as a parameter.
        boolean isSent = from != null && from.equals(curUserId);

        final int direct = isSent ? 1 : 0;

        TextView tvLen;
        if (direct == 0)
            tvLen = holder.tvRecvLen;
        else
            tvLen = holder.tvSentLen;

        ImageView ivVoice;
        if (direct == 0)
            ivVoice = holder.ivRecvVoice;
        else
            ivVoice = holder.ivSentVoice;

        final FrameLayout frameVoice;
        if (direct == 0)
            frameVoice = holder.frameRecvVoice;
        else
            frameVoice = holder.frameSentVoice;

        // The tag is the raw filePath from the body, not the host-joined URL; the path-based
        // animation methods search the list view for exactly this value.
        ivVoice.setTag(vBody.filePath);
        if (direct == 0) {
            holder.ivRecvVoice.setImageResource(R.mipmap.chatfrom_voice_playing);
            // unRead above 0 marks a clip already played, which hides the unread dot;
            // updateVoiceMsg sets it to 1 when playback starts.
            boolean isListen = vBody.unRead > 0;
            if (isListen)
                holder.ivUnreadVoice.setVisibility(View.INVISIBLE);
            else
                holder.ivUnreadVoice.setVisibility(View.VISIBLE);
        } else {
            holder.ivSentVoice.setImageResource(R.mipmap.chatto_voice_playing);
        }
        // 显示语音时长
        if (playTime > 0) {
            // The length is shown in seconds with a double-quote mark, for example playTime 7
            // becomes 7"; zero or negative hides the label.
            tvLen.setText(playTime + "\"");
            tvLen.setVisibility(View.VISIBLE);
        } else
            tvLen.setVisibility(View.INVISIBLE);
        final ImageView voiceView = ivVoice;
        final int voiceDirect = direct;
        frameVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the clip that is currently playing stops it and clears playMsgId; a
                // click on any other clip records it as playing, hides its unread dot and starts
                // it.
                if (CustomMediaPlayer.mPlayStatus == 1 && msgId.equals(playMsgId)) {
                    playMsgId = "";
                    mediaPlayer.stop();
                    clearAnimation(voiceView, voiceDirect);
                } else {
                    playMsgId = msgId;
                    UI.hideView(holder.ivUnreadVoice);
                    updateVoiceMsg(msgId, vBody, voiceView, voiceDirect);
                }
            }
        });

        // Restores the animation state on rebind, so a playing clip scrolled away and back shows
        // its animation again.
        if (CustomMediaPlayer.mPlayStatus == 1 && msgId.equals(playMsgId)) {
            startAnimation(ivVoice, direct);
        } else {
            clearAnimation(ivVoice, direct);
        }
    }

    /**
     * 显示发送中状态
     * 
     * @param msgId
     */
    public void sendMsgInBackground(String msgId, ChatViewHolder holder) {
        // Puts a row into the same state bindView uses for send status 0: spinner visible, status
        // icon hidden.
        holder.msgStatus.setVisibility(View.GONE);
        holder.sentProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * 视频消息.
     * 
     * @param cursor
     * @param holder
     */
    private void handleVideoMessage(Cursor cursor, ChatViewHolder holder, int direct) {

    }

    /**
     * Static, so it is shared across adapter instances and survives rebinding; it is null until
     * the first click, and an empty string after a stop, so equals against a real id fails in both
     * cases.
     */
    private static String playMsgId;

    /**
     * 文本消息.
     * 
     * @param cursor
     * @param holder
     */
    private void handleTextMessage(Cursor cursor, ChatViewHolder holder, int direct) {

        // Both text views are shown; the parent side chosen in bindView decides which one is seen.
        UI.showView(holder.tvRecvText);
        UI.showView(holder.tvSentText);
        final String msgId = cursor.getString(cursor.getColumnIndex("message_id"));
        final String txtBody = cursor.getString(cursor.getColumnIndex("message_body"));

        // Emoji sequences are replaced first and the result is then turned into smiley image
        // spans.
        Spannable span = SmileUtil.getSmiledText(mContext, StringHelper.replaceEmojis(txtBody));
        TextView tvSentText;
        if (direct == 1)
            tvSentText = holder.tvSentText;
        else
            tvSentText = holder.tvRecvText;
        tvSentText.setText(span, TextView.BufferType.SPANNABLE);
        tvSentText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 长按消息处理
                Intent intent = new Intent();
                intent.setClass(mContext, ContextMenu.class);
                intent.putExtra("_item_id", msgId);
                // The raw body, not the spanned text, is passed as _data with type 1.
                intent.putExtra("_data", txtBody);
                intent.putExtra("_type", 1);
                ((Activity) mContext).startActivityForResult(intent, 3);

                // Returning false leaves the long press unconsumed, so the view's other touch
                // handling may still run after the menu is started.
                return false;
            }
        });
    }

    /**
     * 文件消息.
     * 
     * @param cursor
     * @param holder
     * @param direct
     */
    private void handleFileMessage(Cursor cursor, final ChatViewHolder holder, final int direct) {

        // message_body is FileBody JSON; when it is empty or fails to parse, no file views are
        // shown and the row shows only the name and avatar.
        String txtBody = cursor.getString(cursor.getColumnIndex("message_body"));
        final String msgId = cursor.getString(cursor.getColumnIndex("message_id"));
        if (!StringHelper.isEmpty(txtBody)) {
            FileBody fileBody = JsonUtil.fromJson(txtBody, FileBody.class);
            if (fileBody != null) {
                // The host-joined URL is used both as the open or download target and as the
                // source of the local file name.
                final String filePath = StringHelper.disposeImg(mImagePathHost, fileBody.filePath);

                TextView tvName;
                TextView tvSize;
                final TextView tvState;
                LinearLayout layout;
                if (direct == 1) {
                    tvName = holder.tvSentFileName;
                    tvSize = holder.tvSentSize;
                    tvState = holder.tvSentState;
                    layout = holder.llSentFile;
                    UI.showView(holder.llSentFile);
                } else {
                    tvName = holder.tvRecvFileName;
                    tvSize = holder.tvRecvSize;
                    tvState = holder.tvRecvState;
                    layout = holder.llRecvFile;
                    UI.showView(holder.llRecvFile);

                }
                tvName.setText(fileBody.fileName);
                // The byte count is formatted into a human-readable size string for the device's
                // locale.
                tvSize.setText(Formatter.formatFileSize(mContext, fileBody.fileSize));
                layout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // 长按消息处理
                        Intent intent = new Intent();
                        intent.setClass(mContext, ContextMenu.class);
                        intent.putExtra("_item_id", msgId);
                        intent.putExtra("_type", 5);
                        ((Activity) mContext).startActivityForResult(intent, 3);

                        return false;
                    }
                });
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The overlay is sized from the received file layout's measured size on
                        // either side.
                        int width = holder.llRecvFile.getMeasuredWidth();
                        int height = holder.llRecvFile.getMeasuredHeight();
                        showProgress(holder, width, height);
                        if (FileUtils.isExist(filePath)) {
                            hideProgress(holder);
                            ActivityUtils.openFileActivity(mContext, filePath);
                        } else {
                            FileUtils.asyncLoadServFile(filePath, ".message", new FileUtils.FileLoadCallback() {
                                @Override
                                public void success(String actionUrl) {
                                    hideProgress(holder);
                                    // After a download the state label switches to the downloaded
                                    // text before the local copy is opened.
                                    String st1 = mContext.getResources().getString(R.string.have_downloaded);
                                    tvState.setText(st1);
                                    String localPath = FileUtils.getFullName(".message", FileUtils.toFileName(actionUrl));
                                    ActivityUtils.openFileActivity(mContext, localPath);
                                }

                                @Override
                                public void progress(String filePath, long max, long curLen) {
                                    String progressText = "" + 100L * curLen / max;
                                    holder.tvPercentage.setText(progressText);
                                }

                                @Override
                                public void fail(String filePath, int errorCode) {
                                    hideProgress(holder);
                                }
                            });
                        }
                    }
                });
                // Only received files show a download state; the file counts as downloaded if it
                // exists at the URL path itself or under ".message" by its file name.
                if (direct == 0) {
                    String st1 = mContext.getResources().getString(R.string.have_downloaded);
                    String st2 = mContext.getResources().getString(R.string.did_not_download);
                    if (FileUtils.isExist(filePath)) {
                        tvState.setText(st1);
                    } else if (FileUtils.isExist(".message", FileUtils.toFileName(filePath))) {
                        tvState.setText(st1);
                    } else {
                        tvState.setText(st2);
                    }
                }
            }
        }
    }

    /**
     * Hides every content, status, progress and overlay view so each handler starts from a blank
     * row and re-shows only its own views.
     */
    private void hideOpView(ChatViewHolder holder) {
        UI.hideView(holder.frameRecvImg);
        UI.hideView(holder.frameSentImg);

        UI.hideView(holder.llRecvFile);
        UI.hideView(holder.llSentFile);

        UI.hideView(holder.relRecvVoice);
        UI.hideView(holder.relSentVoice);
        UI.hideView(holder.tvRecvText);
        UI.hideView(holder.tvSentText);

        UI.hideView(holder.frameRecvLoc);
        UI.hideView(holder.frameSentLoc);
        UI.hideView(holder.rowRecvContent);
        UI.hideView(holder.msgStatus);
        UI.hideView(holder.sentProgressBar);
        UI.hideView(holder.tvAck);
        UI.hideView(holder.tvDelivered);

        UI.hideView(holder.layoutNotice);
    }

    /**
     * 通知信息
     * 
     * @param cursor
     * @param holder
     * @param direct
     */
    private void handleNoticeMessage(Cursor cursor, final ChatViewHolder holder, int direct) {
        // Type 7 shows the notice header, 10 leaves the header text as it is, and other notice
        // types show the generic header.
        int type = cursor.getInt(cursor.getColumnIndex("message_type"));
        switch (type) {
            case 7:
                holder.tvHeader.setText(R.string.notice);
                break;
            case 10:
                break;
            default:
                holder.tvHeader.setText(R.string.others);
                break;
        }
        // Replaces whatever avatar bindView set with the notice icon and rewrites the received
        // name.
        holder.ivRecvHead.setImageResource(R.mipmap.icon_notic);
        holder.tvRecvName.setText(cursor.getString(cursor.getColumnIndex("message_fromname")));
        // Notice images are resolved against message_websrv rather than mImagePathHost.
        String webSrv = cursor.getString(cursor.getColumnIndex("message_websrv"));
        String time = cursor.getString(cursor.getColumnIndex("message_firstdate"));
        String content = cursor.getString(cursor.getColumnIndex("message_body"));

        // A null body leaves the notice layout hidden as hideOpView left it.
        if (content != null) {
            UI.showView(holder.layoutNotice);
            NoticeBody noticeBody = JsonUtil.fromJson(content, NoticeBody.class);
            holder.tvTitle.setText(noticeBody.title);
            holder.tvContent.setText(noticeBody.content);
            String dt = DateUtils.formatToSortDate(mContext, time);
            // The time line combines the notice's sender text with message_firstdate, not the
            // message_lastdate used for the row timestamp.
            holder.tvTime.setText(noticeBody.sendOwn + " " + dt);
            String filePath = cursor.getString(cursor.getColumnIndex("msg_local_path"));
            // 原来图片地址
            String servPath = noticeBody.filePath;
            // 缩略图地址
            String thumUrl = noticeBody.fileThum;
            // 缩略图
            if (StringHelper.isEmpty(filePath)) {
                filePath = StringHelper.disposeImg(webSrv, thumUrl);
                if (StringHelper.isEmpty(filePath)) {
                    filePath = StringHelper.disposeImg(webSrv, servPath);
                }

            }
            holder.imgNotice.setTag(filePath);
            // With no image path at all the image view is hidden, so the notice shows text only.
            if (StringHelper.isEmpty(filePath)) {
                UI.hideView(holder.imgNotice);
            } else {
                UI.showView(holder.imgNotice);
                holder.imgNotice.setImageResource(R.mipmap.default_annex_image);
                Bitmap bmp = mImageLoader.getBitmapFromCache(filePath, ".message");
                if (bmp == null) {
                    mImageLoader.loadImage(".message", filePath, new AsyncImageLoader.OnImageLoadListener() {

                        @Override
                        public void onImageLoad(String imageUrl, Bitmap bm, String loadType) {
                            if (bm != null) {
                                holder.imgNotice.setImageBitmap(bm);
                                notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onError(String imageUrl, String loadType) {
                        }
                    });
                } else {
                    holder.imgNotice.setImageBitmap(bmp);
                }
            }
            String noticeId;
            // An empty noticeId is stored as an empty string, so the layout's tag is never null.
            if (StringHelper.isEmpty(noticeBody.noticeId)) {
                noticeId = "";
            } else {
                noticeId = noticeBody.noticeId;
            }
            holder.layoutNotice.setTag(noticeId);
            holder.layoutNotice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * Holds the child views of one inflated chat_item, filled only in newView; each row has sent
     * and received copies of most views, and handlers pick one by direction.
     */
    public static class ChatViewHolder {

        TextView tvPercentage;
        TextView tvSentText;
        TextView tvSentLen;
        TextView tvSentLoc;
        FrameLayout frameSentVoice;

        TextView tvSentName;
        ImageView ivSentHead;
        FrameLayout frameSentImg;
        ImageView ivSentImg;
        FrameLayout frameSentLoc;
        LinearLayout relSentVoice;
        ImageView ivSentVoice;

        TextView tvRecvText;
        TextView tvRecvName;
        TextView tvRecvLen;
        TextView tvRecvLoc;
        FrameLayout frameRecvVoice;

        LinearLayout llSentFile;
        LinearLayout llRecvFile;
        TextView tvRecvFileName;
        TextView tvSentFileName;
        TextView tvRecvSize;
        TextView tvRecvState;
        TextView tvSentSize;
        TextView tvSentState;

        ImageView ivRecvHead;
        FrameLayout frameRecvImg;
        ImageView ivRecvImg;
        ImageView imgNotice;
        FrameLayout frameRecvLoc;
        RelativeLayout relRecvVoice;
        TextView tvDelivered;
        TextView tvAck;
        FrameLayout rowRecvContent;
        ImageView msgStatus;
        ImageView ivRecvVoice;
        ImageView ivUnreadVoice;
        LinearLayout layoutNotice;
        TextView tvHeader;
        TextView tvTitle;
        TextView tvContent;
        TextView tvTime;
        RelativeLayout relReceiver;
        RelativeLayout relSent;
        ProgressBar sentProgressBar;
        ProgressBar recvProgressBar;
    }

    /**
     * 开始语音播放动画
     * 
     * @param ivVoice
     */
    private void startAnimation(ImageView ivVoice, int direct) {
        // The voice drawables are expected to be animation lists; the animation only starts when
        // the drawable really is an AnimationDrawable.
        if (direct == 0)
            ivVoice.setImageResource(R.drawable.voice_from_icon);
        else
            ivVoice.setImageResource(R.drawable.voice_to_icon);
        Drawable drawable = ivVoice.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable voiceAnimation = (AnimationDrawable) drawable;
            voiceAnimation.start();
        }
    }

    private void startAnimation(String path, int direct) {
        // findViewWithTag compares tags with equals and only searches attached rows, so a clip
        // whose row has scrolled away is skipped here and restored on rebind through playMsgId.
        View view = mListView.findViewWithTag(path);
        if (view instanceof ImageView) {
            ImageView ivVoice = (ImageView) view;
            startAnimation(ivVoice, direct);
        }
    }

    private void clearAnimation(String path, int direct) {
        View view = mListView.findViewWithTag(path);
        if (view instanceof ImageView) {
            ImageView ivVoice = (ImageView) view;
            clearAnimation(ivVoice, direct);
        }
    }

    private void clearAnimation(ImageView ivVoice, int direct) {
        // Stops any running animation before swapping back to the still icon for the given
        // direction.
        Drawable drawable = ivVoice.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable voiceAnimation = (AnimationDrawable) drawable;
            voiceAnimation.stop();
        }
        if (direct == 0)
            ivVoice.setImageResource(R.mipmap.chatfrom_voice_playing);
        else
            ivVoice.setImageResource(R.mipmap.chatto_voice_playing);
    }

    /**
     * 设置更新消息
     * 
     * @param msgId
     * @param vBody
     * @param ivVoice
     * @param direct
     */
    private void updateVoiceMsg(final String msgId, final VoiceBody vBody, final ImageView ivVoice, final int direct) {
        // Runs on a pool thread because it writes to the message store and may download the clip
        // before playing.
        ThreadPoolFactory.submit(new Runnable() {

            @Override
            public void run() {
                // Marks the clip as played in the VoiceBody shared with the click listener and
                // persists it, so the unread dot stays hidden on later binds.
                vBody.unRead = 1;
                MsgBiz msgBiz = new MsgBiz(mContext);
                msgBiz.updateVoiceMsg(msgId, vBody);
                String filePath = StringHelper.disposeImg(mImagePathHost, vBody.filePath);
                String name = FileUtils.toFileName(filePath);
                // A clip already saved under ".message" with the same file name is played from
                // there; otherwise it is downloaded first and the returned path is played.
                if (FileUtils.isExist(".message", name)) {

                    filePath = FileUtils.getFullName(".message", name);
                } else {
                    filePath = FileUtils.downLoadFile(mContext, filePath, ".message");
                }

                // Player callbacks locate the icon by this raw path, the same value bindView put
                // in the icon's tag.
                final String path = vBody.filePath;

                mediaPlayer.play(mContext, new CustomMediaPlayer.PlayerListener() {
                    @Override
                    public void stop() {
                        clearAnimation(path, direct);
                    }

                    @Override
                    public void duration(int sumtime) {
                        // The animation starts once the player reports the duration and is cleared
                        // when it reports a stop.
                        startAnimation(path, direct);
                    }

                    @Override
                    public void current(int currentPosition) {
                    }
                }, filePath);
            }
        });
    }

    private void hideProgress(ChatViewHolder holder) {
        // Hides the overlay that showProgress displayed.
        UI.hideView(holder.rowRecvContent);
    }

    private void showProgress(ChatViewHolder holder, int width, int height) {
        // Resizes the overlay to the given width and height before showing it, so it covers an
        // area of the size measured from the content it relates to.
        holder.rowRecvContent.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        UI.showView(holder.rowRecvContent);
    }

}
