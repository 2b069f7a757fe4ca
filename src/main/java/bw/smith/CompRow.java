/*
 * Shows one component entry as a clickable text row, black at 16 sp, and switches it to red while
 * it is selected.
 */
package bw.smith;

import android.content.Context;
import android.graphics.Color;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Custom row in component list
 */

public class CompRow extends AppCompatTextView {
    private Component compHandle;
    private boolean selectable;

    public CompRow(Context context) {
        super(context, null);
        selectable = true;
        this.context = context;
        setTextColor(Color.BLACK);
        setTextSize(16.0F);
        setClickable(true);
    }


    /**
     * Selection is shown only by text colour; the selectable flag set through setSelectable is not
     * read here.
     */
    public void displayAsSelected(boolean selected) {
        if (selected)
            setTextColor(Color.RED);
        else
            setTextColor(Color.BLACK);
    }


    public void setSelectable(boolean s) {
        selectable = s;
    }


    public void setLabelText(String toBeDisplayed) {
        setText(toBeDisplayed);
    }


    final Context context;
}
