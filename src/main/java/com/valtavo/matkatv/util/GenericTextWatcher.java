/*
 * Text watcher that, whenever characters are inserted, focuses the EditText it was built with and
 * selects all of that field's text, so the next input replaces it; the before and after callbacks
 * do nothing.
 */
package com.valtavo.matkatv.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class GenericTextWatcher implements TextWatcher
{

    private final EditText editText;

    public GenericTextWatcher(EditText editText)
    {
        this.editText = editText;
    }

    @Override
    public void afterTextChanged(Editable editable)
    {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count)
    {
        if(count > 0){
            editText.requestFocus();
            final int textLength = editText.getText().length();
            if(textLength > 0){
                editText.selectAll();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
    {

    }
}
