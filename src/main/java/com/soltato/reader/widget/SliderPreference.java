/*
 * A preference whose widget is a SeekBar ranging from 0 to 100. Optional min and max labels come
 * from the first two styled attributes, and the value is an int persisted whenever the user moves
 * the slider. The initial value is either restored from storage or taken from the XML default,
 * which is clamped into 0 to 100, and then persisted.
 */
package com.soltato.reader.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soltato.reader.R;
import com.soltato.reader.StyleableIds;

/**
 * Custom preference for specifying a value along a continuous range of values.
 */
public class SliderPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    private String minLabel;
    private String maxLabel;
    /**
     * 50 is the fallback when no default value is given.
     */
    private int progress = 50;

    public SliderPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs,
            StyleableIds.SliderPreference, defStyle, 0);
        minLabel = a.getString(0);
        maxLabel = a.getString(1);
        a.recycle();
        setWidgetLayoutResource(R.layout.slider_preference);
    }

    public SliderPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.preferenceStyle);
        setWidgetLayoutResource(R.layout.slider_preference);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Labels are set only when given; otherwise the layout's own text stays.
        if (minLabel != null) {
            TextView minView = (TextView)view.findViewById(R.id.min);
            minView.setText(minLabel);
        }
        if (maxLabel != null) {
            TextView maxView = (TextView)view.findViewById(R.id.max);
            maxView.setText(maxLabel);
        }
        SeekBar slider = (SeekBar)view.findViewById(R.id.slider);
        slider.setMax(100);
        slider.setProgress(progress);
        slider.setOnSeekBarChangeListener(this);
    }

    /**
     * Only user changes are stored, so the setProgress call during binding does not rewrite the
     * stored value.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            this.progress = progress;
            persistInt(this.progress);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) { }

    public void onStopTrackingTouch(SeekBar seekBar) { }

    @Override protected Object onGetDefaultValue(TypedArray a, int index) {
        return clamp(a.getInt(index, 50), 0, 100);
    }

    /**
     * defaultValue is the Integer from onGetDefaultValue; when restoring, the persisted value wins
     * and the default only fills in when nothing is stored.
     */
    @Override protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        progress = (defaultValue != null) ? (Integer)defaultValue : 50;
        if (!restoreValue) {
            persistInt(progress);
        } else {
            progress = getPersistedInt(progress);
        }
    }

    /**
     * Bounds may come in either order: clamp(150, 0, 100) is 100, clamp(5, 10, 0) swaps to
     * clamp(5, 0, 10) and gives 5, and equal bounds always return that bound.
     */
    public static final int clamp(int value, int a, int b) {
        if (a == b)
            return value == a ? value : a;
        if (a < b) {
            if (value < a)
                return a;
            if (value > b)
                return b;
        } else {
            return clamp(value, b, a);
        }
        return value;
    }
}
