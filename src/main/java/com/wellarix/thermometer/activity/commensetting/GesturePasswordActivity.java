/*
 * Lets the user set a gesture lock pattern by drawing it twice, or remove an existing one by
 * redrawing it. onCreate attaches this listener to the LockPatternView, and checkSavedPassword
 * then picks the starting step from PatternStore. onPatternDetected advances that step on each
 * finished drawing. Patterns are compared and stored as fastjson strings of the cell list, so the
 * same cells drawn in another order count as a different pattern, and each drawing is cleared one
 * second later through handler2.
 */
package com.wellarix.thermometer.activity.commensetting;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.wellarix.thermometer.R;
import com.wellarix.thermometer.activity.BaseViewActivity;
import com.wellarix.thermometer.preferences.PatternStore;
import com.wellarix.thermometer.utils.ActivityStackManager;
import com.wellarix.thermometer.widget.gesturelock.LockPatternView;
import com.wellarix.thermometer.widget.gesturelock.PatternCell;

import java.util.List;

public class GesturePasswordActivity extends BaseViewActivity implements
        LockPatternView.OnPatternListener {

    private LockPatternView lockPatternView;
    private TextView tipView;

    /**
     * JSON of the stored pattern, set only when one exists; removal step 0 compares new drawings
     * against it.
     */
    private String savedPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.gesturepassword_layout);
        tipView = (TextView)findViewById(R.id.tv);
        lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
        titleView.setText("隐私密码");
        lockPatternView.setOnPatternListener(this);

        checkSavedPassword();
    }

    private void showTip(String str) {
        tipView.setText(str);
    }

    /**
     * 延迟1秒清除图案
     */
    private void clearPatternDelayed() {
        handler2.postDelayed(new Runnable() {

            @Override
            public void run() {
                lockPatternView.clearPattern();
            }
        }, 1000);
    }

    /**
     * Created with no Looper, so it posts to the thread that constructs the activity, which lets
     * the delayed clear touch the view.
     */
    private Handler handler2 = new Handler() {
    };

    private int step = 1;// 0为取消密码，1、2为设置图案的两个步骤
    private String firstPattern = null;

    private void checkSavedPassword() {
        String pattern = PatternStore.getGesturePassword(this);
        // An empty stored value means no pattern is set, so the screen starts at setting step 1;
        // otherwise it starts in removal step 0.
        if (pattern.equals("")) {
            step = 1;
            showTip("请绘制密码");
        } else {
            step = 0;
            showTip("绘制将取消密码");
            savedPattern = pattern;
        }
    }

    @Override
    public void onPatternDetected(List<PatternCell> pattern) {
        // 少于3个点，立即返回
        if (pattern.size() < 3) {
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            showToast("不能少于3个");
            clearPatternDelayed();
            return;
        }

        if (step == 0) {// 取消密码模式
            String jsonStr = JSON.toJSONString(pattern);
            if (jsonStr.equals(savedPattern)) {// 如果匹配成功
                showTip("已经取消密码功能");
                // Removal writes an empty string, which checkSavedPassword reads as no pattern on
                // the next visit.
                PatternStore.saveGesturePassword(this, "");
                ActivityStackManager.getInstance().finishActivity(this);
            } else {// 如果匹配失败
                showTip("密码错误");
            }
        } else if (step == 1) {// 第1步，初次输入与记录，进入第二步
            firstPattern = JSON.toJSONString(pattern);
            step = 2;
            showTip("请再次绘制图案");
        } else if (step == 2) {// 第2步，再次输入，进行比较
            String secondPattern = JSON.toJSONString(pattern);
            // The second drawing must give the identical JSON string; on a mismatch the first
            // drawing is discarded and the user starts again at step 1, not only the confirmation.
            if (firstPattern.equals(secondPattern)) {
                showTip("绘制完成");
                PatternStore.saveGesturePassword(this, JSON.toJSONString(pattern));
                lockPatternView.disableInput();// 当设置密码完毕后，禁用
                showToast("绘制完成,启用密码");
                finish();
            } else {
                showTip("两次绘制图案不一致，重新绘制");
                firstPattern = null;
                step = 1;
            }
        }
        // Reached by every branch except the too-short case, which already scheduled its own
        // clear.
        clearPatternDelayed();
    }

    @Override
    public void onPatternStart() {
    }

    @Override
    public void onPatternCellAdded(List<PatternCell> pattern) {
    }

    @Override
    public void onPatternCleared() {
    }

}
