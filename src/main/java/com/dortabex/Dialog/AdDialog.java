/*
 * Ad popup activity that fetches the ad_image picture on the shared 30-second OkHttp client and
 * shows it once decoded. Tapping the picture posts an EVENT_Webview_Seturl broadcast carrying
 * ad_url and closes the popup. Tapping the close text only closes it.
 */
package com.dortabex.Dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.dortabex.EventBus.bridge.BroadcastEvent;
import com.dortabex.R;
import com.dortabex.api.Client;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 弹窗广告: 显示 ad_image 的图片, 点图片在 App 的网页中打开 ad_url 并关闭, 点关闭直接关闭.
 */
public class AdDialog extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ad);
        ImageView ivAdImage = findViewById(R.id.iv_ad_image);
        // Read once, before any click, so the image listener posts exactly this value.
        String adUrl = getIntent().getStringExtra("ad_url");
        ivAdImage.setOnClickListener(v -> {
            EventBus.getDefault().post(new BroadcastEvent<>("EVENT_Webview_Seturl", adUrl));
            finish();
        });
        findViewById(R.id.tv_ad_close).setOnClickListener(v -> finish());

        Request request = new Request.Builder().url(getIntent().getStringExtra("ad_image")).build();
        Client.get_30s().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed download leaves the image empty, and the close button still works.
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // decodeStream returns null for bytes it can't decode, which leaves the view
                // without an image.
                Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                // Closed only after decoding, because the stream has to be read through first.
                response.close();
                // OkHttp calls back on a worker thread, so the view is set through runOnUiThread.
                runOnUiThread(() -> ivAdImage.setImageBitmap(bitmap));
            }
        });
    }
}
