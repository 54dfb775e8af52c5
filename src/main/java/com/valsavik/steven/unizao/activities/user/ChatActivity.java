/*
 * Shows the conversation with the user whose id arrives as "userId" and sends plain text to that
 * user through the Hyphenate chat client. The title uses the EaseUI nickname when one is known,
 * otherwise the raw id. showMessages reloads the whole conversation into the adapter and marks it
 * read. It runs on every resume and after every send, so the list stays current without a message
 * listener.
 */
package com.valsavik.steven.unizao.activities.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.utils.UtilCommonAdapter;
import com.valsavik.steven.unizao.utils.UtilViewHolder;

import java.util.ArrayList;

/**
 * The conversation with extra "userId": its messages, mine on the right, and a box to send text.
 */
public class ChatActivity extends Activity {

	private String userId;
	private EditText et_content;
	private UtilCommonAdapter<EMMessage> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_chat);
		userId = getIntent().getStringExtra("userId");
		EaseUser user = EaseUserUtils.getUserInfo(userId);
		((TextView) findViewById(R.id.tv_title)).setText(user != null && user.getNick() != null ? user.getNick() : userId);
		et_content = (EditText) findViewById(R.id.et_content);
		adapter = new UtilCommonAdapter<EMMessage>(this, new ArrayList<EMMessage>(), R.layout.adapter_chat) {
			@Override
			public void convert(UtilViewHolder holder, EMMessage message) {
				// A message addressed to the other user was sent from this device, so it is drawn
				// on the right in yellow; every other message is theirs and drawn on the left in
				// white.
				boolean mine = userId.equals(message.getTo());
				TextView tv_content = holder.getView(R.id.tv_content);
				tv_content.setText(message.getBody().getMessage());
				tv_content.setGravity(mine ? Gravity.END : Gravity.START);
				tv_content.setBackgroundResource(mine ? R.color.colorYellow : R.color.white);
			}
		};
		((ListView) findViewById(R.id.lv_chat)).setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showMessages();
	}

	private void showMessages() {
		// The conversation exists only once a message was sent or received.
		EMConversation conversation = EMClient.getInstance().chatManager().getConversation(userId);
		if (conversation != null) {
			conversation.markAllMessagesAsRead();
			// Replaces the adapter's list with the conversation's loaded messages instead of
			// appending to it.
			adapter.onDataChange(conversation.getAllMessages());
		}
	}

	public void finish(View view) {
		finish();
	}

	public void send(View view) {
		String text = et_content.getText().toString();
		// Only an exactly empty box is skipped; text made only of spaces is still sent.
		if (!text.equals("")) {
			EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(text, userId));
			et_content.setText("");
			// Reloads right after sending so the new outgoing message appears without waiting for
			// a resume.
			showMessages();
		}
	}
}
