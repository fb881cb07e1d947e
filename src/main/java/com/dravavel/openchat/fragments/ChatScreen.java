/*
 * Builds the conversation view from its arguments, then registers with the Smack ChatManager of
 * the ConnectionManagerService connection. The chat it creates to mJid carries this fragment as
 * message listener, and chatCreated attaches the same listener to chats the remote side opens.
 * Outgoing text is sent, echoed locally with the prefix "Yo: " and then broadcast. Incoming bodies
 * are appended on the main thread through mHandler. onDestroyView unregisters and closes the chat,
 * tying the listeners to the view's lifetime.
 */
package com.dravavel.openchat.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dravavel.R;
import com.dravavel.openchat.helper.StringHelper;
import com.dravavel.openchat.model.entity.Message;
import com.dravavel.openchat.model.entity.User;
import com.dravavel.openchat.services.ConnectionManagerService;
import com.dravavel.openchat.utils.Constantes;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;

/**
 * Conversation with one user: argument "user" (a contact), or "userAdminOpenFire" with
 * "isSupport" (the support admin). Shows the messages sent and received while it is open. After
 * each sent message it sends the broadcast "KEY_CHAT" so the app pushes a notification to the
 * recipient.
 */
public class ChatScreen extends Fragment implements ChatManagerListener, ChatMessageListener {

    protected static final String TAG = "ChatScreen";

    private String mUserName;
    private String mName;
    private String mJid;

    private ChatManager mChatManager;
    private Chat mChat;
    private ArrayAdapter<String> mAdapter;
    private EditText mTxtMessage;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.chat_screen_layout, container, false);

        // getArguments() must be non-null here, holding either a parcelable "user" or a
        // "userAdminOpenFire" string.
        User user = getArguments().getParcelable("user");
        if (user != null) {
            mUserName = user.user;
            mName = user.name;
            mJid = user.jid;
        } else {
            mUserName = getArguments().getString("userAdminOpenFire");
            mName = mUserName;
            // Without a contact, the JID is built from the admin user name and
            // Constantes.XMPP_DOMAIN, and incoming rows are labelled with that user name.
            mJid = mUserName + "@" + Constantes.XMPP_DOMAIN;
        }

        // The adapter holds only display strings and is created anew with each view, so rows shown
        // earlier are gone when the view is rebuilt.
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        ((ListView) contentView.findViewById(R.id.listChatMessages)).setAdapter(mAdapter);
        mTxtMessage = contentView.findViewById(R.id.editChatMessage);
        Button btnSend = contentView.findViewById(R.id.btnSendChat);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        // Chats the other user starts reach chatCreated; the one opened here gets this listener.
        mChatManager = ChatManager.getInstanceFor(ConnectionManagerService.mConnection);
        mChatManager.addChatListener(this);
        mChat = mChatManager.createChat(mJid, this);

        return contentView;
    }

    private void sendMessage() {
        String text = mTxtMessage.getText().toString();
        // When StringHelper.isEmpty rejects the text, nothing is sent and the field keeps its
        // content.
        if (StringHelper.isEmpty(text))
            return;

        try {
            mChat.sendMessage(text);
        } catch (SmackException.NotConnectedException e) {
            Log.e(TAG, "Message not sent", e);
            return;
        }

        // The local echo happens only after sendMessage returned without an exception.
        mAdapter.add("Yo: " + text);
        mTxtMessage.setText(Constantes.EMPTY);

        Intent intent = new Intent("KEY_CHAT");
        // The extra is the openchat Message entity built from mUserName and the sent text.
        intent.putExtra("KEY_CHAT", new Message(mUserName, text));
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void chatCreated(Chat chat, boolean createdLocally) {
        // Compares the StringHelper.jidToUserName results of both JIDs rather than the full JIDs.
        // Chats created locally are skipped because createChat already gave them this listener.
        if (!createdLocally && StringHelper.jidToUserName(chat.getParticipant()).equals(StringHelper.jidToUserName(mJid)))
            chat.addMessageListener(this);
    }

    /**
     * Runs on a Smack thread: the row is added on the main thread.
     */
    @Override
    public void processMessage(Chat chat, final org.jivesoftware.smack.packet.Message message) {
        // Messages whose body StringHelper.isEmpty rejects, such as presence-only packets, add no
        // row.
        if (StringHelper.isEmpty(message.getBody()))
            return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // message is final so the Runnable can read its body later on the main thread.
                mAdapter.add(mName + ": " + message.getBody());
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Unregisters from the manager and closes mChat so Smack stops delivering new chats and
        // messages to a fragment whose list is gone.
        mChatManager.removeChatListener(this);
        mChat.close();
        super.onDestroyView();
    }
}
