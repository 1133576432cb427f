/*
 * Presents a fixed list of integer durations from a resource array as single-choice radio rows and
 * handles changing the stored one. The selection is kept by value in mSelectedDuration, which is
 * loaded from the shared preference "pref_invalid_record_duration". Picking a different row sets
 * the value provisionally and opens a confirmation dialog. Confirming writes the preference,
 * pushes the value to the call recorder's auto-delete setting and posts a RefreshUIEvent. However
 * the dialog closes, its dismiss listener reloads the preference, so a cancelled choice reverts.
 */
package call.recorder.phone.recording.acr;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.acr.recorder.RecorderManager;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.eventbus.RefreshUIEvent;

import org.greenrobot.eventbus.EventBus;

public class DurationAdapter extends BaseAdapter {

    private Context mContext;
    private int[] mDurationArray; //the duration array
    /**
     * Compared by value against the array entries; with the default 0, no row is checked unless 0
     * is one of the entries.
     */
    private int mSelectedDuration = 0; //the duration has been saved in sp
    /**
     * Kept for building the dialog, which uses the activity rather than the application context
     * held in mContext.
     */
    private Activity mActivity;

    public DurationAdapter(Activity activity) {
        mActivity = activity;
        mContext = activity.getApplicationContext();
        mDurationArray = mContext.getResources().getIntArray(R.array.invalid_duration_array);
        mSelectedDuration = SharedPreferencesUtil.getInt("pref_invalid_record_duration", 0);
    }

    @Override
    public int getCount() {
        return mDurationArray != null ? mDurationArray.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDurationArray != null ? mDurationArray[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.setting_radiobutton_item, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title_tv);
            holder.checkBox = (RadioButton) convertView.findViewById(R.id.rb_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleView.setText(String.valueOf(mDurationArray[position]));
        // A row is checked when its value equals the selection, so duplicate values in the array
        // would all show as checked.
        if (mSelectedDuration == mDurationArray[position]) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView titleView;
        RadioButton checkBox;
    }

    /**
     * Does nothing when the tapped row already holds the current value, so tapping it again shows
     * no dialog. This method does not notify the list, so the radio buttons only change when rows
     * are next bound.
     */
    public void updateSelectedPosition(int position) {
        if(mDurationArray[position]!=mSelectedDuration){
            mSelectedDuration = mDurationArray[position];
            durationWarningTipDialog();
        }
    }

    /**
     * The warning tip dialog
     */
    private void durationWarningTipDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.warning_tip_dialog, null);
        TextView titleView = (TextView) view.findViewById(R.id.title_tv);
        TextView msgView = (TextView) view.findViewById(R.id.des_tv);
        titleView.setText(mContext.getString(R.string.warning));
        // The selected duration fills the warning string's placeholder; a selection of 10, for
        // example, puts 10 into the message.
        msgView.setText(mContext.getString(R.string.st_invalid_warning_tip, mSelectedDuration));
        final AlertDialog dialog = new AlertDialog.Builder(mActivity).setView(view).create();
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference is written before the dialog closes, so the dismiss listener
                // below reloads the new value instead of reverting it.
                SharedPreferencesUtil.putInt("pref_invalid_record_duration", mSelectedDuration);
                RecorderManager.getInstance(mContext).getCallRecorder().setAutoDeleteDuration(mSelectedDuration);
                RefreshUIEvent event = new RefreshUIEvent();
                event.setInvalidDuration(mSelectedDuration);
                EventBus.getDefault().post(event);
                dialog.cancel();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs after either button, since cancel() also dismisses. After OK it reloads the
                // value just saved; after Cancel or a back press it restores the old one.
                mSelectedDuration = SharedPreferencesUtil.getInt("pref_invalid_record_duration", 0);
            }
        });
        dialog.show();
    }
}
