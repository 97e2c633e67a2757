package app.cursor;

import android.database.Cursor;

import androidx.appcompat.widget.w0_2;

import java.util.Objects;

public final class CursorFilter extends android.widget.Filter {
    public FilterHost host;

    public CursorFilter(FilterHost host) {
        this.host = host;
    }

    @Override
    public final CharSequence convertResultToString(Object obj) {
        return ((w0_2) host).d((Cursor) obj);
    }

    @Override
    public final FilterResults performFiltering(CharSequence filter) {
        Cursor cursor;
        String result;
        FilterResults results;

        w0_2 adapter = (w0_2) host;

        Objects.requireNonNull(adapter);
        // A null filter is queried as the empty string.
        result = filter == null ? "" : filter.toString();
        // Visibility 0 is View.VISIBLE. The query runs only while both the view and its window are
        // shown; otherwise the results are empty.
        if (adapter.m.getVisibility() == 0
                && adapter.m.getWindowVisibility() == 0) {

            try {
                cursor = adapter.h(adapter.n, result);
                if (cursor != null) {
                    // only the call matters, its result is not used
                    cursor.getCount();
                } else {
                    cursor = null;
                }
            } catch (RuntimeException e) {
                cursor = null;
            }
        } else {
            cursor = null;
        }

        results = new FilterResults();
        if (cursor != null) {
            results.count = cursor.getCount();
            results.values = cursor;
        } else {
            results.count = 0;
            results.values = null;
        }
        return results;
    }

    @Override
    public final void publishResults(CharSequence query , FilterResults filterResults) {
        FilterHost filterHost = host;
        Cursor current = ((CursorAdapterBase) filterHost).cursor;
        Object values = filterResults.values;
        // Only a new cursor is handed on. A null or unchanged result keeps the current cursor in
        // place.
        if (values != null && values != current) {
            Cursor cursor = (Cursor) values;
            ((w0_2) filterHost).c(cursor);
        }
    }

    public interface FilterHost {
    }
}
