package com.alvivia.edu345.os.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alvivia.edu345.os.data.ChatCommonBiz;
import com.alvivia.edu345.os.data.MsgBiz;
import com.alvivia.edu345.os.entity.msg.ChatModel;
import com.alvivia.edu345.os.entity.msg.EMMsgType;
import com.alvivia.edu345.os.entity.msg.GroupModel;
import com.alvivia.edu345.os.entity.msg.InitMessage;
import com.alvivia.edu345.os.entity.msg.NoticeBody;
import com.alvivia.edu345.os.ui.NoticeDialogActivity;
import com.alvivia.edu345.os.util.JsonUtil;
import com.alvivia.edu345.os.util.ThreadPoolFactory;
import com.igexin.sdk.PushConsts;

import java.nio.charset.Charset;

/**
 * Receives what the push service sends (declared in the manifest for its action): the client id
 * of this install, kept in MSG_CLIENT_ID for the message-service registration, and pushed
 * messages. A pushed payload is an InitMessage JSON: its groups get their sessions, its messages are
 * stored and update their sessions as fetched ones do, a notice among them is shown in
 * NoticeDialogActivity, and the session list is told to refresh.
 */
public class PermanentReceiver extends BroadcastReceiver {
    public static String MSG_CLIENT_ID;

    @Override
    public void onReceive(final Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        switch (bundle.getInt(PushConsts.CMD_ACTION)) {
            case PushConsts.GET_CLIENTID:
                MSG_CLIENT_ID = bundle.getString("clientid");
                break;
            case PushConsts.GET_MSG_DATA:
                final byte[] payload = bundle.getByteArray("payload");
                if (payload != null) {
                    final Context appContext = context.getApplicationContext();
                    ThreadPoolFactory.submit(new Runnable() {
                        @Override
                        public void run() {
                            onPayload(appContext, new String(payload, Charset.forName("UTF-8")));
                        }
                    });
                }
                break;
        }
    }

    private static void onPayload(Context context, String json) {
        InitMessage message = JsonUtil.fromJson(json, InitMessage.class);
        if (message == null) {
            return;
        }
        if (message.aog_group != null) {
            for (GroupModel group : message.aog_group) {
                ChatCommonBiz.createGroupSession(context, group.group_id);
            }
        }
        if (message.aog_message != null) {
            MsgBiz msgBiz = new MsgBiz(context);
            for (ChatModel chat : message.aog_message) {
                msgBiz.saveCache(chat);
                ChatCommonBiz.updateMsgSession(context, chat.message_groupid, chat.message_from,
                        chat.message_type, chat.message_body);
                if (chat.message_type == EMMsgType.NOTICE) {
                    Intent notice = new Intent(context, NoticeDialogActivity.class);
                    notice.putExtra("_data", JsonUtil.fromJson(chat.message_body, NoticeBody.class));
                    notice.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(notice);
                }
            }
        }
        context.sendBroadcast(new Intent("android.edu345.refresh_session"));
    }
}
