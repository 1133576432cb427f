/*
 * Lets the user choose one of six call-recording strategies. Each strategy is shown as a row with
 * a title, a description and a radio button. Checking a button stores its strategy code under
 * pref_current_record_strategy and passes the same code to the call recorder obtained from
 * RecorderManager. refreshUI then rereads that preference and checks the matching button, so the
 * stored value alone decides which row appears selected, both when the screen opens and after
 * every change.
 */
package call.recorder.phone.recording.acr;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.acr.recorder.RecorderManager;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;

import com.milelia.call.app.CallRecorder;

public class RecordStrategyActivity extends AppCompatActivity {

    /**
     * One button per strategy row. Each is looked up inside its own row layout under the shared id
     * rb_check, and refreshUI unchecks the others itself.
     */
    private RadioButton mDefaultRb;
    private RadioButton mNativeRb;
    private RadioButton mMicRb;
    private RadioButton mMediaRb;
    private RadioButton mVoiceRb;
    private RadioButton mSpecialRb;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strategy);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.strategy_title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        // The toolbar's back arrow just closes the screen; the choice has already been saved by
        // the time it is tapped.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // init looks the rows up in the content view, so it must run after setContentView.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Every row is built from the same item layout, so its ids tv_title, tv_des and rb_check
     * repeat. Each lookup is therefore scoped to its row, and the title and des variables are
     * reused from row to row.
     */
    private void init() {
        RelativeLayout recordDefault = (RelativeLayout)findViewById(R.id.record_default);
        TextView title = (TextView) recordDefault.findViewById(R.id.tv_title);
        TextView des = (TextView) recordDefault.findViewById(R.id.tv_des);
        title.setText(getResources().getString(R.string.strategy_1));
        des.setText(getResources().getString(R.string.strategy_des_1));
        mDefaultRb = (RadioButton)recordDefault.findViewById(R.id.rb_check);
        mDefaultRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a check acts. When refreshUI unchecks this button, this listener receives
                // false and does nothing.
                if(isChecked){
                    // -1 is also the fallback refreshUI uses when nothing is stored, so with no
                    // saved choice this row shows as checked.
                    SharedPreferencesUtil.putInt("pref_current_record_strategy", CallRecorder.STRATEGY_DEFAULT);
                    RecorderManager.getInstance(getApplicationContext()).getCallRecorder().setRecordingStrategy(CallRecorder.STRATEGY_DEFAULT);
                    refreshUI();
                }
            }
        });

        RelativeLayout recordNative = (RelativeLayout)findViewById(R.id.record_native);
        title =  (TextView) recordNative.findViewById(R.id.tv_title);
        des =  (TextView) recordNative.findViewById(R.id.tv_des);
        title.setText(getResources().getString(R.string.strategy_2));
        des.setText(getResources().getString(R.string.strategy_des_2));
        mNativeRb = (RadioButton)recordNative.findViewById(R.id.rb_check);
        mNativeRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    SharedPreferencesUtil.putInt("pref_current_record_strategy", CallRecorder.STRATEGY_NATIVE);
                    RecorderManager.getInstance(getApplicationContext()).getCallRecorder().setRecordingStrategy(CallRecorder.STRATEGY_NATIVE);
                    refreshUI();
                }
            }
        });

        // The media button belongs to the row with id record_legacy.
        RelativeLayout recordMedia = (RelativeLayout)findViewById(R.id.record_legacy);
        title =  (TextView) recordMedia.findViewById(R.id.tv_title);
        des =  (TextView) recordMedia.findViewById(R.id.tv_des);
        title.setText(getResources().getString(R.string.strategy_3));
        des.setText(getResources().getString(R.string.strategy_3_des));
        mMediaRb = (RadioButton)recordMedia.findViewById(R.id.rb_check);
        mMediaRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // This is the only strategy that also changes the audio file format. When it is
                    // newly chosen it forces format 1 in both the preference and the recorder; other
                    // strategies leave the format as it was.
                    boolean newlyChosen = SharedPreferencesUtil.getInt("pref_current_record_strategy", CallRecorder.STRATEGY_DEFAULT) != CallRecorder.STRATEGY_MEDIA_RECORDER;
                    SharedPreferencesUtil.putInt("pref_current_record_strategy", CallRecorder.STRATEGY_MEDIA_RECORDER);
                    if(newlyChosen){
                        SharedPreferencesUtil.putInt("pref_current_audio_file_format",CallRecorder.FORMAT_AMR);
                    }
                    RecorderManager.getInstance(getApplicationContext()).getCallRecorder().setRecordingStrategy(CallRecorder.STRATEGY_MEDIA_RECORDER);
                    if(newlyChosen){
                        RecorderManager.getInstance(getApplicationContext()).getCallRecorder().setMediaFormat(CallRecorder.FORMAT_AMR);
                    }
                    refreshUI();
                }
            }
        });

        RelativeLayout recordMic = (RelativeLayout)findViewById(R.id.record_mic);
        title =  (TextView) recordMic.findViewById(R.id.tv_title);
        des =  (TextView) recordMic.findViewById(R.id.tv_des);
        title.setText(getResources().getString(R.string.strategy_4));
        des.setText(getResources().getString(R.string.strategy_4_des));
        mMicRb = (RadioButton)recordMic.findViewById(R.id.rb_check);
        mMicRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    SharedPreferencesUtil.putInt("pref_current_record_strategy", CallRecorder.STRATEGY_MICROPHONE);
                    RecorderManager.getInstance(getApplicationContext()).getCallRecorder().setRecordingStrategy(CallRecorder.STRATEGY_MICROPHONE);
                    refreshUI();
                }
            }
        });

        RelativeLayout voiceCall = (RelativeLayout)findViewById(R.id.record_voice_call);
        title =  (TextView) voiceCall.findViewById(R.id.tv_title);
        des =  (TextView) voiceCall.findViewById(R.id.tv_des);
        title.setText(getResources().getString(R.string.strategy_5));
        des.setText(getResources().getString(R.string.strategy_des_5));
        mVoiceRb = (RadioButton)voiceCall.findViewById(R.id.rb_check);
        mVoiceRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    SharedPreferencesUtil.putInt("pref_current_record_strategy", CallRecorder.STRATEGY_VOICE_CALL);
                    RecorderManager.getInstance(getApplicationContext()).getCallRecorder().setRecordingStrategy(CallRecorder.STRATEGY_VOICE_CALL);
                    refreshUI();
                }
            }
        });

        RelativeLayout special = (RelativeLayout)findViewById(R.id.record_special);
        title =  (TextView) special.findViewById(R.id.tv_title);
        des =  (TextView) special.findViewById(R.id.tv_des);
        title.setText(getResources().getString(R.string.strategy_6));
        des.setText(getResources().getString(R.string.strategy_des_6));
        mSpecialRb = (RadioButton)special.findViewById(R.id.rb_check);
        mSpecialRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    SharedPreferencesUtil.putInt("pref_current_record_strategy", CallRecorder.STRATEGY_NATIVE_MODE_2);
                    RecorderManager.getInstance(getApplicationContext()).getCallRecorder().setRecordingStrategy(CallRecorder.STRATEGY_NATIVE_MODE_2);
                    refreshUI();
                }
            }
        });

        // Syncs the buttons with the stored choice once, after all listeners are attached.
        refreshUI();
    }

    /**
     * Clears all six buttons, then checks only the one whose code is stored. The codes are -1 for
     * default, 1 for mic, 2 for voice call, 3 for the legacy/media row, 4 for native and 5 for
     * special. For example, a stored 3 clears every button and then checks mMediaRb. Any other
     * value falls through to the default branch and leaves all six unchecked.
     */
    private void refreshUI(){
        int strategy = SharedPreferencesUtil.getInt("pref_current_record_strategy", CallRecorder.STRATEGY_DEFAULT);

        mDefaultRb.setChecked(false);
        mNativeRb.setChecked(false);
        mMediaRb.setChecked(false);
        mMicRb.setChecked(false);
        mVoiceRb.setChecked(false);
        mSpecialRb.setChecked(false);

        switch (strategy){
            case CallRecorder.STRATEGY_DEFAULT:{
                mDefaultRb.setChecked(true);
                return;
            }
            case CallRecorder.STRATEGY_MICROPHONE:{
                mMicRb.setChecked(true);
                return;
            }
            case CallRecorder.STRATEGY_VOICE_CALL:{
                mVoiceRb.setChecked(true);
                return;
            }
            case CallRecorder.STRATEGY_MEDIA_RECORDER:{
                mMediaRb.setChecked(true);
                return;
            }
            case CallRecorder.STRATEGY_NATIVE:{
                mNativeRb.setChecked(true);
                return;
            }
            case CallRecorder.STRATEGY_NATIVE_MODE_2:{
                mSpecialRb.setChecked(true);
                return;
            }
            default:
                break;
        }
    }
}
