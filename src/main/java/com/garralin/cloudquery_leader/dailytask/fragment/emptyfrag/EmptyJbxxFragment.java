/*
 * A placeholder BaseJbxxFragment whose overrides all do nothing: it ignores the project, keyboard
 * listener and save calls it is given, and reports no pending changes.
 */
package com.garralin.cloudquery_leader.dailytask.fragment.emptyfrag;

import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;

public class EmptyJbxxFragment extends BaseJbxxFragment {
    @Override
    public void setOriginPrj(TaskPrj taskPrj) {

    }

    @Override
    public boolean checkChange() {
        // Returning false means this fragment never reports edits that need saving.
        return false;
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister lister) {

    }

    @Override
    public void save(TaskPrj jbxx) {

    }
}
