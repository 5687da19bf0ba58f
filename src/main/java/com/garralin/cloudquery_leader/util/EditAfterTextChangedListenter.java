/*
 * An abstract TextWatcher that gives beforeTextChanged and onTextChanged empty bodies, leaving
 * only afterTextChanged for subclasses to implement.
 */
package com.garralin.cloudquery_leader.util;

import android.text.TextWatcher;

/**
 * 只关心 afterTextChanged 的 TextWatcher
 */
public abstract class EditAfterTextChangedListenter implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
