/*
 * Gives subclasses cached references to the host activity and its application object, filled in
 * onCreate before the superclass call; both stay null until then.
 */
package com.garralin.cloudquery_leader.video;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.garralin.cloudquery_leader.app.SurveyApp;

public class BaseFragment extends Fragment {

    protected SurveyApp m_App;
    protected Activity m_act;
    public BaseFragment(){
        m_App = null;
        m_act = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        m_App = (SurveyApp) getActivity().getApplication();
        m_act = getActivity();
        super.onCreate(savedInstanceState);
    }
}
