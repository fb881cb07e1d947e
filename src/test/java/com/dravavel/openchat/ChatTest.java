/*
 * Runs the chat screens against the chat server on this machine, with a second account connected
 * through Smack as the other party. openFromDrawer logs the driver in, opens the fleet main screen
 * and chooses a drawer item. It then opens the chat activity that the item started and runs the
 * connection service. The first test checks the contact list, sends a message, and checks both its
 * arrival at the other client and the push the backend records. The second test sends from the
 * other side and checks that the message appears in the conversation list.
 */
package com.dravavel.openchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavel.R;
import com.dravavel.fleettrack.AppTestSupport;
import com.dravavel.openchat.activities.MainActivity;
import com.dravavel.openchat.fragments.ChatScreen;
import com.dravavel.openchat.services.ConnectionManagerService;
import com.google.gson.JsonObject;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The chat against the chat server that stubs/chat/start.sh runs on this machine (.ci/run starts
 * it), with the users of the backend seed: the driver is jperez, his dispatcher despacho.plata.
 */
@Config(qualifiers = "h1200dp") // room for every contact row
public class ChatTest extends AppTestSupport {

    /**
     * This field is set by connectOther, and tearDown disconnects it, so every test must call
     * connectOther first.
     */
    private XMPPTCPConnection mOther;
    /**
     * Smack's listener thread fills this queue, so the test thread can wait for a message with a
     * timeout.
     */
    private final BlockingQueue<Message> mReceived = new LinkedBlockingQueue<>();

    @After
    public void tearDown() {
        mOther.disconnect();
        if (ConnectionManagerService.mConnection != null)
            ConnectionManagerService.mConnection.disconnect();
    }

    /** The other side of the conversation: a plain Smack client that keeps what it receives. */
    private void connectOther(String username) throws Exception {
        // Connects as the given user on the standard XMPP client port, 5222, with transport
        // security disabled.
        mOther = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(username, "CHAT_PASSWORD_PLACEHOLDER")
                .setServiceName("chat.example").setHost("127.0.0.1").setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        // Only chat-type messages reach the listener, so the cast to Message holds.
        mOther.addAsyncStanzaListener(stanza -> mReceived.add((Message) stanza), MessageTypeFilter.CHAT);
        mOther.connect().login();
    }

    /**
     * The driver logged in to the app, its main screen open, a drawer item chosen: the chat
     * activity it starts is opened and the chat login service run as Android would.
     */
    private MainActivity openFromDrawer(int item) {
        loginDriver();

        ActivityController<com.dravavel.fleettrack.activities.MainActivity> main =
                Robolectric.buildActivity(com.dravavel.fleettrack.activities.MainActivity.class).setup();
        // The drawer handler is called directly with a menu item carrying the chosen id.
        main.get().onNavigationItemSelected(new RoboMenuItem(item));
        // the chat is in front: the main screen is stopped, still in the back stack
        main.pause().stop();

        // openStarted opens the activity that the drawer item started, and the connection service
        // then logs in to the chat.
        MainActivity chat = openStarted(MainActivity.class).get();
        runStarted(ConnectionManagerService.class);
        return chat;
    }

    private static Fragment screen(MainActivity chat) {
        // Returns whatever fragment is in the container, or null while none is attached.
        return chat.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String name(RecyclerView contacts, int position) {
        // The view holder is null for a position that is not laid out. Callers therefore wait for
        // position 0, and the tall screen qualifier lets every row be laid out.
        return ((TextView) contacts.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.txtContactName)).getText().toString();
    }

    @Test
    public void chatFromDrawerListsTheGroupAndSendsWithAPush() throws Exception {
        connectOther("despacho.plata");
        MainActivity chat = openFromDrawer(R.id.nav_chat);

        // The contact list may be added after the activity opens, so the test waits for the view
        // before reading it.
        waitFor(() -> chat.findViewById(R.id.recyclerContacts) != null);
        RecyclerView contacts = chat.findViewById(R.id.recyclerContacts);
        waitFor(() -> contacts.findViewHolderForAdapterPosition(0) != null);
        // the group's users but the driver himself, his dispatcher first
        assertEquals(6, contacts.getAdapter().getItemCount());
        assertEquals("Administrador", name(contacts, 0));
        for (int i = 1; i < 6; i++)
            assertFalse("jperez".equals(name(contacts, i)));

        contacts.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> screen(chat) instanceof ChatScreen && screen(chat).getView() != null);
        ((TextView) chat.findViewById(R.id.editChatMessage)).setText("Llegando al cliente");
        chat.findViewById(R.id.btnSendChat).performClick();

        // poll returns null after 20 s, so a message that never arrives fails on getBody.
        Message message = mReceived.poll(20, TimeUnit.SECONDS);
        assertEquals("Llegando al cliente", message.getBody());
        // startsWith is used because the sender's address may carry a resource after the account
        // part.
        assertTrue(message.getFrom().startsWith("jperez@chat.example"));

        waitFor(() -> backend.chatPushes().size() == 1);
        JsonObject push = backend.chatPushes().get(0);
        assertEquals("despacho.plata", push.getAsJsonObject("destinatario").get("username").getAsString());
        assertEquals("Llegando al cliente", push.get("mensaje").getAsString());
        // The push must name employee 1 as the sender.
        assertEquals(1, push.getAsJsonObject("empleadoEmisor").get("id").getAsInt());
    }

    @Test
    public void supportOpensTheConversationWithSupportadmin() throws Exception {
        connectOther("supportadmin");
        MainActivity chat = openFromDrawer(R.id.nav_support);

        waitFor(() -> screen(chat) instanceof ChatScreen && screen(chat).getView() != null);
        // The message is addressed to the driver's account as a chat message, so the app's
        // connection should receive it.
        Message message = new Message("jperez@chat.example", Message.Type.chat);
        message.setBody("Hola, ¿en qué te ayudo?");
        mOther.sendStanza(message);

        ListView messages = chat.findViewById(R.id.listChatMessages);
        waitFor(() -> messages.getAdapter().getCount() == 1);
        // Each row of the conversation list shows the sender's name, a colon and the body.
        assertEquals("supportadmin: Hola, ¿en qué te ayudo?", messages.getAdapter().getItem(0));
    }
}
