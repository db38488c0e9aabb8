/*
 * Lets the user edit the server host URL and an optional jump URL. The host field is filled from
 * AppConfig, or a fixed default when AppConfig holds none, and the jump field from the
 * "login_jump_url" preference; Save checks both, writes the jump URL to preferences and the host
 * to AppConfig, then closes.
 */
package com.alvenex.zhangjinggao.login;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import databinding.SetHostUrlActivityBinding;

import com.alvenex.zhangjinggao.application.AppConfig;
import com.alvenex.zhangjinggao.util.PreferenceHelper;
import com.alvenex.zhangjinggao.util.ToastUtil;

public class SetHostUrlActivity extends AppCompatActivity {
    private SetHostUrlActivityBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = SetHostUrlActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        if (AppConfig.getInstance().getHostUrl().isEmpty()){
            binding.etHostUrl.setText("http://192.168.0.0:80/");
        }else {
            binding.etHostUrl.setText(AppConfig.getInstance().getHostUrl());
        }
        binding.etJumpUrl.setText(new PreferenceHelper(this).get("login_jump_url", "").toString());

        binding.btnSave.setOnClickListener(this::saveHostUrl);

    }

    private void saveHostUrl(View view) {
        String hostUrl = binding.etHostUrl.getText().toString().trim();
        if (!hostUrl.isEmpty()){
            if (!hostUrl.startsWith("http")){
                ToastUtil.show("请检查服务器地址是否以http开头");
                return;
            }
            if(!hostUrl.endsWith("/")){
                ToastUtil.show("请检查服务器地址是否以/结尾");
                return;
            }

            String jumpUrl = binding.etJumpUrl.getText().toString().trim();
            if (!jumpUrl.isEmpty()){
                if (!jumpUrl.startsWith("http")){
                    ToastUtil.show("请检查跳转地址是否以http开头");
                    return;
                }
            }
            PreferenceHelper preferenceHelper = new PreferenceHelper(this);
            preferenceHelper.put("login_jump_url", jumpUrl);
            AppConfig.getInstance().setHostUrl(hostUrl);
            ToastUtil.show("已设置服务器地址!");
            finish();
        }
    }
}
