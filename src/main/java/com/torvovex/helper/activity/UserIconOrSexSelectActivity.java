/*
 * Shows a two-choice sheet that changes either the avatar or the sex, depending on the boolean
 * "isIcon" extra read once in onCreate. In avatar mode the two items start a camera capture or an
 * album pick through ImageCropHelper. onActivityResult then sends each returned image to a crop
 * whose output goes to a fixed file in the cache directory. In sex mode each item calls updateSex,
 * which skips a value equal to the stored "account_sex", then posts a "userEdit" request and, on
 * success, broadcasts the new value and closes. The cancel item, and most crop outcomes, simply
 * finish the activity.
 */
package com.torvovex.helper.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.ClipLogUtil;
import com.shihui.ai.R;
import com.torvovex.helper.crop.ImageCropHelper;
import com.torvovex.helper.network.http.BindInfoParams;
import com.torvovex.helper.network.http.CommonRes;
import com.torvovex.helper.utils.ConfigStore;
import com.torvovex.helper.utils.GsonUtils;

import java.io.File;

import org.xutils.x;

/**
 * 选择头像或性别的页面
 */

public class UserIconOrSexSelectActivity extends BaseActivity implements View.OnClickListener {

    private TextView itemOneView;
    private TextView itemTwoView;
    private TextView cancelView;
    /**
     * Fixed for the activity's lifetime; initViews and onClick both branch on it, so the labels
     * and the actions of the two items always match.
     */
    private boolean iconMode;// 标记头像修改模式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_iconorsex_select);
        iconMode = getIntent().getBooleanExtra("isIcon",false);//true 选择头像， false 选择性别
        initViews();
    }

    private void initViews() {
        itemOneView = (TextView) findViewById(R.id.item_one);
        itemTwoView = (TextView) findViewById(R.id.item_two);
        cancelView = (TextView) findViewById(R.id.cancel);
        itemOneView.setOnClickListener(this);
        itemTwoView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        if(iconMode) {//头像
            itemOneView.setText("拍照");
            itemTwoView.setText("从相册选择");
        }else {//性别
            itemOneView.setText("男");
            itemTwoView.setText("女");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_one:
                // Each view id means a different action in each mode, so every case branches on
                // iconMode again.
                if(iconMode){//拍照
                    ImageCropHelper.takePhoto(this);
                }else {//男
                    updateSex("男");
                }
                break;
            case R.id.item_two:
                if(iconMode){//从相册
                    ImageCropHelper.pickFromAlbum(this);
                }else {//女
                    updateSex("女");
                }
                break;
            case R.id.cancel:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * sexStr is final because the callback's handleResponse puts it into the refresh broadcast.
     */
    private void updateSex(final String sexStr) {
        final String storedSex = ConfigStore.getString("account_sex","");
        // An empty stored value never counts as a match, so the request is always sent when no sex
        // has been stored yet.
        if(!TextUtils.isEmpty(storedSex) && storedSex.equals(sexStr)) {
            Toast.makeText(getApplicationContext(), "当前性别已为" + sexStr, Toast.LENGTH_LONG).show();
            return;
        }
        BindInfoParams params = new BindInfoParams("http://api.example/api.php");
        // account_type defaults to 0; only 1, 2 and 3 set a sex field (setWxsex, setTbsex,
        // setSex), so any other value posts a request without one.
        final int type = ConfigStore.getInt("account_type", 0);
        String accountName = ConfigStore.getString("account","");
        String oldName = ConfigStore.getString("account_name","");
        String iconUrl = ConfigStore.getString("account_iconurl","");

        params.setJgRegId(JPushInterface.getRegistrationID(this));
        params.setAction("userEdit");
        // 1: 微信, 2: 淘宝, 3: 手机
        if(type == 1){
            params.setWxsex(sexStr);
        }else if(type == 2){
            params.setTbsex(sexStr);
        }else if(type == 3) {
            params.setSex(sexStr);
        }
        params.setAccid(ConfigStore.getString("user_id",""));

        // The post is asynchronous; a network failure reaches onError, while a refusal from the
        // server arrives through onSuccess with isSuccess false.
        x.http().post(params, new SimpleCallback<CommonRes>() {
            @Override
            public void onSuccess(CommonRes o) {
                handleResponse(o);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                super.onError(throwable, b);
                Toast.makeText(getApplicationContext(), "性别修改失败，请检查网络状态", Toast.LENGTH_LONG).show();
            }

            public void handleResponse(CommonRes result) {
                ClipLogUtil.log("binduser onsuccess result: " + GsonUtils.getGson().toJson(result));
                boolean isSuccess = result.isSuccess();
                if (isSuccess) {
                    Toast.makeText(getApplicationContext(), "性别修改成功", Toast.LENGTH_LONG).show();
                    // Uses the same action as the nickname screen, with "sex" as the changed
                    // field, so receivers can tell the two kinds of update apart.
                    Intent intent = new Intent("com.action.REFRESH_USER_DATA");
                    intent.putExtra("refresh_user_type", "sex");
                    intent.putExtra("refresh_user_value", sexStr);
                    sendBroadcast(intent);
                    finish();
                }
                else{
                    Toast.makeText(getApplicationContext(), "性别修改失败，" + result.getMsg(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An album pick that is cancelled matches no branch, so the sheet stays open for another
        // choice.
        if (requestCode == ImageCropHelper.REQUEST_PICK && resultCode == RESULT_OK) {
            Uri sourceUri = data.getData();
            cropImage(sourceUri);
        }else if(requestCode == ImageCropHelper.REQUEST_CAMERA) {
            if (resultCode == RESULT_CANCELED) {
                finish();
            }
            else{
                cropImage(ImageCropHelper.photoUri(this));
            }
        }else if(requestCode == ImageCropHelper.REQUEST_CROP) {
            ClipLogUtil.log("handleCrop request " + requestCode + " resultCode: " + resultCode);
            handleCropResult(resultCode, data);
        }
    }

    /**
     * The crop always writes to the same "cropped" file under getCacheDir, so each new crop
     * replaces the previous output.
     */
    private void cropImage(Uri source) {
        File file = new File(getCacheDir(),"cropped");
        Uri destination = Uri.fromFile(file);
        ImageCropHelper helper = new ImageCropHelper(source).setOutput(destination);
        helper.build().start(this);
    }

    /**
     * Success and cancel both close the sheet; ImageCropHelper.RESULT_ERROR shows the error's
     * message and leaves the sheet open so the user can choose again.
     */
    private void handleCropResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            finish();
        } else if (resultCode == ImageCropHelper.RESULT_ERROR) {
            Throwable e = ImageCropHelper.getError(data);
            Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
        } else if (resultCode == RESULT_CANCELED) {
            finish();
        }
    }
}
