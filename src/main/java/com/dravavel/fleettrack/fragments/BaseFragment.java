/*
 * Gives fragments typed access to a host that must be a JobDetailActivity, plus a way to hand a
 * chosen Job back as the activity result.
 */
package com.dravavel.fleettrack.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dravavel.fleettrack.activities.JobDetailActivity;
import com.dravavel.fleettrack.model.entity.Job;

public class BaseFragment extends Fragment {

    /**
     * The cast throws ClassCastException when the fragment sits in another activity type;
     * getActivity returns null while the fragment is detached.
     */
    public JobDetailActivity getSuperActivity() {
        return (JobDetailActivity) getActivity();
    }

    /**
     * Stores the job as a Parcelable under KEY_JOB_CHANGED and sets RESULT_OK on the host before
     * calling onBackPressed, so the result is already in place if that call finishes the activity.
     */
    public void returnToDetails(Job userSelectedJob){
        Intent returnIntent = new Intent();
        Bundle b = new Bundle();

        b.putParcelable("KEY_JOB_CHANGED", userSelectedJob);
        returnIntent.putExtras(b);
        getSuperActivity().setResult(Activity.RESULT_OK, returnIntent);

        getSuperActivity().onBackPressed();
    }
}
