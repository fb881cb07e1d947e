/*
 * Binds the list it was handed, keeping the reference and not a copy, to rows inflated from
 * item_contact. onBindViewHolder fills each row's name and status from the User at that position.
 * It also sets a new click listener that reads the public mCallBack field at the moment of the
 * tap.
 */
package com.dravavel.openchat.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavel.R;
import com.dravavel.openchat.model.entity.User;

import java.util.List;

/**
 * One row per contact with its name and status text. A tap on a row hands its user to mCallBack.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {
    private List<User> mContacts;
    private Activity mActivity;

    public ContactAdapter(List<User> contacts, Activity activity) {
        this.mContacts = contacts;
        this.mActivity = activity;
    }

    /**
     * Public and may be assigned any time after construction, or left null. While it is null, taps
     * on rows do nothing.
     */
    public IContactCallBack mCallBack;

    public interface IContactCallBack {
        void callbackCall(User user, View v);
    }

    @NonNull
    @Override
    public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated against the parent for its layout params but not attached (false),
        // because RecyclerView attaches rows itself.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_contact, parent, false);

        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactViewHolder holder, int position) {
        // user is final so the click listener captures this row's User. The listener is replaced
        // on every rebind, so a recycled row always reports its current contact.
        final User user = mContacts.get(position);

        holder.mTxtName.setText(user.name);
        holder.mTxtStatus.setText(user.status);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null)
                    mCallBack.callbackCall(user, v);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the held list, so changes made to that list appear only
        // after the matching notify call.
        return mContacts.size();
    }

    static class ContactViewHolder extends RecyclerView.ViewHolder {
        TextView mTxtName;
        TextView mTxtStatus;

        ContactViewHolder(View view) {
            super(view);
            mTxtName = view.findViewById(R.id.txtContactName);
            mTxtStatus = view.findViewById(R.id.txtContactStatus);
        }
    }
}
