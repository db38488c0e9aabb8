/*
 * Shows a waiting text, then the department, post and time of the person in each
 * FaceCheckInSuccessEvent. The screen is registered with the default EventBus only between onStart
 * and onStop, so events posted while it is hidden do not reach it.
 */
package com.alvenex.zhangjinggao.view;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import event.FaceCheckInSuccessEvent;
import model.PersonInfo;

/** Shows the person of the face sign-in the page reports while this screen is shown. */
public class FaceCheckInActivity extends AppCompatActivity {
    private TextView personView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        personView = new TextView(this);
        personView.setGravity(Gravity.CENTER);
        personView.setTextSize(20);
        personView.setText("等待签到结果...");
        setContentView(personView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Unregistering before super.onStop pairs with registering in onStart, so the bus never
        // holds a stopped screen.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, where setText must run, whatever
     * thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFaceCheckInSuccess(FaceCheckInSuccessEvent event) {
        PersonInfo person = event.getPersonInfo();
        personView.setText("部门：" + person.getDepartmentName() + "\n岗位：" + person.getPostName() + "\n时间：" + person.getTime());
    }
}
