/*
 * Runs a device assessment questionnaire and then submits it as an order. On load it sends the
 * device's storage size, model, brand and MAC address to the server and receives a list of
 * subjects, which are questions with options. It shows only the first subject and reveals the next
 * one each time a subject is answered for the first time. After the last subject is answered, the
 * upload area and the commit button appear. A picked image is uploaded at once, and the server
 * path it returns gates the commit. Commit checks the user's auth status and either opens the next
 * auth screen or submits the answers and device data.
 */
package com.dravadex.xyhs.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.AbViewUtil;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;
import com.dravadex.xyhs.entity.BaseEntity;
import com.dravadex.xyhs.entity.OrderInfoEntity;
import com.dravadex.xyhs.entity.PhoneOptionsEntity;
import com.dravadex.xyhs.http.Api;
import com.dravadex.xyhs.utils.CameraUtil;
import com.dravadex.xyhs.utils.DeviceUtil;
import com.dravadex.xyhs.utils.macAddressUtil;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 评估页面
 */
public class AssessmentActivity extends BaseActivity {
    @ViewInject(R.id.bt_commit)
    Button bt_commit;


    @ViewInject(R.id.im_back)
    View im_back;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.tv_asm_tip)
    TextView tv_asm_tip;
    @ViewInject(R.id.tv_phone_name)
    TextView tv_phone_name;
    @ViewInject(R.id.lv_options)
    ListView lv_options;
    private OptionsAdapter optionsAdapter;


    /**
     * Every subject returned by the server, in server order. commitInfo reads the selections from
     * this list, not from the visible one.
     */
    private List<PhoneOptionsEntity.Subject> subjectAll = new ArrayList<>();

    /**
     * The visible prefix of subjectAll that the adapter shows; buttonSelected grows it by one. It
     * holds the same Subject objects as subjectAll, so a selection made in the list is what gets
     * submitted.
     */
    private List<PhoneOptionsEntity.Subject> subjects = new ArrayList<>();

    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Local path of the picked image. Commit refuses to proceed while it is empty.
     */
    private String filePath;

    @ViewInject(R.id.iv_upload)
    ImageView iv_upload;

    @ViewInject(R.id.ll_upload)
    LinearLayout ll_upload;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_assessment;
    }

    private CameraUtil cameraUtil;
    /**
     * Server-side image path from updateImage. It is reset to null on every new pick, so commit
     * stays blocked until that particular upload succeeds.
     */
    private String uploadPath;

    /**
     * Auth step derived in checkUserStatus: 0 when auth_type is 0, the server's auth_step when
     * auth_type is 1, and 100 for any other auth_type.
     */
    private int status = 0;// step

    @Override
    protected void initView(Bundle savedInstanceState) {
        tv_title.setText("检测评估");
        im_back.setVisibility(View.VISIBLE);
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter is bound to the growing visible list, so notifyDataSetChanged after an
        // append shows the new subject.
        optionsAdapter = new OptionsAdapter(subjects);
        lv_options.setAdapter(optionsAdapter);

        dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_imei);
        dialog.findViewById(R.id.bt_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Clears the dialog window's own background so that only the layout's drawing shows.
        dialog.getWindow().getDecorView().setBackgroundResource(R.color.transparent);

        tv_asm_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });

        cameraUtil = new CameraUtil(this);
        // Looks up and hides the platform dialog title divider. If it cannot be found, the
        // resulting exception is caught and printed, and the dialog is shown unchanged.
        try {
            int dividerID = getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = dialog.findViewById(dividerID);
            divider.setBackgroundColor(Color.TRANSPARENT);
            divider.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each new image replaces the preview and clears the previous uploadPath before uploading,
        // so a stale path is never submitted with a new image.
        cameraUtil.setCameraListener(new CameraUtil.OnCameraListener() {
            @Override
            public void onResult(String path) {
                filePath = path;
                uploadPath = null;
                final File file = new File(filePath);
                iv_upload.setImageURI(Uri.fromFile(file));
                updateImage(file);
            }
        });

    }


    @OnClick({R.id.iv_upload, R.id.bt_commit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_upload:
                // Read access to storage is needed before opening the picker. Request code 1000 is
                // matched in onRequestPermissionsResult, which opens the picker once access is
                // granted.
                String[] perms = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                if (EasyPermissions.hasPermissions(this, perms)) {
                    if (cameraUtil != null) {
                        cameraUtil.useStorage();
                    }
                } else {
                    EasyPermissions.requestPermissions(this, "获取设备信息", 1000, perms);
                }
                break;
            case R.id.bt_commit:
                // Commit needs both a picked image and a finished upload. A picked but not yet
                // uploaded image gives the "still uploading" toast.
                if (TextUtils.isEmpty(filePath)) {
                    showToast("请上传本机的\"IMEI号\"截图");
                } else {
                    if(TextUtils.isEmpty(uploadPath)){
                        showToast("本机的\"IMEI号\"截图上传中，请稍后重试！");
                    }else{
                        checkUserStatus();
                    }
                }
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        // Continues the pick that was interrupted by the permission prompt, but only when every
        // requested permission is now held.
        if (requestCode == 1000 && cameraUtil != null && EasyPermissions.hasPermissions(this, permissions)) {
            cameraUtil.useStorage();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        String phoneModel = getIntent().getStringExtra("PhoneModel");
        if (phoneModel != null) {
            tv_phone_name.setText(phoneModel);
        }
        // Blocks input until the options arrive; both callbacks hide the dialog.
        showNonCancelableProgressDialog();
        Api.getOptions(APP.getToken(), DeviceUtil.getRomTotalSize(getApplicationContext()), DeviceUtil.getDeviceModel(), DeviceUtil.getDeviceBrand(), macAddressUtil.getMacAddress(getApplicationContext()), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
                showToast("请求失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                PhoneOptionsEntity optionsEntity = AbGsonUtil.json2Bean(responseString, PhoneOptionsEntity.class);
                if (optionsEntity.isOk()) {
                    subjectAll.clear();
                    subjectAll.addAll(optionsEntity.data.getSubject());

                    // Only the first subject is shown at the start; buttonSelected appends the
                    // rest one by one. An empty subject list makes get(0) throw here.
                    subjects.add(subjectAll.get(0));
                    optionsAdapter.notifyDataSetChanged();
                } else {
                    // Codes 1008 and 1009 send the user to the login screen and log out.
                    // updateImage and commitInfo handle these codes the same way.
                    if(optionsEntity.code==1008||optionsEntity.code==1009){
                        showToast(optionsEntity.msg);
                        readyGo(LoginActivity.class);
                        APP.logout();
                    }else{
                        showToast(optionsEntity.msg);
                    }

                }
                hideProgressDialog();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    /**
     * Uploads the picked image with the user's token. On success it stores the returned data.image
     * as uploadPath. On failure uploadPath stays null, so commit keeps showing the uploading toast
     * until a new pick uploads successfully.
     */
    public void updateImage(File file) {
        showNonCancelableProgressDialog();
        Api.updateFile(APP.getToken(), file, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("resp", String.valueOf(responseString));
                throwable.printStackTrace();
                hideProgressDialog();
                showToast("IMEI上传失败！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Parsed with fastjson into the raw BaseEntity, so data comes back as a JSONObject
                // and the path is read by its key.
                BaseEntity<JSONObject> entity = JSON.parseObject(responseString, BaseEntity.class);
                if (entity.isOk()) {
                    uploadPath = entity.data.getString("image");
                    showToast("IMEI上传成功！");
                } else {
                    if(entity.code ==1008||entity.code ==1009){
                        showToast(entity.msg);
                        readyGo(LoginActivity.class);
                        APP.logout();
                    }else{
                        showToast(entity.msg);
                    }

                }
                hideProgressDialog();
            }
        });
    }

    @Override
    public void onEventMainThread(EventCenter eventCenter) {
        super.onEventMainThread(eventCenter);
        // Lets another screen, such as an auth step finishing, trigger submission by posting this
        // event code.
        if(eventCenter.getEventCode()== Api.ASSESSMENT_COMMIT_EVENT){
            commitInfo();
        }
    }

    @Override
    protected boolean isBindEventBus() {
        return true;
    }

    /**
     * Asks the server how far the user's authentication has gone and routes on the result. Status
     * 0 opens ID card, 1 mobile, 2 emergency contact, 3 unit information with mType "0", 4 bank
     * card in SET mode, and 5 or 100 submits the order here. For example, auth_type 1 with
     * auth_step 2 gives status 2 and opens EmerContactActivity. Any other step value opens nothing
     * and only hides the progress dialog.
     */
    public void checkUserStatus() {
        showNonCancelableProgressDialog();
        Api.getUserAuthStatus(APP.getToken(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
                showToast("数据加载失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JSONObject jsonObject = JSONObject.parseObject(responseString);
                if (jsonObject.getInteger("code") == 0) {
                    JSONObject data = jsonObject.getJSONObject("data");

                    int auth_type = data.getInteger("auth_type");
                    if (auth_type == 0) {
                        status = 0;
                    } else if (auth_type == 1) {
                        status = data.getInteger("auth_step");
                    } else {
                        status = 100;
                    }
                    // The first-certification flag is cleared and then set again only for the ID
                    // card and bank card steps.
                    APP.setFirstCert(false);
                    if (status == 0) {
                        APP.setFirstCert(true);
                        readyGo(IdCardAuthActivity.class);
                    } else if (status == 1) {
                        readyGo(MoblieAuthActivity.class);
                    } else if (status == 2) {
                        readyGo(EmerContactActivity.class);
                    } else if (status == 3) {
                        Bundle bundle = new Bundle();
                        bundle.putString("mType", "0");
                        readyGo(UnitInformationActivity.class, bundle);
                    } else if (status == 4) {
                        APP.setFirstCert(true);
                        Bundle bundle = new Bundle();
                        bundle.putInt("TYPE", SetBankCardActivity.SET);
                        readyGo(SetBankCardActivity.class, bundle);
                    }else if(status == 5||status==100){
                        commitInfo();
                    }
                    // For 5 and 100 the progress dialog stays up, because commitInfo's callbacks
                    // hide it.
                    if (status == 5||status==100) {
                    } else {
                        hideProgressDialog();
                    }
                } else {
                    hideProgressDialog();
                    showToast(jsonObject.getString("msg"));
                }
            }
        });
    }

    /**
     * Builds a JSON object that maps each subject ID to its selected option ID across all
     * subjects. It adds the IMEI only if phone state permission is already held, otherwise sending
     * an empty string, and submits everything with the device fields and uploadPath. It shows no
     * progress dialog itself; its callbacks hide the caller's dialog.
     */
    public void commitInfo() {
        JSONObject jsonObject = new JSONObject();
        for (int i = 0; i < subjectAll.size(); i++) {
            PhoneOptionsEntity.Subject subject = subjectAll.get(i);
            jsonObject.put(subject.getSubjectID(), subject.getSelectOptionID());
        }
        String imei = "";
        String[] perms = new String[]{Manifest.permission.READ_PHONE_STATE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            imei = DeviceUtil.getDeviceIMEI(mContext);
        }
        Api.submitOrder(APP.getToken(), macAddressUtil.getMacAddress(getApplicationContext()), DeviceUtil.getDeviceBrand(), DeviceUtil.getDeviceModel(), DeviceUtil.getRomTotalSize(getApplicationContext()), uploadPath, jsonObject.toJSONString(), imei, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
                showToast("评估失败，请稍后重试！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                OrderInfoEntity orderInfoEntity = AbGsonUtil.json2Bean(responseString, OrderInfoEntity.class);
                // Success replaces this screen with the success page. Code 201 shows the message
                // and closes this screen, 3003 opens mobile auth, and 1008/1009 go to login. Any
                // other code opens the failure page while keeping this screen.
                if (orderInfoEntity.isOk()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", SubmitSuccessfulActivity.SUBMITTED_SUCCESS);
                    bundle.putString("msg", orderInfoEntity.msg);
                    readyGoThenKill(SubmitSuccessfulActivity.class, bundle);
                } else {
                    if (orderInfoEntity.code == 201) {
                        showToast(orderInfoEntity.msg);
                        finish();
                    } else if (orderInfoEntity.code == 3003) {
                        readyGo(MoblieAuthActivity.class);
                        showToast(orderInfoEntity.msg);
                    }else if (orderInfoEntity.code == 1008||orderInfoEntity.code ==1009){
                        showToast(orderInfoEntity.msg);
                        readyGo(LoginActivity.class);
                        APP.logout();
                    } else {

                        Bundle bundle = new Bundle();
                        bundle.putInt("type", SubmitSuccessfulActivity.SUBMITTED_FAILED);
                        bundle.putString("msg", orderInfoEntity.msg);
                        readyGo(SubmitSuccessfulActivity.class, bundle);
                    }
                }
            }
        });
    }

    /**
     * Adapts a list of subjects to rows; the item ID is simply the position.
     */
    public class OptionsAdapter extends BaseAdapter {

        private List<PhoneOptionsEntity.Subject> subject;

        public OptionsAdapter(List<PhoneOptionsEntity.Subject> subject) {
            this.subject = subject;
        }

        @Override
        public int getCount() {
            return subject.size();
        }

        @Override
        public PhoneOptionsEntity.Subject getItem(int position) {
            return subject.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled, so a holder is created only for a new view and is otherwise read
            // back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_assessment_options, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.bindData(getItem(position));
            return convertView;
        }
    }

    /**
     * Holds one row's views. Because a row can be reused for a different subject, bindData resets
     * every visibility on each bind.
     */
    public class ViewHolder {
        View root;
        TextView tv_subject_title;
        TextView tv_option_content;
        TextView tv_option_update;
        LinearLayout ll_buttons;
        View v_line1, v_line2;

        ViewHolder(View root) {
            this.root = root;
            tv_subject_title = findView(R.id.tv_subject_title);
            tv_option_content = findView(R.id.tv_option_content);
            tv_option_update = findView(R.id.tv_option_update);

            v_line1 = findView(R.id.v_line1);
            v_line2 = findView(R.id.v_line2);
            ll_buttons = findView(R.id.ll_buttons);
        }

        void bindData(final PhoneOptionsEntity.Subject subject) {
            // Expanded state, with the option buttons shown, applies when nothing is selected yet
            // or the user reopened the subject. The chosen text and the change link appear only
            // when reopened, because only then does a selection exist.
            if (TextUtils.isEmpty(subject.getSelectOptionID()) || subject.isOpen()) {//未选择候选项
                ll_buttons.setVisibility(View.VISIBLE);
                v_line2.setVisibility(View.VISIBLE);
                v_line1.setVisibility(View.GONE);

                bindOption(subject);

                if (subject.isOpen()) {
                    tv_option_content.setVisibility(View.VISIBLE);
                    tv_option_update.setVisibility(View.VISIBLE);
                } else {
                    tv_option_content.setVisibility(View.GONE);
                    tv_option_update.setVisibility(View.GONE);
                }
            } else {//已选择候选项
                ll_buttons.setVisibility(View.GONE);
                v_line1.setVisibility(View.VISIBLE);
                v_line2.setVisibility(View.GONE);
                tv_option_content.setVisibility(View.VISIBLE);
                tv_option_update.setVisibility(View.VISIBLE);
            }
            tv_subject_title.setText(subject.getSubjectTitle());
            // Finds the selected option's text. If no option ID matches, the text view keeps
            // whatever it held before.
            for (PhoneOptionsEntity.Option option : subject.getOptions()) {
                if (option.getOptionID() != null && option.getOptionID().equals(subject.getSelectOptionID())) {
                    tv_option_content.setText(option.getOptionContent());
                }
            }

            tv_option_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles between collapsed and reopened so the user can change a given
                    // answer; the rebind applies the new state.
                    subject.setOpen(!subject.isOpen());
                    optionsAdapter.notifyDataSetChanged();
                }
            });
        }

        /**
         * Reuses the buttons already in ll_buttons, creates more when the subject has extra
         * options, and hides leftovers from a previous subject. For example, with 4 existing
         * buttons and 2 options, the loop hides children 1 to 3, and the option loop then makes 0
         * and 1 visible again.
         */
        private void bindOption(final PhoneOptionsEntity.Subject subject) {
            int buttonLength = ll_buttons.getChildCount();

            final List<PhoneOptionsEntity.Option> options = subject.getOptions();
            //修复复用
            if (buttonLength > options.size()) {
                for (int i = subject.getOptions().size() - 1; i < buttonLength; i++) {
                    ll_buttons.getChildAt(i).setVisibility(View.GONE);
                }
            }

            // The index equals the child count, which is outside the range, so every button is
            // deselected first.
            clearButtonSelect(buttonLength);
            for (int i = 0; i < options.size(); i++) {
                final PhoneOptionsEntity.Option option = options.get(i);
                Button button;
                if (i > buttonLength - 1) {
                    button = createOption(option);
                    ll_buttons.addView(button);
                } else {
                    button = (Button) ll_buttons.getChildAt(i);
                    button.setText(option.getOptionContent());
                }
                if (!TextUtils.isEmpty(option.getOptionID()) && option.getOptionID().equals(subject.getSelectOptionID())) {
                    // Marks the button of the saved selection, so reopening shows the current
                    // answer.
                    clearButtonSelect(i);
                }
                button.setVisibility(View.VISIBLE);
                final int finalI = i;
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records the choice on the shared Subject object, which is the source
                        // commitInfo submits from.
                        subject.setSelectOptionID(option.getOptionID());
                        clearButtonSelect(finalI);
                        tv_option_content.setText(option.getOptionContent());
                        tv_option_content.setVisibility(View.VISIBLE);
                        tv_option_update.setVisibility(View.VISIBLE);
                        // Only a first answer, not a change made after reopening, reveals the next
                        // subject. Otherwise changing an answer would append subjects again.
                        if (!subject.isOpen()) {
                            buttonSelected(subject);
                        }
                        subject.setOpen(false);
                        optionsAdapter.notifyDataSetChanged();
                    }
                });
            }
        }

        /**
         * Builds a full-width, 45dp high borderless button. The background and the colour state
         * list change with the selected state that clearButtonSelect sets.
         */
        Button createOption(PhoneOptionsEntity.Option option) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, AbViewUtil.dp2px(45));

            Button button = new Button(root.getContext(), null, R.attr.borderlessButtonStyle);
            button.setLayoutParams(layoutParams);
            button.setBackgroundResource(R.drawable.bg_button_assessment_option);
            button.setTextColor(getResources().getColorStateList(R.color.bt_asm_opt));
            button.setTextSize(14);
            button.setText(option.getOptionContent());
            return button;
        }

        /**
         * Selects only the child at index and deselects the rest; an index outside 0 to
         * childCount-1 deselects all.
         */
        public void clearButtonSelect(int index) {
            for (int i = 0; i < ll_buttons.getChildCount(); i++) {
                if (i != index) {
                    ll_buttons.getChildAt(i).setSelected(false);
                } else {
                    ll_buttons.getChildAt(i).setSelected(true);
                }
            }
        }

        <T extends View> T findView(int id) {
            return root.findViewById(id);
        }
    }

    /**
     * Reveals the next subject after one is answered for the first time. For example, with 3
     * subjects and only s0 visible, answering s0 gives position 0, which is below 2, so s1 is
     * appended. Answering s2 when all 3 are visible shows the commit button and the upload area,
     * and appends nothing, because 2 is not below 2.
     */
    public void buttonSelected(PhoneOptionsEntity.Subject subject) {
        int position = subjects.indexOf(subject);
        if (subjects.size() == subjectAll.size()) {
            bt_commit.setVisibility(View.VISIBLE);
            ll_upload.setVisibility(View.VISIBLE);
        }
        if (position < subjectAll.size() - 1) {
            subjects.add(subjectAll.get(position + 1));
        }
        optionsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards picker results so CameraUtil can deliver the image path to the listener set in
        // initView.
        cameraUtil.onActivityResult(requestCode, resultCode, data);
    }
}
