/*
 * Shows a two-column wheel picker in a full-width dialog and reports the chosen pair to a React
 * Native Callback. Data comes from a JSONObject whose keys fill the left wheel and whose string
 * arrays, looked up by the selected key, fill the right wheel. setObjectInfo must be called before
 * show, which creates the dialog, reloads both wheels at the stored starting rows and then
 * installs the inflated layout in the dialog's window. Wheel changes keep leftTitle and rightTitle
 * in step; a click on confirm, cancel or the empty top area closes the dialog, and only confirm
 * passes the pair to the callback.
 */
package com.norrera.common.control;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrera.R;
import com.norrera.common.control.wheelpicker.ArrayWheelAdapter;
import com.norrera.common.control.wheelpicker.OnWheelChangedListener;
import com.norrera.common.control.wheelpicker.WheelView;
import com.norrera.common.utils.PhoneHelper;
import com.facebook.react.bridge.Callback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class WheelDoublePickerDialog implements View.OnClickListener, OnWheelChangedListener {

    /**
     * Each key is a left-wheel entry, and its value is a JSON array of strings shown on the right
     * wheel when that key is selected.
     */
    private JSONObject objectInfo;
    private String leftTitle;
    private String rightTitle;
    private Context mContext;
    private View contentView;
    private WheelView leftPicker;
    private WheelView rightPicker;
    private TextView tvAffirm;
    private TextView tvCancel;
    private View empty;
    private AlertDialog alertDlg;
    private Callback callback;
    /**
     * Starting rows applied on each reloadAllRows; wheel movement does not update them, so every
     * show starts from the rows last passed to setObjectInfo.
     */
    private int firstIndex = 0;
    private int secondIndex = 0;
    /**
     * Maps a left key to a numeric rank used to order the left wheel; keys without a rank fall
     * back to string order.
     */
    private JSONObject sortCityDic;

    /**
     * The layout is inflated once here and the same view is reused on every show.
     */
    public WheelDoublePickerDialog(Context mContext) {
        this.mContext = mContext;
        setupViews();
        setupListener();
    }

    private void setupViews() {
        this.contentView = LayoutInflater.from(this.mContext).inflate(R.layout.whell_double_picker_layout, null);
        this.empty = this.contentView.findViewById(R.id.whell_top_empty);
        this.tvAffirm = this.contentView.findViewById(R.id.dialog_button_affirm);
        this.tvCancel = this.contentView.findViewById(R.id.dialog_button_cancel);
        this.leftPicker = this.contentView.findViewById(R.id.left_picker_wheel);
        this.rightPicker = this.contentView.findViewById(R.id.right_picker_wheel);
    }

    private void setupListener() {
        this.empty.setOnClickListener(this);
        this.tvCancel.setOnClickListener(this);
        this.tvAffirm.setOnClickListener(this);

        this.leftPicker.addChangingListener(this);
        this.rightPicker.addChangingListener(this);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Changing the left wheel rebuilds the right wheel and resets it to row 0. An empty array
        // for the new key leaves no right title (null).
        if (wheel == this.leftPicker) {
            // The keys are rebuilt and sorted with the same comparator as in reloadAllRows, so
            // newValue maps to the same key the adapter shows.
            ArrayList<String> values = this.leftTitles();
            this.leftTitle = values.get(newValue);
            ArrayList<String> dataArray = this.rightTitles(leftTitle);
            ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this.mContext, dataArray.toArray(new String[dataArray.size()]));
            this.rightPicker.setViewAdapter(adapter);
            this.rightTitle = dataArray.isEmpty() ? null : String.valueOf(dataArray.get(0));
            this.rightPicker.setCurrentItem(0, true);
        } else if (wheel == this.rightPicker) {
            ArrayList<String> dataArray = this.rightTitles(leftTitle);
            // The right row is resolved against the array of the currently selected left key.
            this.rightTitle = String.valueOf(dataArray.get(newValue));
        }
    }

    /**
     * Returns the keys of objectInfo in sorted order, or an empty list when objectInfo is null.
     */
    private ArrayList<String> leftTitles() {
        ArrayList<String> titles = new ArrayList<>();
        if (objectInfo != null) {
            Iterator iterator = this.objectInfo.keys();
            while (iterator.hasNext()) {
                try {
                    String key = String.valueOf(iterator.next());
                    titles.add(key);
                } catch (Exception ex) {
                }
            }
        }
        //sort
        Collections.sort(titles, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                String tag1 = null;
                String tag2 = null;
                try {
                    tag1 = sortCityDic.getString(o1);
                    tag2 = sortCityDic.getString(o2);
                } catch (Exception ex) {
                }
                if (!TextUtils.isEmpty(tag1) && !TextUtils.isEmpty(tag2)) {
                    int t1 = Integer.valueOf(tag1);
                    int t2 = Integer.valueOf(tag2);
                    if (t1 >= t2) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
                return o1.compareTo(o2);
            }
        });
        return titles;
    }

    /**
     * A missing key or a non-array value yields an empty list; a non-string element stops the
     * loop, keeping the items read before it.
     */
    private ArrayList<String> rightTitles(String key) {
        ArrayList<String> titles = new ArrayList<>();
        try {
            JSONArray array = this.objectInfo.getJSONArray(key);
            for (int i = 0; i < array.length(); i++) {
                Object object = array.get(i);
                titles.add((String) object);
            }
        } catch (Exception ex) {
        }
        return titles;
    }

    /**
     * Fills the left wheel, selects firstIndex, then builds the right wheel from that key's array
     * and selects secondIndex. Example: sorted keys ["A", "B"] with firstIndex 1 make leftTitle
     * "B", and the right wheel then lists objectInfo["B"].
     */
    public void reloadAllRows() {
        //left picker
        {
            ArrayWheelAdapter<String> wheelAdapter = new ArrayWheelAdapter<String>(this.mContext,
                    this.leftTitles().toArray(new String[this.leftTitles().size()]));
            this.leftPicker.setViewAdapter(wheelAdapter);
            this.leftPicker.setCurrentItem(this.firstIndex);

            ArrayList<String> values = this.leftTitles();
            this.leftTitle = String.valueOf(values.get(firstIndex));
        }
        //right picker
        {
            ArrayList<String> rightValues = this.rightTitles(leftTitle);
            ArrayWheelAdapter<String> wheelAdapter = new ArrayWheelAdapter<String>(this.mContext, rightValues.toArray(new String[rightValues.size()]));
            this.rightPicker.setViewAdapter(wheelAdapter);
            this.rightPicker.setCurrentItem(this.secondIndex);
            this.rightTitle = String.valueOf(rightValues.get(secondIndex));
        }
    }

    /**
     * Every handled click closes the dialog first; only the confirm view invokes the callback, and
     * an exception from invoke is swallowed.
     */
    @Override
    public void onClick(View view) {
        this.alertDlg.dismiss();
        this.alertDlg = null;
        try {
            if (view == this.tvAffirm) {
                this.callback.invoke(this.leftTitle, this.rightTitle);
            }
        } catch (Exception ex) {

        }
    }

    public void show(Callback callback) {
        // Closes any dialog still showing so only one is open at a time.
        this.dismiss();
        //AlertDialog
        this.alertDlg = new AlertDialog.Builder(this.mContext).create();
        this.alertDlg.setCancelable(true);
        this.alertDlg.setCanceledOnTouchOutside(true);
        this.alertDlg.show();
        this.callback = callback;
        // Wheels are filled before the layout is placed, so the dialog opens already showing the
        // starting rows.
        this.reloadAllRows();
        // window的布局
        Window dialogWin = this.alertDlg.getWindow();
        dialogWin.setBackgroundDrawableResource(R.color.ColorTransparent);
        // The content is set only after show(), because the AlertDialog installs its own layout
        // when first shown and would otherwise replace this one.
        dialogWin.setContentView(this.contentView);
        //调整大小
        WindowManager.LayoutParams layoutParams = dialogWin.getAttributes();
        // Stretches the dialog to the full screen width.
        layoutParams.width = PhoneHelper.getScreenWidth(this.mContext);
        dialogWin.setAttributes(layoutParams);
    }

    public void dismiss() {
        // Acts only on a dialog that is showing, then drops the reference so show builds a fresh
        // one.
        if (this.alertDlg != null && this.alertDlg.isShowing()) {
            this.alertDlg.dismiss();
            this.alertDlg = null;
        }
    }

    /**
     * Both index strings are parsed as integers, so a non-numeric value throws
     * NumberFormatException; for example "0" and "2" select the first left key and the third item
     * of its array.
     */
    public void setObjectInfo(JSONObject objectInfo, String indexTag, String value) {
        this.objectInfo = objectInfo;
        this.firstIndex = Integer.valueOf(indexTag);
        this.secondIndex = Integer.valueOf(value);
    }
}
