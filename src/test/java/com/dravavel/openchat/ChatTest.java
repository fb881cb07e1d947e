package com.dravavel.openchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavel.R;
import com.dravavel.fleettrack.api.Service;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.model.controller.UserController;
import com.dravavel.fleettrack.model.entity.Empleado;
import com.dravavel.fleettrack.model.entity.User;
import com.dravavel.openchat.activities.MainActivity;
import com.dravavel.openchat.fragments.ChatScreen;
import com.dravavel.openchat.services.ConnectionManagerService;
import com.dravavel.openchat.utils.Constantes;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import fleetbackend.FleetBackend;

/**
 * The chat against the chat server that stubs/chat/start.sh runs on this machine (.ci/run starts
 * it), with the users of the backend seed: the driver is jperez, his dispatcher despacho.plata.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // room for every contact row
public class ChatTest {

    // seed employee 1 as the login stores it
    private static final String EMPLOYEE = "{id: 1, descripcion: 'Juan Perez', empresa: {id: 1}, vehiculo: {id: 11},"
            + " userOpenFire: {username: 'jperez', admin_username: 'despacho.plata', group_name: 'choferes.plata'}}";

    private FleetBackend mBackend;
    private XMPPTCPConnection mOther;
    private final BlockingQueue<Message> mReceived = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        mBackend = FleetBackend.start(0);
        Service.WS_URL = mBackend.url();
        Constantes.XMPP_HOST = "127.0.0.1";
    }

    @After
    public void tearDown() {
        mOther.disconnect();
        if (ConnectionManagerService.mConnection != null)
            ConnectionManagerService.mConnection.disconnect();
        mBackend.stop();
    }

    /** The other side of the conversation: a plain Smack client that keeps what it receives. */
    private void connectOther(String username) throws Exception {
        mOther = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(username, "CHAT_PASSWORD_PLACEHOLDER")
                .setServiceName("chat.example").setHost("127.0.0.1").setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        mOther.addAsyncStanzaListener(stanza -> mReceived.add((Message) stanza), MessageTypeFilter.CHAT);
        mOther.connect().login();
    }

    /**
     * The driver logged in to the app, its main screen open, a drawer item chosen: the chat
     * activity it starts is opened and the chat login service run as Android would.
     */
    private MainActivity openFromDrawer(int item) {
        User user = new User();
        user.id = "101";
        UserController.getInstance().saveEmployee(new Gson().fromJson(EMPLOYEE, Empleado.class));
        UserController.getInstance().doLogin(user);
        StorageHelper.getInstance().putPreferences("KEY_SAVE_LAST_VERSION", "69");

        ActivityController<com.dravavel.fleettrack.activities.MainActivity> main =
                Robolectric.buildActivity(com.dravavel.fleettrack.activities.MainActivity.class).setup();
        main.get().onNavigationItemSelected(new RoboMenuItem(item));
        Intent chatIntent = shadowOf(main.get()).getNextStartedActivity();
        // the chat is in front: the main screen is stopped, still in the back stack
        main.pause().stop();

        MainActivity chat = Robolectric.buildActivity(MainActivity.class, chatIntent).setup().get();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(ConnectionManagerService.class, login).create().startCommand(0, 1);
        return chat;
    }

    /** Runs the main looper until the condition holds: XMPP and REST answer on other threads. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static Fragment screen(MainActivity chat) {
        return chat.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String name(RecyclerView contacts, int position) {
        return ((TextView) contacts.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.txtContactName)).getText().toString();
    }

    @Test
    public void chatFromDrawerListsTheGroupAndSendsWithAPush() throws Exception {
        connectOther("despacho.plata");
        MainActivity chat = openFromDrawer(R.id.nav_chat);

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

        Message message = mReceived.poll(20, TimeUnit.SECONDS);
        assertEquals("Llegando al cliente", message.getBody());
        assertTrue(message.getFrom().startsWith("jperez@chat.example"));

        waitFor(() -> mBackend.chatPushes().size() == 1);
        JsonObject push = mBackend.chatPushes().get(0);
        assertEquals("despacho.plata", push.getAsJsonObject("destinatario").get("username").getAsString());
        assertEquals("Llegando al cliente", push.get("mensaje").getAsString());
        assertEquals(1, push.getAsJsonObject("empleadoEmisor").get("id").getAsInt());
    }

    @Test
    public void supportOpensTheConversationWithSupportadmin() throws Exception {
        connectOther("supportadmin");
        MainActivity chat = openFromDrawer(R.id.nav_support);

        waitFor(() -> screen(chat) instanceof ChatScreen && screen(chat).getView() != null);
        Message message = new Message("jperez@chat.example", Message.Type.chat);
        message.setBody("Hola, ¿en qué te ayudo?");
        mOther.sendStanza(message);

        ListView messages = chat.findViewById(R.id.listChatMessages);
        waitFor(() -> messages.getAdapter().getCount() == 1);
        assertEquals("supportadmin: Hola, ¿en qué te ayudo?", messages.getAdapter().getItem(0));
    }
}
