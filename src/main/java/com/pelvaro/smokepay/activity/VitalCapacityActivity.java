/*
 * While a label is held, records audio and shows a running total. Pressing acquires a screen-dim
 * wake lock and starts the recorder, which is given the handler. Each message that handler
 * receives adds its what value to the total, and the total is shown times ten. Releasing uploads
 * the displayed number and stops recording, while a cancel stops without uploading. The wake lock
 * and recorder are created in initData and must exist before the first touch. A bus subscription
 * and a login check keep the message icon in sync, and onDestroy unregisters and releases whatever
 * is still held.
 */
package com.pelvaro.smokepay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.HttpCallback2;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.mine.NoticesActivity;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.api.LungVolumeApi;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.utils.AudioRecorder;

public class VitalCapacityActivity extends BaseActivity{
    /**
     * Created while the activity is built, this handler runs on the main thread, so it may update
     * the view directly.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Example: messages with what 3 and then 5 give a total of 8, and the screen shows
            // "80".
            totalValue += msg.what;
            vitalCapacityNum.setText(""+totalValue*10);
        };
    };
    protected PowerManager.WakeLock wakeLock;
    private TextView showView, vitalCapacityNum;
    private ImageView msgIcon;

    private AudioRecorder recorder;
    private int totalValue = 0;


    @Override
    public void initContentView(Bundle arg0, String arg1) {
        setContentView(R.layout.activity_vital_capacity);
    }

    @Override
    public void initView() {
        msgIcon = (ImageView)findViewById(R.id.ivMsg);
        showView = (TextView) findViewById(R.id.tvShow);
        vitalCapacityNum = (TextView)findViewById(R.id.tvVitalCapacityNum);
        EventBus.getDefault().register(this);
        showView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only down, up and cancel are consumed; other actions, such as moves, return
                // false.
                boolean flag = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The total is reset before recording, so each press counts from zero.
                        totalValue = 0;
                        startRecording();
                        flag = true;
                        break;

                    case MotionEvent.ACTION_UP:
                        // The upload sends the text shown at release, which is the total times
                        // ten, before recording stops; messages handled after this point are not
                        // included.
                        uploadResult(vitalCapacityNum.getText().toString());
                        recorder.stopRecording();
                        // 录音结束后释放唤醒锁
                        if (wakeLock.isHeld())
                            wakeLock.release();
                        flag = true;
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        // Cancel stops and releases like a release does, but uploads nothing.
                        recorder.stopRecording();
                        if (wakeLock.isHeld())
                            wakeLock.release();
                        flag = true;
                        break;
                }
                return flag;
            }
        });

    }

    private void uploadResult(String result){
        LungVolumeApi api = new LungVolumeApi();
        // Both callbacks are empty, so the upload's outcome never reaches the user.
        api.saveLungVolume(result, new HttpCallback2() {
            @Override
            public void onSuccess(String info,int code,int requestCode) {

            }

            @Override
            public void onFailure(String err,int code,int requestCode) {

            }
        });
    }

    @Override
    public void initData() {
        //返回一个PowerManager.WakeLock对象，该对象可以用来保持屏幕处于开启状态
        wakeLock = ((PowerManager) (context.getSystemService(Context.POWER_SERVICE)))
                .newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");//第二个参数要赋予一个有意义的名称。
        // The recorder receives the handler above, whose messages drive the running total.
        recorder = new AudioRecorder(handler);
    }

    public void startRecording() {
        try {
            // The lock is acquired without a timeout, so every path that ends recording must
            // release it.
            wakeLock.acquire();
            recorder.startRecording(context);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure to start, the lock and recorder are undone and the user is asked to
            // enable recording permission.
            if (wakeLock.isHeld())
                wakeLock.release();

            if (recorder != null)
                recorder.stopRecording();

            Toast.makeText(context,"请开启录音权限", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (recorder != null)
            recorder.stopRecording();
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
        super.onDestroy();
    }

    @Override
    protected void onResume(){
        // The icon is hidden for logged-out users; otherwise it reflects the stored unread flag.
        if(AppPrefs.getInstance().isLoggedIn()){
            msgIcon.setVisibility(View.VISIBLE);
            msgIcon.setSelected(AppPrefs.getInstance().hasUnReadMessage());
        } else {
            msgIcon.setVisibility(View.GONE);
        }
        super.onResume();
    }

    public void msg(View v){
        if(AppPrefs.getInstance().isLoggedIn()){
            startActivity(new Intent(VitalCapacityActivity.this,NoticesActivity.class));
        }
    }

    public void onEventMainThread(EventBusEntity busEntity){
        if(busEntity.getName().equals("unReadMessage")) {
            if((Boolean) busEntity.getBody()){
                msgIcon.setSelected(true);
            } else {
                msgIcon.setSelected(false);
            }
        }
    }
}
