/*
 * Lets the user submit an id tied to the stored userId. onCreate limits input with
 * AlphanumericInputFilter and asks FcmDao for the user's current step through StepCheckCallback.
 * The submit button gets a RegistSubmitListener holding the same userId, and the close icon and
 * back button both go to onClick, which finishes the screen.
 */
package com.galvidor.casamia.view;

import app.base.BaseActivity;

import app.push.task.AppPreferences;

import app.push.RegistSubmitListener;
import app.push.StepCheckCallback;
import app.push.AlphanumericInputFilter;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.galvidor.casamia.R;
import com.galvidor.casamia.core.dao.FcmDao;

public class RegistActivity extends BaseActivity implements View.OnClickListener {
    /**
     * One filter instance is created per activity and set as the text field's only filter.
     */
    public final AlphanumericInputFilter inputFilter = new AlphanumericInputFilter();

    public EditText editText;
    public Button btnContent;

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_activity_regist_pushview);

        editText = findViewById(R.id.etSubmitId);
        btnContent = findViewById(R.id.btnSubmit);
        ImageView btnClose = findViewById(R.id.ivClose);
        Button btnBack = findViewById(R.id.btn_back);

        editText.setFilters(new InputFilter[]{inputFilter});

        // With no stored user this is the empty string, and that value goes unchanged to the step
        // check and the submit listener.
        String userId = AppPreferences.getInstance().getString("userId", "");

        // step 과정 체크 및 수행
        FcmDao fcmDao = new FcmDao();
        fcmDao.getCheckStepNo(userId, new StepCheckCallback(this));

        btnContent.setOnClickListener(new RegistSubmitListener(this, userId));

        // 닫기 동작
        btnClose.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }
}
