package de.alrarix.stimmungstagebuch;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.roomorama.caldroid.CaldroidFragment;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

// Caldroid 3.0.1 keeps a date's background only as a Drawable (setBackgroundDrawableForDate); the
// calendar sets it by drawable or colour resource id, as the earlier Caldroid API did. A null id (a date
// missing from the calendar's maps) clears that date's background. Ids set before the fragment is
// attached (setup() after a rotation) are resolved when it is.
public class Caldroid_Fragment extends CaldroidFragment {
    private final Map<Date, Integer> pending = new HashMap<>();

    public void setBackgroundResourceForDate(Integer resId, Date date) {
        if (getContext() == null) {
            pending.put(date, resId);
        } else if (resId == null) {
            clearBackgroundDrawableForDate(date);
        } else {
            // a <color> resource comes back as a ColorDrawable
            setBackgroundDrawableForDate(ContextCompat.getDrawable(getContext(), resId), date);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        for (Map.Entry<Date, Integer> e : pending.entrySet()) {
            setBackgroundResourceForDate(e.getValue(), e.getKey());
        }
        pending.clear();
    }
}
