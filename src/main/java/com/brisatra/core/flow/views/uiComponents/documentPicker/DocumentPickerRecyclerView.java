package com.brisatra.core.flow.views.uiComponents.documentPicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * List of documents to pick from. A tap on a row reports that row to the selection listener as
 * the selected item: onItemSelected(null, row, its adapter position, its item id).
 */
public class DocumentPickerRecyclerView extends RecyclerView {

    @Nullable
    private AdapterView.OnItemSelectedListener selectionListener;

    public DocumentPickerRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public DocumentPickerRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        final GestureDetector taps = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View row = findChildViewUnder(e.getX(), e.getY());
                if (row != null && selectionListener != null) {
                    selectionListener.onItemSelected(null, row, getChildAdapterPosition(row), getChildItemId(row));
                }
                return false;
            }
        });
        // Only watches the touches: rows and scrolling still get them.
        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent e) {
                taps.onTouchEvent(e);
                return false;
            }
        });
    }

    @Nullable
    public AdapterView.OnItemSelectedListener getSelectionListener() {
        return selectionListener;
    }

    public void setSelectionListener(@Nullable AdapterView.OnItemSelectedListener selectionListener) {
        this.selectionListener = selectionListener;
    }
}
