/*
 * Collects a phone number for the verification step and formats it as groups of 3, 4 and 4 digits
 * separated by spaces while the user types. The next button stays disabled and greyed until the
 * trimmed text reaches 13 characters. Pressing it requires the agreement checkbox to be ticked,
 * then it passes the number to VerifyActivity. The agreement and privacy links open TeamsActivity
 * with a "type" extra.
 */
package com.elvarix.mdcar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elvarix.mdcar.R;
import com.elvarix.mdcar.utils.UIUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PhoneActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.back_button)
    private TextView backButton;

    @ViewInject(R.id.team_agreement_text)
    private TextView teamAgreementText;
    @ViewInject(R.id.privacy_text)
    private TextView privacyText;
    @ViewInject(R.id.phone_edit)
    private EditText phoneEdit;
    @ViewInject(R.id.next_button)
    private Button nextButton;
    @ViewInject(R.id.agree_check_box)
    private CheckBox agreeCheckBox;

    //标记是否为添加
    private boolean isAdding;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_phone);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        backButton.setOnClickListener(this);
        teamAgreementText.setOnClickListener(this);
        privacyText.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // The button starts disabled because afterTextChanged has not yet seen any input.
        nextButton.setEnabled(false);
        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // An after value of 1 means a single character is being inserted. Deleting, or
                // pasting several characters, counts as not adding, so no spacing is inserted for
                // those edits.
                if (after == 1) {
                    //则是在添加
                    isAdding = true;
                } else {
                    //删除
                    isAdding = false;
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // When typing brings the length to 3 or 8, a space is appended: "138" becomes "138
                // " and "138 1234" becomes "138 1234 ". setText re-enters this watcher, but that
                // replacement reports after as 4 or 9, which clears isAdding, so no second space
                // is added.
                if (isAdding && (phoneEdit != null)) {
                    String str = s.toString();
                    //判断最后字符是否是空格，并且现在是在添加
                    if (!str.endsWith(" ")) {
                        //然后判断当前EditText中的的字符数是否为3或者8
                        int len = s.length();
                        if (len == 3 || len == 8) {
                            //编辑框添加空格
                            str += " ";
                            phoneEdit.setText(str);
                            // The cursor is moved to the end, since setText would otherwise leave
                            // it at the start.
                            phoneEdit.setSelection(str.length());
                        }
                    }
                }
                // The threshold of 13 is 11 digits plus the two inserted spaces. For example, "138
                // 1234 5678" enables the button.
                if(s.toString().trim().length()<13){
                    nextButton.setBackground(getResources().getDrawable(R.drawable.bg_button_fbf7fd));
                    nextButton.setTextColor(getResources().getColor(R.color.text_color_ffa7d0));
                    nextButton.setEnabled(false);
                }else{
                    nextButton.setBackground(getResources().getDrawable(R.drawable.bg_button_fef7fd));
                    nextButton.setTextColor(getResources().getColor(R.color.pink_ff));
                    nextButton.setEnabled(true);
                }
            }
        });
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.privacy_text: {
                Intent intent = new Intent(this, TeamsActivity.class);
                intent.putExtra("type", "privacy");
                startActivity(intent);
                break;
            }
            case R.id.team_agreement_text: {
                Intent intent = new Intent(this, TeamsActivity.class);
                intent.putExtra("type", "team");
                startActivity(intent);
                break;
            }
            case R.id.next_button:
                if(agreeCheckBox.isChecked()){
                    // trim only removes outer whitespace, so the number passed on keeps its inner
                    // spaces.
                    String phone = phoneEdit.getText().toString().trim();
                    Intent intent = new Intent(this, VerifyActivity.class);
                    intent.putExtra("phone", phone);
                    startActivity(intent);
                }
                else {
                    UIUtils.showToast(this,"请勾选隐私权限");
                }
                break;
            default:
                break;
        }
        // Click tracking runs after every branch, including the unchecked-agreement toast.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
