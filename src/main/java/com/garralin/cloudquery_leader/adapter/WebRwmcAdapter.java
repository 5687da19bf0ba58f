/*
 * Raw-typed SimpleAdapter subclass that returns 0 as its row layout id and leaves bindData empty,
 * so nothing is written to rows.
 */
package com.garralin.cloudquery_leader.adapter;

import com.garralin.cloudquery_leader.regist.adapter.SimpleAdapter;
import com.garralin.cloudquery_leader.regist.adapter.SimpleHolder;

public class WebRwmcAdapter extends SimpleAdapter {

    public WebRwmcAdapter(){
        super();
    }

    @Override
    public int getLayout() {
        return 0;
    }

    @Override
    public void bindData(Object data, SimpleHolder holder, int position) {

    }
}
