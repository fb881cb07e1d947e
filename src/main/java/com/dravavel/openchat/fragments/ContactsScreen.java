/*
 * Shows the signed-in user's chat contacts and opens a chat on tap. onCreateView reads the admin
 * user from its arguments. getAllXmppUsers then runs a directory search over the shared
 * ConnectionManagerService.mConnection, keeps the matching roster users, and hands them through
 * showRecycler to a ContactAdapter whose callback replaces this fragment with ChatScreen. After
 * that load, a roster listener posts presence changes to the main thread to refresh one row's
 * status, and onDestroyView removes it. addFriend adds roster entries, and the static instance()
 * returns the most recently started fragment.
 */
package com.dravavel.openchat.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dravavel.R;
import com.dravavel.openchat.adapter.ContactAdapter;
import com.dravavel.openchat.helper.StorageHelper;
import com.dravavel.openchat.helper.StringHelper;
import com.dravavel.openchat.model.entity.User;
import com.dravavel.openchat.services.ConnectionManagerService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterGroup;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smackx.search.ReportedData;
import org.jivesoftware.smackx.search.UserSearch;
import org.jivesoftware.smackx.search.UserSearchManager;
import org.jivesoftware.smackx.xdata.Form;

/**
 * Lists directory users who also sit in the roster group "Dravavel" and have a presence, with
 * the configured admin user moved to the front and shown as "Administrador".
 */
public class ContactsScreen extends Fragment {

    protected static final String TAG = "ContactsScreen";
    /**
     * Set in onStart and never cleared, so instance() returns the last started fragment, or null
     * before the first onStart.
     */
    private static ContactsScreen inst;

    private RecyclerView mRecyclerContacts;
    /**
     * Compared case-insensitively with each user's name; a match is renamed and moved to the
     * front. Null or empty means no admin.
     */
    private String mAdminUser;

    // Empty until the directory search fills it, so the status listener has a list if it fails.
    private List<User> mContacts = new ArrayList<>();
    /**
     * Keyed by User.user; only applyContactsFilter fills it, and it uses the map to drop duplicate
     * roster entries.
     */
    private HashMap<String, User> mContactUserMap;
    /**
     * Keyed by the lower-cased part of the jid before '@', so a jid starting 'Bob@' is stored
     * under 'bob'. applyContactsFilter looks users up here and needs getAllXmppUsers to have built
     * it first.
     */
    private HashMap<String, User> mAllUserMap;
    /**
     * Null until showRecycler runs; both the presence listener and applyContactsFilter use it.
     */
    private ContactAdapter mAdapter;
    /**
     * Kept so onDestroyView removes the same listener instance that setChangeStatusListener added.
     */
    private RosterListener mStatusListener;
    /**
     * Bound to the main looper; presenceChanged posts its list updates through it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.contacts_screen_layout, container, false);

        mRecyclerContacts = (RecyclerView) contentView.findViewById(R.id.recyclerContacts);
        // getArguments() must not be null here, and LoginScreen always supplies a bundle. An
        // absent key gives null, which the admin check treats as no admin.
        mAdminUser = getArguments().getString("userAdminOpenFire");

        // Runs after mRecyclerContacts is found, because the load ends in showRecycler, which
        // configures that view.
        initialize();

        return contentView;
    }

    private void initialize() {
        // Order matters: the status listener iterates mContacts and calls mAdapter, and both are
        // set by this load.
        getAllXmppUsers();
        setChangeStatusListener();
    }

    private void showRecycler() {
        mRecyclerContacts.setHasFixedSize(true);
        // A staggered grid with one span and vertical orientation lays the items out as a plain
        // vertical list.
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerContacts.setLayoutManager(mLayoutManager);
        mAdapter = new ContactAdapter(mContacts, getActivity());
        mRecyclerContacts.setAdapter(mAdapter);
        // Each tap opens ChatScreen for that User, passed as the parcelable 'user' argument.
        mAdapter.mCallBack = new ContactAdapter.IContactCallBack() {
            @Override
            public void callbackCall(User user, View v) {
                ChatScreen chatScreen = new ChatScreen();
                Bundle args = new Bundle();
                args.putParcelable("user", user);
                chatScreen.setArguments(args);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, chatScreen);
                // The back stack entry lets Back return to this list instead of leaving the
                // activity.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        };
    }

    /**
     * Loads the whole list in one blocking request made on the calling thread, which is the main
     * thread when reached from onCreateView. It searches the server's user directory, skips the
     * logged-in user, keeps users that have a presence and belong to the 'Dravavel' roster group,
     * fills mAllUserMap and mContacts, and binds the recycler. Any exception, including a null
     * connection or a missing search service, is logged, and the list and recycler stay as they
     * were.
     */
    public void getAllXmppUsers() {
        try {
            AbstractXMPPConnection connection = ConnectionManagerService.mConnection;
            UserSearchManager search = new UserSearchManager(connection);

            // The search service address is the connection's service name with 'search.' in front,
            // so a service 'host' gives 'search.host'.
            String searchForm = "search." + connection.getServiceName();
            Log.d("***", "SearchForm: " + searchForm);
            // createAnswerForm copies the server's blank form into one that can be filled in and
            // submitted.
            Form searchAnswerForm = search.getSearchForm(searchForm).createAnswerForm();

            UserSearch userSearch = new UserSearch();

            searchAnswerForm.setAnswer("Username", true);
            searchAnswerForm.setAnswer("search", "*");

            // Waits for the reply. A null result skips both the loop and showRecycler.
            ReportedData data = userSearch.sendSearchForm(connection, searchAnswerForm, searchForm);

            if (data != null) {
                List<ReportedData.Row> rows = data.getRows();
                String username = "";
                String name = "";
                String email = "";
                String status = "";
                String presence = "";
                String mode = "";
                // A new map and list on each load, so calling this again replaces the contacts
                // instead of duplicating them.
                mAllUserMap = new HashMap<>();
                mContacts = new ArrayList<>();

                for (ReportedData.Row row : rows) {
                    // Takes the first value of the 'userName' column; a row with no value throws,
                    // and the outer catch then ends the whole load. The skip below compares
                    // upper-cased forms, so 'Bob' and 'BOB' both count as the logged-in user
                    // 'bob'.
                    username = row.getValues("userName").get(0);

                    // Skip empty names and the logged in user
                    if (StringHelper.isEmpty(username) || username.toUpperCase().compareTo(StorageHelper.getInstance().getPreferences("KEY_LOGGED_IN_USER").toUpperCase()) == 0)
                        continue;

                    Roster roster = Roster.getInstanceFor(connection);

                    // The jid is built from the username plus a fixed domain suffix, not read from
                    // the row, so presence and roster lookups only find users on that domain.
                    String jid = username + "@chat.example";
                    username = row.getValues("userName").get(0);
                    name = row.getValues("Name").get(0);
                    email = row.getValues("email").get(0);

                    Presence p = roster.getPresence(jid);

                    // Users without a presence are skipped, as are users outside the
                    // "Dravavel" roster group.
                    if (p != null) {
                        // Status text and mode may be null. The type is stored as its name, such
                        // as 'available' or 'unavailable'.
                        status = p.getStatus();
                        presence = p.getType().name();
                        mode = p.getMode() != null ? p.getMode().name() : null;

                        User u = new User(jid, username, name, email, status, presence, mode);
                        // applyContactFilter returns null unless the roster entry has a group
                        // named exactly 'Dravavel', with the same case.
                        if (applyContactFilter(u.jid, "Dravavel") == null)
                            continue;

                        mAllUserMap.put(StringHelper.jidToUserName(u.jid), u);
                        // The match ignores case: with mAdminUser 'Admin', a user 'admin' is
                        // renamed and inserted at index 0, ahead of users read before it.
                        if (!StringHelper.isEmpty(mAdminUser) && mAdminUser.toLowerCase().compareTo(u.user.toLowerCase()) == 0) {
                            u.name = "Administrador";
                            mContacts.add(0, u);
                        } else
                            mContacts.add(u);
                    }
                }

                showRecycler();
            }
        } catch (Exception ex) {
            Log.e(TAG, "Directory search failed", ex);
        }
    }

    /**
     * Rebuilds mContacts from the roster instead of the directory. Each entry that has at least
     * one group, of any name, and whose jid maps to a user in mAllUserMap is kept once, keyed by
     * User.user. The list follows HashMap order, so the admin is not kept first. The adapter is
     * created if it is missing and notified otherwise.
     */
    private void applyContactsFilter() {
        Collection<RosterEntry> entries = Roster.getInstanceFor(ConnectionManagerService.mConnection).getEntries();
        mContacts = new ArrayList<>();
        mContactUserMap = new HashMap<>();

        for (RosterEntry entry : entries) {
            if (entry != null && entry.getGroups() != null && entry.getGroups().size() > 0) {
                for (int i = 0; i < entry.getGroups().size(); i++) {
                    if (entry != null) {
                        // Looks the user up by the lower-cased name before '@'; entries not found
                        // in the last directory search are left out.
                        User u = mAllUserMap.get(StringHelper.jidToUserName(entry.getUser()));
                        if (u != null)
                            mContactUserMap.put(u.user, u);
                    }
                }
            }
        }

        mContacts.addAll(new ArrayList<User>(mContactUserMap.values()));
        if (mAdapter == null)
            showRecycler();
        else
            mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the roster entry for jid when one of its groups is named groupName exactly (a
     * case-sensitive compareTo), and null otherwise. A jid that is not in the roster also gives
     * null. Example: groups 'dravavel' and 'Friends' do not match 'Dravavel'.
     */
    private RosterEntry applyContactFilter(String jid, String groupName) {
        RosterEntry rosterEntry = null;

        Roster roster = Roster.getInstanceFor(ConnectionManagerService.mConnection);
        RosterEntry entry = roster.getEntry(jid);

        if (entry != null) {
            Collection<RosterGroup> groups = entry.getGroups();
            for (RosterGroup group : groups) {
                if (group != null && !StringHelper.isEmpty(group.getName()) && group.getName().compareTo(groupName) == 0) {
                    rosterEntry = entry;
                    break;
                }
            }

            return rosterEntry;
        } else
            return null;
    }

    /**
     * Does nothing unless the shared connection exists and is connected. Otherwise it creates a
     * roster entry for user.jid named user.name, skipping jids already in the roster.
     */
    public void addFriend(User user) {
        if (ConnectionManagerService.mConnection != null && ConnectionManagerService.mConnection.isConnected()) {
            try {
                // This is a static setting: Smack applies the default mode to Roster instances
                // created after this call.
                Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);

                Roster roster = Roster.getInstanceFor(ConnectionManagerService.mConnection);
                if (!roster.contains(user.jid)) {
                    // The entry is created without groups, so it does not pass the "Dravavel"
                    // filter until a group is assigned.
                    roster.createEntry(user.jid, user.name, null);
                }
            } catch (SmackException.NotLoggedInException e) {
                // Every failure, of any of these types, is only printed; the caller gets no result
                // or error.
                e.printStackTrace();
            } catch (SmackException.NoResponseException e) {
                e.printStackTrace();
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            } catch (XMPPException.XMPPErrorException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The listener reacts only to presence changes. The three entry callbacks are empty, so roster
     * additions or deletions do not change the list.
     */
    private void setChangeStatusListener() {
        // One listener per view of the list: onDestroyView removes it.
        Roster.getInstanceFor(ConnectionManagerService.mConnection).addRosterListener(mStatusListener = new RosterListener() {
            @Override
            public void entriesAdded(Collection<String> addresses) {
            }

            @Override
            public void entriesUpdated(Collection<String> addresses) {
            }

            @Override
            public void entriesDeleted(Collection<String> addresses) {
            }

            /**
             * Runs on a Smack thread: the list and its adapter are changed on the main thread.
             */
            @Override
            public void presenceChanged(final Presence presence) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Matches the part of the sender's address before '@' against User.user,
                        // with case, so 'bob@host/phone' updates the user 'bob'. Only the first
                        // match changes, and only its status text; notifyItemChanged redraws that
                        // one row.
                        for (User u : mContacts) {
                            if (presence.getFrom().split("@")[0].compareTo(u.user) == 0) {
                                int pos = mContacts.indexOf(u);
                                u.status = presence.getStatus();
                                mContacts.set(pos, u);
                                mAdapter.notifyItemChanged(pos);
                                break;
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Without this, the roster would keep posting updates for a list whose views are gone. The
        // next onCreateView adds a fresh listener.
        Roster.getInstanceFor(ConnectionManagerService.mConnection).removeRosterListener(mStatusListener);
        super.onDestroyView();
    }

    /**
     * May return null, or a fragment that has since been stopped or destroyed.
     */
    public static ContactsScreen instance() {
        return inst;
    }

    @Override
    public void onStart() {
        super.onStart();
        inst = this;
    }

}
